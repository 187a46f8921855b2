/*
 * On each alarm-triggered wakeup, starts the push SDK's PushService if the activity manager lists
 * no running service with that class name. doWakefulWork runs under the wake lock held by
 * WakefulIntentService.
 */
package com.selmelia.pushserverlibrary.wakeup;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.igexin.sdk.PushService;

public class WakeupService extends WakefulIntentService {
    private final String tag = "WakeupService";

    public WakeupService() {
        super("WakeupService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        if (!isServiceRunning(PushService.class.getName())) {
            startService(new Intent(this, PushService.class));
        }
    }

    /**
     * Passing Integer.MAX_VALUE puts no cap on the list. The loop compares fully qualified class
     * names and returns false when no running service matches or the list is empty.
     */
    private boolean isServiceRunning(String className) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
