/*
 * Reacts to broadcasts for the reservation screen by reading the int extra KEY_OF_ACTION and
 * calling its fragment. Action 2 reloads reservations. Actions 15 and -100 first hide the loading
 * indicator when the host is a MainActivity, then refresh the screen or pass on a task id.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmelia.tutormobile_android.MainActivity;

/**
 * Defines receiver behaviors and UI updating.
 *
 */
class ReservationReceiver extends BroadcastReceiver {
    final ReservationFragment fragment;

    ReservationReceiver(ReservationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing action reads as -1, which matches no case, so that broadcast is ignored.
        switch (intent.getIntExtra("KEY_OF_ACTION", -1)) {
            case 2:
                fragment.reloadReservations();
                break;

            case 15:
                // The loading indicator is hidden only when the host activity is a MainActivity;
                // with any other host the fragment is still refreshed.
                if (fragment.getBaseActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getBaseActivity()).setLoadingVisible(false);
                }
                fragment.refreshAfterChange();
                break;

            case -100:
                if (fragment.getBaseActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getBaseActivity()).setLoadingVisible(false);
                }
                // A missing task id is passed as -1.
                fragment.onResultCode(intent.getIntExtra("KEY_OF_ACTION_TASK_ID", -1));
                break;
        }
    }
}
