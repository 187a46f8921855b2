/*
 * Receives the repeating alarm broadcast and passes work to WakeupService through
 * WakefulIntentService, which keeps the device awake while that work runs.
 */
package com.selmelia.pushserverlibrary.wakeup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WakefulIntentService.sendWakefulWork(context, WakeupService.class);
    }
}
