/*
 * Broadcast receiver that forwards actions to the main activity according to the KEY_OF_ACTION
 * extra: 17 shows a test reminder, and 21 hands over the KEY_OF_ACTION_DATA list.
 */
package com.selmelia.tutormobile_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

class MainActionReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MainActionReceiver(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches no case, so nothing happens.
        switch (intent.getIntExtra("KEY_OF_ACTION", -1)) {
            case 17:
                activity.showTestReminder();
                break;
            case 21:
                ArrayList list = intent.getParcelableArrayListExtra("KEY_OF_ACTION_DATA");
                activity.handleClassResult(list);
                break;
        }
    }
}
