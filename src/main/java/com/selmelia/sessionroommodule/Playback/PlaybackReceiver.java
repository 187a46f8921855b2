/*
 * Feeds audio and video frames to a StreamPlayer while isReceiving is set and records the latest
 * timestamps; time() reports the audio timestamp as the playback position. Gain, pause, resume and
 * the clearing methods delegate to the player. pause and resume also record streamState, which the
 * timer thread reads to tell a user pause from a sync pause. The other callbacks and the buffer
 * statistics are empty or return 0.
 */
package com.selmelia.sessionroommodule.Playback;

import android.annotation.TargetApi;
import android.view.SurfaceView;

import com.stream.client.core.net.FlvListener;
import com.stream.client.media.MediaData;
import com.selmelia.sessionroommodule.AudioVideoDecode.StreamPlayer;

public class PlaybackReceiver implements FlvListener {
    private StreamPlayer streamPlayer;

    /**
     * When false, incoming frames are dropped; the sync code sets it true around its seeks.
     */
    public boolean isReceiving = true;

    public long audioTimestamp = 0;
    public long videoTimestamp = 0;

    /**
     * Reports unity gain when the player has no audio decoder.
     */
    public float getGain() {
        if (streamPlayer.audioDecoder != null) {
            return streamPlayer.audioDecoder.getGain();
        } else {
            return 1;
        }
    }

    public void setGain(float gain) {
        if (streamPlayer.audioDecoder != null) {
            streamPlayer.audioDecoder.setGain(gain);
        }
    }

    public PlaybackReceiver(SurfaceView videoSurface, SurfaceView subVideoSurface) {
        // This raises the priority of the thread running the constructor, not of a new thread.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        streamPlayer = new StreamPlayer(videoSurface, subVideoSurface, true);
    }

    @Override
    public void clear() {

    }

    @Override
    public void clearPlayBuffer() {

    }

    public double bufferLength() {
        return 0;
    }

    public long bytesLoaded() {
        return 0;
    }

    public long bytesTotal() {
        return 0;
    }

    public double fps() {
        return 0;
    }

    public double liveDelay() {
        return 0;
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAudioData(MediaData data) {
        if (isReceiving) {
            try {
                streamPlayer.addAudioData(data);
                // A timestamp of -1 means the frame carries none, so the field type is added to the
                // running value instead. Decode exceptions are swallowed so that one bad frame
                // does not stop the stream.
                if (data.timestamp != -1)
                    audioTimestamp = data.timestamp;
                else
                    audioTimestamp += data.type;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onCuePoint(Object data) {

    }

    @Override
    public void onFlvData(MediaData data) {

    }

    @Override
    public void onMetaData(Object metaData) {

    }

    @Override
    public void onSetDataFrame(String key, Object value) {

    }

    @Override
    public void onVideoData(MediaData data) {
        if (isReceiving) {
            try {
                streamPlayer.addVideoData(data);

                // Same timestamp rule as for audio frames.
                if (data.timestamp != -1)
                    videoTimestamp = data.timestamp;
                else
                    videoTimestamp += data.type;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public double time() {
        // Only the audio timestamp is reported; the video timestamp does not affect the playback
        // time.
        return audioTimestamp;
    }

    public void release() {
        if (streamPlayer != null) {
            streamPlayer.release();
        }
    }

    public void clearBuffer() {
        if (streamPlayer != null) {
            streamPlayer.clearBuffer();
        }
    }

    /**
     * The timer thread compares streamState with USER_PAUSE to decide whether an event still
     * waiting for its time code is kept or dropped during a pause.
     */
    public static final int NORMAL = 0;
    public static final int PAUSE = 1;
    public static final int USER_PAUSE = 2;
    public int streamState = NORMAL;

    public void pause() {
        // Any call here counts as a user pause, including the pause the sync logic issues through
        // the net stream.
        streamState = USER_PAUSE;
        streamPlayer.pause();
    }

    public void resume() {
        streamState = NORMAL;
        streamPlayer.resume();
    }

    public void clearTimer() {
        streamPlayer.clearTimer();
    }

}
