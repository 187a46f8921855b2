package com.selmelia.tutormobile_android.schedule;

import android.support.v4.widget.ba;

/**
 * Pull to refresh reloads the currently selected month.
 */
class ScheduleRefreshListener implements ba {
    final ScheduleFragment fragment;

    ScheduleRefreshListener(ScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a() {
        fragment.loadSchedule();
    }
}
