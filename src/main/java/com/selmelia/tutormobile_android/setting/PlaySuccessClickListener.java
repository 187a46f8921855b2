/*
 * Handles the tester confirming that playback was heard: it stores status 1, broadcasts the
 * change, reports the volumes and device details through mobileApi, then cleans up the recording
 * and ripple and shows the result page.
 */
package com.selmelia.tutormobile_android.setting;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.selmelia.tutormobile_android.util.TutorMobileUtils2;

class PlaySuccessClickListener implements View.OnClickListener {
    final EnvTestPagerAdapter adapter;
    final ImageView rippleView;

    PlaySuccessClickListener(EnvTestPagerAdapter adapter, ImageView rippleView) {
        this.adapter = adapter;
        this.rippleView = rippleView;
    }

    @Override
    public void onClick(View view) {
        // Page 3 reads this to show the pass texts, and EnvTestActionClickListener reads it to
        // reset instead of retrying.
        adapter.passed = true;
        adapter.fragment.appPreferences.setEnvTestStatus(1);
        adapter.fragment.appPreferences.commit();
        Intent intent = new Intent("TEST_STATUS_ACTION");
        adapter.fragment.getActivity().sendBroadcast(intent);
        // Reports the music stream's current volume index alongside fragment.volumeLevel.
        adapter.fragment.mobileApi.sendEnvTestResult(adapter.fragment, adapter.fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), adapter.fragment.volumeLevel, TutorMobileUtils2.getDeviceInfo((Context) adapter.fragment.getActivity()));
        adapter.fragment.recorder.disableAutoPlay();
        // The recording is deleted here, so a retry records again.
        adapter.fragment.recorder.deleteRecordFile();
        adapter.fragment.rippleDrawable.stop();
        rippleView.setBackgroundDrawable(null);
        adapter.fragment.viewPager.setCurrentItem(3);
    }
}
