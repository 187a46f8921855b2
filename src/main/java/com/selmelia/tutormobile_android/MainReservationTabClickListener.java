/*
 * Click handler that selects the tab with id tabReservationText, passing true as the second
 * argument, and then dismisses the main activity's dialog.
 */
package com.selmelia.tutormobile_android;

import android.view.View;

import com.vipabc.vipmobile.R;

class MainReservationTabClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainReservationTabClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(R.id.tabReservationText, true);
        activity.dismissDialog();
    }
}
