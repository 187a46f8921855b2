/*
 * Opens the session page in mode 0 when the info button is tapped and clicks are not locked. This
 * matches SessionContentClickListener.
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;

import com.obleno.common.data.ClassSessionInfo;

class SessionInfoClickListener implements View.OnClickListener {
    final SessionHistoryAdapter adapter;
    final ClassSessionInfo session;

    SessionInfoClickListener(SessionHistoryAdapter adapter, ClassSessionInfo session) {
        this.adapter = adapter;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.clickLocked) {
            // The cache is checked at the start time plus 86400 seconds (one day), and the last
            // argument is that result negated.
            adapter.fragment.activityHelper.enterPageWithSession(session, 0, adapter.fragment.isCacheValid(session.getSessionStartDate() + 86400L),
                    adapter.fragment.isCacheValid(session.getSessionStartDate() + 86400L) ? false : true);
        }
    }
}
