/*
 * Asks the main activity to prepare recording when run; the pager posts it 200 ms after building
 * the recording page.
 */
package com.selmelia.tutormobile_android.setting;

class StartRecordingRunnable implements Runnable {
    final EnvTestPagerAdapter adapter;

    StartRecordingRunnable(EnvTestPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.fragment.mainActivity.prepareRecording();

    }
}
