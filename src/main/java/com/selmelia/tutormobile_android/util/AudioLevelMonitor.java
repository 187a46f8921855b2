/*
 * Wraps a record-then-play device test and reports audio levels to an AmplitudeListener. The test
 * calls back into recordFinish, playFinish and audioVolume. While autoPlay is set, finishing
 * either a recording or a playback starts playback again, so it repeats until disableAutoPlay.
 */
package com.selmelia.tutormobile_android.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.j.b.Logger;
import com.selmelia.sessionroommodule.DeviceTest.AudioTest;
import com.selmelia.sessionroommodule.DeviceTest.TestResultInterface;

import java.io.File;

public class AudioLevelMonitor implements TestResultInterface {

    /**
     * Weight of the newest reading: from 0, two readings of 1.0 give 0.6 then 0.84.
     */
    private static final double EMA_FILTER = 0.6;
    private static final int SCALE_FACTOR = 2700;

    Handler handler;
    Runnable pollTask = new AmplitudePoller(this);
    private double smoothedAmplitude = 0;
    private MediaRecorder recorder;
    private AudioTest audioTest;
    private final String logTag = "MediaRecorderUtils";
    int pollInterval = 100;
    AmplitudeListener listener;
    private boolean autoPlay;
    private String filePath;

    public AudioLevelMonitor(AmplitudeListener listener, String filePath, int pollInterval) {
        this.listener = listener;
        this.pollInterval = pollInterval;
        this.filePath = filePath;
        autoPlay = true;
        audioTest = new AudioTest(filePath, this);
        // The no-argument Handler binds to the constructing thread's Looper, so that thread must
        // have one.
        handler = new Handler();
    }

    public void startRecording() {
        audioTest.startRecord();
    }

    public void stopRecording() {
        audioTest.stopRecord();
    }

    public void enableAutoPlay() {
        autoPlay = true;
    }

    public void disableAutoPlay() {
        try {
            // Cleared before stopping so a finish callback cannot restart playback.
            autoPlay = false;
            audioTest.stopPlay();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public double readAmplitude() {
        double amp = 0;
        if (recorder == null) {
            return amp;
        }
        try {
            // Peak since the previous call divided by 2700, e.g. 5400 gives 2.0; failures report
            // 0.
            amp = (double) recorder.getMaxAmplitude() / (double) SCALE_FACTOR;
        } catch (Exception ex) {
            Logger.error(logTag, "Get media amplitude error: " + ex.toString());
        }
        return amp;
    }

    public double getSmoothedAmplitude() {
        smoothedAmplitude = EMA_FILTER * readAmplitude() + (1.0 - EMA_FILTER) * smoothedAmplitude;
        return smoothedAmplitude;
    }

    public void deleteRecordFile() {
        File file = new File(filePath);
        file.delete();
    }

    @Override
    public void recordFinish() {
        if (autoPlay) {
            Log.i(logTag, "play!!!!!!!");
            audioTest.startPlay();
        }
    }

    @Override
    public void playFinish() {
        if (autoPlay) {
            Log.i(logTag, "play!!!!!!!");
            audioTest.startPlay();
        }
    }

    @Override
    public void audioVolume(int value) {
        if (listener != null) {
            // Shifts and scales the raw value: 2000 maps to 0 and 6000 to 1.0.
            listener.onAmplitudeChanged((value - 2000.0) / 4000.0);
        }
    }
}
