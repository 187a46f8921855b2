/*
 * Handles date taps and month changes on the reservation calendar and forwards them to its
 * ReservationFragment. A tap is ignored while the subscribe dialog or the reserved-class list is
 * showing. A month change stores the month on the fragment, and later taps are checked against
 * that stored month.
 */
package com.selmelia.tutormobile_android.reservation;

import android.view.View;

import com.roomorama.caldroid.CaldroidListener;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.obleno.common.data.SessionSummary;

import java.util.Date;
import java.util.List;

/**
 * Set calendar listener.
 *
 */
class ReservationCalendarListener extends CaldroidListener {

    /**
     * The owning fragment, whose fields and methods every callback reads or calls.
     */
    final ReservationFragment fragment;

    ReservationCalendarListener(ReservationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectDate(Date month, View view) {
        // A tap counts only when neither child fragment exists or is visible, so the screen under
        // an open dialog or list does not react.
        if ((null == fragment.subscribeDialogFragment
                || !fragment.subscribeDialogFragment.isVisible())
                && (null == fragment.reservedListFragment
                || !fragment.reservedListFragment.isVisible())) {
            // Checks the tap against the month kept in selectedWeek. A date inside that month goes
            // on to onResultCodeDateChosen; any other date shows that day's reserved classes.
            if (DateUtils.isInMonth(month.getTime(), fragment.selectedWeek)) {

                fragment.notifyDateSelected(month);
                fragment.onResultCodeDateChosen(month.getTime());

            } else {

                fragment.notifyDateSelected(month);

                List<SessionSummary> classOnDay =
                        SubscribeClassManager.getInstance(fragment.getActivity())
                                .getClassesOnDay(month.getTime());

                // getClassesOnDay returns null for a day with no classes, so the list opens only
                // when the day has at least one class.
                if (null != classOnDay && classOnDay.size() > 0) {
                    fragment.showReservedClasses(month.getTime(),
                            classOnDay);
                }
            }
        }
    }

    /**
     * Saves the visible month, names it in the toolbar (the calendar's own title is hidden) and
     * requests subscriptions from the first day of that month.
     */
    @Override
    public void onChangeMonth(int month, int year) {

        String message = "month: " + month + " year: " + year;

        // The month number is stored in selectedWeek, and onSelectDate reads it back.
        fragment.selectedWeek = month;
        fragment.notifyDateSelected(new Date(DateUtils.firstDayOfMonth(year, month)));
        fragment.requestSubscribe(DateUtils.firstDayOfMonth(year, month)); //first day of the month
    }

    @Override
    public void onLongClickDate(Date date, View view) {

    }

    /**
     * Refreshes the calendar once Caldroid has built its view.
     */
    @Override
    public void onCaldroidViewCreated() {
        fragment.calendarFragment.refreshView();
    }
}
