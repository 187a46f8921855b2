/*
 * Routes broadcasts for the subscribe dialog by the int extra KEY_OF_ACTION, calling the dialog or
 * its info and points fragments. Each case reads only the extras it needs, with -1 or 0 as
 * defaults when an extra is missing. Actions it does not know fall to the default case and do
 * nothing.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obleno.common.data.SubscribeClassInfoData;

/**
 * Defines receiver behaviors.
 *
 */
class SubscribeClassReceiver extends BroadcastReceiver {
    final SubscribeClassDialogFragment fragment;

    SubscribeClassReceiver(SubscribeClassDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("KEY_OF_ACTION", -1)) {
            case 10:
                // A missing status reaches handleCancelAction as -1.
                fragment.handleCancelAction(intent.getIntExtra("KEY_OF_ACTION_STATUS", -1));
                break;

            case -100:
                fragment.onEventAction(
                        intent.getIntExtra("KEY_OF_ACTION_TASK_ID", -1));
                break;

            case 13:
                fragment.subscribeSelectedClasses();
                break;

            case 15:
                fragment.loadClasses(false);
                break;

            case 12:
                // Passes the parcelable class info carried in KEY_OF_ACTION_DATA to the info list
                // as the cancelled class.
                fragment.infoListFragment.onClassCancelled((SubscribeClassInfoData)
                        intent.getParcelableExtra("KEY_OF_ACTION_DATA"));
                break;

            case 11:
            // Both actions store the pending count, 0 if missing, before reloading the points
            // list, so the reload sees the new count.
            case 16:
                fragment.pendingCount =
                        intent.getIntExtra("KEY_OF_ACTION_SIZE", 0);
                fragment.pointsFragment.reloadClasses();
                break;

            case 14:
                // Cancels the classes whose start times in milliseconds arrive as a long array.
                fragment.cancelByIds(intent.getLongArrayExtra(
                        "KEY_OF_ACTION_DATALIST_MILLISECOND"));
                break;

            case 18:
                fragment.infoListFragment.dismissLobby();
                break;

            default:
                break;
        }
    }
}
