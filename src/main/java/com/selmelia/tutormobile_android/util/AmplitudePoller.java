/*
 * Repeating task that pushes the monitor's smoothed amplitude to its listener, then reposts itself
 * on the monitor's handler every pollInterval milliseconds.
 */
package com.selmelia.tutormobile_android.util;

class AmplitudePoller implements Runnable {
    AudioLevelMonitor monitor;

    AmplitudePoller(AudioLevelMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        if(monitor.listener != null) {
            monitor.listener.onAmplitudeChanged(monitor.getSmoothedAmplitude());
        }
        monitor.handler.postDelayed(this, monitor.pollInterval);
    }
}
