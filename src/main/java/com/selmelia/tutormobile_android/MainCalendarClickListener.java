/*
 * Shared click handler for the calendar controls that routes by view id. The arrows step the month
 * back or forward, the today button sets the reservation date to today, and the subscribe button
 * sets it from today. Clicks from any other view are ignored.
 */
package com.selmelia.tutormobile_android;

import android.view.View;

import com.vipabc.vipmobile.R;

class MainCalendarClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainCalendarClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preMonthImageView:
                activity.previousMonth();
                break;
            case R.id.nextMonthImageView:
                activity.nextMonth();
                break;
            case R.id.todayButton:
                activity.setReservationDateToday();
                break;
            case R.id.subscribeClassButton:
                activity.setReservationDateFromToday();
                break;
        }
    }
}
