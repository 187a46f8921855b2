/*
 * Click handler with the same effect as MainReservationTabClickListener: it selects the
 * tabReservationText tab with true and then dismisses the main activity's dialog.
 */
package com.selmelia.tutormobile_android;

import android.view.View;

import com.vipabc.vipmobile.R;

class MainReservationTextClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainReservationTextClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(R.id.tabReservationText, true);
        activity.dismissDialog();
    }
}
