/*
 * Register button of the login prompt: opens the passport page through the utility class, then
 * finishes the session room activity.
 */
package com.selmelia.tutormobile_android.sessionroom;

import android.view.View;

import com.selmelia.tutormobile_android.util.TutorMobileUtils2;

class CloseClickListener
  implements View.OnClickListener
{
  final TutorSessionRoomActivity activity;
  
  CloseClickListener(TutorSessionRoomActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    TutorMobileUtils2.openPassportPage(this.activity);
    this.activity.finish();
  }
}
