package com.selmelia.tutormobile_android.sessioninfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Listens for session broadcasts on behalf of one fragment and drives its status, progress spinner
 * and the reload of its data.
 */
class SessionStatusReceiver extends BroadcastReceiver
{
  
  final SessionInfoFragment fragment;
  
  SessionStatusReceiver(SessionInfoFragment fragment)
  {
    super();
    this.fragment = fragment;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    switch (intent.getAction())
    {
    case "UPDATE_STATUS":
      this.fragment.videoInfo.setCompleteStatus(1);
      this.fragment.refreshStatus();
      // The reload runs only while the fragment is visible and no session-info update
      // has arrived yet, so an UPDATE_SESSION_INFO already handled suppresses it.
      if ((this.fragment.isVisible()) && (!this.fragment.sessionInfoUpdated)) {
        if (this.fragment.getBaseActivity() != null) {
          this.fragment.getBaseActivity().showProgress();
        }
        this.fragment.reloadData();
      }
      break;
    case "UPDATE_SESSION_INFO":
      Log.i("SessionInfoFragment", "UPDATE_SESSION_INFO");
      // Set before querying so later UPDATE_STATUS broadcasts skip their own reload.
      this.fragment.sessionInfoUpdated = true;
      if (this.fragment.getBaseActivity() != null) {
        this.fragment.getBaseActivity().showProgress();
      }
      this.fragment.reloadData();
      break;
    default:
      break;
    }
  }
}
