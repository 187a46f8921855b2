/*
 * Client side of one RTMP stream on a connection. Every operation is forwarded to the connection's
 * shared engine with this stream as an argument, and engine events return through the events
 * adapter as notify calls. The constructor registers the stream with the engine at once. For
 * playback, the player given to play both receives media and supplies the play time. For
 * publishing, attached media sources push packets back through sendAudio and sendVideo.
 */
package com.stream.client.core.net;

import java.util.Map;

import com.stream.client.media.MediaData;

import rtmp.BaseStream;
import rtmp.StreamListenerAdapter;

/**
 * A stream on a connection, created on the server when this is made: play it into a player,
 * or publish to it.
 */
public class RtmpStream extends BaseStream {
    /**
     * Final: a stream stays bound to the connection it was created on, and all its engine calls go
     * through that connection.
     */
    private final RtmpConnection connection;
    /**
     * Set by play and kept afterwards. It is null until then, and getTime falls back to the base
     * class in that case.
     */
    private FlvListener player;
    /**
     * The current sources, each replaced only through attach, so the old source of a kind is
     * stopped whenever a new one is set.
     */
    private MediaSource microphone, camera;

    /** Status, metadata, cue points and play status from the engine. */
    private final StreamListenerAdapter events = new StreamListenerAdapter() {
        @Override
        public void onNetStatus(Map<String, Object> info) {
            notifyNetStatus(info);
        }

        @Override
        public void onMetaData(Map<String, Object> info) {
            notifyMetaData(info);
        }

        @Override
        public void onCuePoint(Map<String, Object> info) {
            notifyCuePoint(info);
        }

        @Override
        public void onPlayStatus(Map<String, Object> info) {
            notifyPlayStatus(info);
        }

        @Override
        public void onIOError(String message) {
            notifyIOError(message);
        }
    };

    public RtmpStream(RtmpConnection connection) {
        this.connection = connection;
        // The engine is given the events adapter, which forwards each callback to this stream's
        // notify methods.
        connection.engine.connectStream(connection, this, events);
    }

    /**
     * Plays the named stream from start (seconds; -1 = live) into the player. Waits for the
     * stream to be created, at most 30 seconds.
     */
    public void play(FlvListener player, String name, int start) {
        // The player is stored before the engine starts play, so getTime and getPlayer already
        // return it while play is being set up.
        this.player = player;
        connection.engine.playStream(this, player, name, start);
    }

    /** Publishes to the named stream in the given mode ("live", "record", "append"). */
    public void publish(String name, String mode) {
        connection.engine.publishStream(this, name, mode);
    }

    public void receiveAudio(boolean receive) {
        connection.engine.setAudioEnabled(this, receive);
    }

    public void receiveVideo(boolean receive) {
        connection.engine.setVideoEnabled(this, receive);
    }

    public FlvListener getPlayer() {
        return player;
    }

    /** The player's time in milliseconds. */
    @Override
    public double getTime() {
        // Example: after play, a player reporting 1500.0 makes this return 1500.0, whatever the
        // base class would report.
        return player == null ? super.getTime() : player.time();
    }

    public void pause() {
        connection.engine.pauseStream(this);
    }

    public void resume() {
        connection.engine.resumeStream(this);
    }

    /** Moves play to the time in milliseconds. */
    public void seek(double time) {
        connection.engine.seekStream(this, time);
    }

    @Override
    public void close() {
        connection.engine.closeStream(this);
    }

    /** Publishes the microphone on this stream; null stops the one attached. */
    public void attachAudio(MediaSource microphone) {
        this.microphone = attach(this.microphone, microphone);
    }

    /** Publishes the camera on this stream; null stops the one attached. */
    public void attachCamera(MediaSource camera, int snapshotMillis) {
        this.camera = attach(this.camera, camera);
    }

    /**
     * Returns the new source so the caller can store it. Example: attachAudio(a) then
     * attachAudio(b) stops a, starts b and stores b; a following attachAudio(null) stops b and
     * stores null.
     */
    private MediaSource attach(MediaSource attached, MediaSource source) {
        // The old source is stopped first, so attaching the same source again stops it and then
        // restarts it.
        if (attached != null) {
            attached.stop();
        }
        if (source != null) {
            source.start(this);
        }
        return source;
    }

    public void sendAudio(MediaData data) {
        connection.engine.sendPacket(this, data);
    }

    public void sendVideo(MediaData data) {
        // Video goes through its own engine entry point, sendVideoPacket, while audio uses the
        // general sendPacket.
        connection.engine.sendVideoPacket(this, data);
    }
}
