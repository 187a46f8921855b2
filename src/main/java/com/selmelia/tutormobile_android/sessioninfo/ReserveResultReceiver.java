/*
 * Reloads the owning fragment's data when a broadcast reports a reserve-or-cancel result: only
 * action 19 with a result extra of 1 triggers the reload, and any other action or result is
 * ignored.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReserveResultReceiver extends BroadcastReceiver
{
  
  final SessionInfoFragment fragment;
  
  ReserveResultReceiver(SessionInfoFragment fragment)
  {
    super();
    this.fragment = fragment;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    switch (intent.getIntExtra("KEY_OF_ACTION", -1))
    {
    case 19: 
      if (1 == intent.getIntExtra("KEY_OF_RESULT_RESERVE_OR_CANCEL_CLASS", 0))
      {
        this.fragment.reloadData();
      }
      break;
    default: 
      break;
    }
  }
}
