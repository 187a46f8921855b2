/*
 * Click handler for the booking button: a tap asks the host MainActivity to select the
 * tabReservationText tab, passing true to selectTab.
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;

import com.vipabc.vipmobile.R;

class BookSessionClickListener implements View.OnClickListener {
    final ScheduleFragment fragment;

    BookSessionClickListener(ScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.mainActivity.selectTab(R.id.tabReservationText, true);
    }
}
