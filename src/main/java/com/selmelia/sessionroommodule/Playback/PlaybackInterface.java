/*
 * Held by ListenerObject as playbackInterface; the timer arrives in whole seconds, and the length
 * and start gap arrive as doubles.
 */
package com.selmelia.sessionroommodule.Playback;

/**
 * Receives the length and timing of a recorded session, in seconds.
 */
public interface PlaybackInterface {
    void updateTimer(int sessionTimer);
    void setStreamLength(double length);
    void setSessionStartTimeGap(double timeGap);
}
