/*
 * Click handler for the second booking button: like the first, a tap makes the host MainActivity
 * select the tabReservationText tab via selectTab(..., true).
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;

import com.vipabc.vipmobile.R;

class EmptyBookClickListener implements View.OnClickListener {
    final ScheduleFragment fragment;

    EmptyBookClickListener(ScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mainActivity.selectTab(R.id.tabReservationText,true);
    }
}
