/*
 * Handles a tap on a month row. If the date adapter is not loading and the month differs from the
 * selected one, it makes that month current, shows progress, locks pull-to-refresh with the
 * spinner on, and requests that month's video records. It then redraws the rows.
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;

class MonthClickListener implements View.OnClickListener {
    final ScheduleDateAdapter adapter;
    final Object item;

    MonthClickListener(ScheduleDateAdapter adapter, Object item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if(!adapter.loading) {
            if(!((MonthItem) item).yearMonth.equals(adapter.fragment.selectedMonth)){
                // Set before the request so further month taps are dropped until a fetch result or
                // failure clears it.
                adapter.loading = true;
                adapter.fragment.selectedMonth = ((MonthItem) item).yearMonth;
                adapter.fragment.getBaseActivity().showProgress();
                adapter.fragment.swipeRefresh.setEnabled(false);
                adapter.fragment.swipeRefresh.setRefreshing(true);

                // Range is day 1 at 00:00:00 through the last day of the month at 23:59:59. An end
                // later than now is clamped to now.
                long start = adapter.fragment.parseDateTime(adapter.fragment.selectedMonth + "-1 00:00:00");
                long end = adapter.fragment.parseDateTime(adapter.fragment.getMonthEnd(adapter.fragment.selectedMonth) + " 23:59:59");

                if(end > System.currentTimeMillis()){
                    end = System.currentTimeMillis();
                }
                adapter.fragment.scheduleApi.fetchVideoRecords(adapter.fragment, start, end);
                // Rebinding moves the highlight to the tapped month before its records arrive.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
