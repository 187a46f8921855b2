/*
 * Schedules a repeating alarm that wakes the device and broadcasts to OnAlarmReceiver, starting
 * the chain that ends in WakeupService.
 */
package com.selmelia.pushserverlibrary.wakeup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class OnBootReceiver extends BroadcastReceiver {
    private final String tag = "OnBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 gives the same PendingIntent on each boot, so the alarm is
        // replaced rather than duplicated.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, OnAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        // The elapsed-realtime clock counts through sleep and ignores wall-clock changes. The
        // first alarm fires 60,000 ms (one minute) from now, then repeats every 900,000 ms
        // (fifteen minutes).
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 60 * 1, 1000 * 60 * 15, pendingIntent);
    }
}
