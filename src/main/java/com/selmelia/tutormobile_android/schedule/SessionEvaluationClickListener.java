/*
 * Decides what tapping a session's evaluation button does, following the same attend,
 * complete-status and can-rate branches that SessionHistoryAdapter uses to pick the button's icon.
 * Absent sessions and sessions that cannot be rated yet get a reminder dialog. Other sessions open
 * the session page in mode 1 or 2.
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;

import com.obleno.common.data.ClassSessionInfo;
import com.vipabc.vipmobile.R;

class SessionEvaluationClickListener implements View.OnClickListener {
  final SessionHistoryAdapter adapter;
  final ClassSessionInfo session;

  SessionEvaluationClickListener(SessionHistoryAdapter adapter, ClassSessionInfo session) {
    this.adapter = adapter;
    this.session = session;
  }

  @Override
  public void onClick(View v) {
    // While the adapter is locked the tap does nothing.
    if (!adapter.clickLocked) {
      if (session.getAttend() == 1) {
        if (session.getCompleteStatus() == 0) {
          if (!session.isCanSetRating()) {
            // The session cannot be rated yet. Which message appears depends on the cache check at
            // the start time itself, with no one-day offset.
            if (adapter.fragment.isCacheValid(session.getSessionStartDate())) {
              adapter.fragment.getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, adapter.fragment.getString(R.string.reminder), adapter.fragment.getString(R.string.sessionEvaluationNotYet), adapter.fragment.getString(R.string.iknown));
            } else {
              adapter.fragment.getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, adapter.fragment.getString(R.string.reminder), adapter.fragment.getString(R.string.sessionEvaluationExpired), adapter.fragment.getString(R.string.iknown));
            }
          } else {
            // Attended, not completed and ratable opens mode 1. The last argument is true only
            // when the cache check for the start time plus one day (86400 seconds) fails.
            adapter.fragment.activityHelper.enterPage(session, 1, adapter.fragment.isCacheValid(session.getSessionStartDate() + 86400L) ? false : true);
          }
        } else {
          // Any non-zero complete status opens mode 2 with the same flag.
          adapter.fragment.activityHelper.enterPage(session, 2, adapter.fragment.isCacheValid(session.getSessionStartDate() + 86400L) ? false : true);
        }
      } else {
        adapter.fragment.getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, adapter.fragment.getString(R.string.reminder), adapter.fragment.getString(R.string.sessionEvaluationAbsent), adapter.fragment.getString(R.string.iknown));
      }
    }
  }
}
