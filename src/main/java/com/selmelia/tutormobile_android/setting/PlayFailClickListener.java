/*
 * Handles the tester reporting that playback was not heard: it stores a failed status, stops
 * autoplay, deletes the recording, clears the ripple and shows the result page.
 */
package com.selmelia.tutormobile_android.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selmelia.tutormobile_android.util.TutorMobileUtils2;

class PlayFailClickListener implements View.OnClickListener {
    final EnvTestPagerAdapter adapter;
    final ImageView rippleView;

    PlayFailClickListener(EnvTestPagerAdapter adapter, ImageView rippleView) {
        this.adapter = adapter;
        this.rippleView = rippleView;
    }

    @Override
    public void onClick(View view) {
        // Page 3 reads this flag when it is built, so it shows the failure texts.
        adapter.passed = false;
        adapter.fragment.appPreferences.setEnvTestStatus(2);
        adapter.fragment.appPreferences.commit();
        Intent intent = new Intent("TEST_STATUS_ACTION");
        adapter.fragment.getActivity().sendBroadcast(intent);
        // A failure sends the fixed values 2 and 2 where a success sends the current and stored
        // volume levels.
        adapter.fragment.mobileApi.sendEnvTestResult(adapter.fragment, 2, 2, 2, TutorMobileUtils2.getDeviceInfo((Context) adapter.fragment.getActivity()));
        adapter.fragment.recorder.disableAutoPlay();
        adapter.fragment.recorder.deleteRecordFile();
        adapter.fragment.rippleDrawable.stop();
        rippleView.setBackgroundDrawable(null);
        adapter.fragment.viewPager.setCurrentItem(3);

    }
}
