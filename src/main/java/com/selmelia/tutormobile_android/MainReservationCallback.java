/*
 * Time-selection callback that passes the selected time, unchanged, to the main activity's
 * showDate.
 */
package com.selmelia.tutormobile_android;

import com.selmelia.tutormobile_android.reservation.OnTimeSelectedListener;

class MainReservationCallback implements OnTimeSelectedListener {
    final MainActivity activity;

    MainReservationCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onTimeSelected(long time) {
        activity.showDate(time);
    }
}
