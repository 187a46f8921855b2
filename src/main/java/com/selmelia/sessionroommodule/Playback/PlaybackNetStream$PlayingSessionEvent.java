/*
 * Pairs a session event with the time code current when its cue point arrived, so dispatch can
 * wait for playback to reach it.
 */
package com.selmelia.sessionroommodule.Playback;

public class PlaybackNetStream$PlayingSessionEvent {
    int timeCode;
    PlaybackConnection.SessionEvent sessionEvent;

    public PlaybackNetStream$PlayingSessionEvent(int timeCode, PlaybackConnection.SessionEvent sessionEvent) {
        this.timeCode = timeCode;
        this.sessionEvent = sessionEvent;
    }
}
