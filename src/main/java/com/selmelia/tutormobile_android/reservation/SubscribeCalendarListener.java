/*
 * Caldroid listener for the subscribe calendar that forwards a date tap, a month change and the
 * view's creation to SubscribeCalendarFragment.
 */
package com.selmelia.tutormobile_android.reservation;

import android.view.View;

import com.roomorama.caldroid.CaldroidListener;

import java.util.Date;

/**
 * Set calendar listener.
 *
 */
class SubscribeCalendarListener extends CaldroidListener {

    final SubscribeCalendarFragment fragment;

    SubscribeCalendarListener(SubscribeCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectDate(Date date, View view) {
        // The date is recorded before listeners are told the slot changed, so they see the new
        // date.
        fragment.onDateSelected(date);
        fragment.notifySlotChanged();
    }

    @Override
    public void onChangeMonth(int month, int year) {
        // Caldroid passes month before year; showYearMonth takes them in the other order.
        fragment.showYearMonth(year, month);
    }

    @Override
    public void onCaldroidViewCreated() {
        fragment.refreshCalendar();
    }
}
