package com.selmelia.tutormobile_android.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the test status row of the settings fragment when the test status broadcast arrives,
 * only if it is showing.
 */
class SettingStatusReceiver extends BroadcastReceiver {

    final SettingFragment fragment ;

    SettingStatusReceiver(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(fragment.isVisible()){
          fragment.refreshTestStatus();
        }
    }
}
