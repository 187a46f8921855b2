/*
 * Opens the session's page in mode 0 when the row's content area is tapped, unless the adapter has
 * locked clicks; it behaves the same as SessionInfoClickListener.
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;

import com.obleno.common.data.ClassSessionInfo;

class SessionContentClickListener implements View.OnClickListener {
    final SessionHistoryAdapter adapter;
    final ClassSessionInfo session;

    SessionContentClickListener(SessionHistoryAdapter adapter, ClassSessionInfo session) {
        this.adapter = adapter;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        if (!adapter.clickLocked) {
            // The cache check uses the start time plus 86400 seconds (one day), and the last
            // argument is that same result negated.
            adapter.fragment.activityHelper.enterPageWithSession(session, 0, adapter.fragment.isCacheValid(session.getSessionStartDate() + 86400L),
                    adapter.fragment.isCacheValid(session.getSessionStartDate() + 86400L) ? false : true);
        }
    }
}
