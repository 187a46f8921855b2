/*
 * Pull-to-refresh handler: each refresh gesture reloads the selected month through
 * ScheduleFragment.loadSchedule.
 */
package com.selmelia.tutormobile_android.schedule;

import android.support.v4.widget.SwipeRefreshLayout;

class ScheduleRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ScheduleFragment fragment;

    ScheduleRefreshListener(ScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadSchedule();
    }
}
