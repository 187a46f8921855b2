/*
 * Hands the tapped session to the fragment's presenter to open its recording, unless the adapter
 * has locked clicks.
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;

import com.obleno.common.data.ClassSessionInfo;

class SessionRecordClickListener implements View.OnClickListener {
  final SessionHistoryAdapter adapter;
  final ClassSessionInfo session;

  SessionRecordClickListener(SessionHistoryAdapter adapter, ClassSessionInfo session) {
    this.adapter = adapter;
    this.session = session;
  }

  @Override
  public void onClick(View v) {
    if (!adapter.clickLocked) {
      // Unlike the listeners that open pages, this cache check uses the start time with no one-day
      // offset.
      adapter.fragment.presenter.openSessionRecord(session, adapter.fragment.isCacheValid(session.getSessionStartDate()));
    }
  }
}
