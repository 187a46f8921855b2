/*
 * Only audioVolume carries data, and the two finish callbacks only signal an end.
 */
package com.selmelia.sessionroommodule.DeviceTest;

/**
 * Receives the levels and the end of an audio test's recording and playback.
 */
public interface TestResultInterface {
    void audioVolume(int value);
    void recordFinish();
    void playFinish();
}
