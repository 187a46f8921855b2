/*
 * Login button of the prompt: raises the static finishedByLogin flag, then finishes the session
 * room activity.
 */
package com.selmelia.tutormobile_android.sessionroom;

import android.view.View;

class LoginClickListener
  implements View.OnClickListener
{
  final TutorSessionRoomActivity activity;
  
  LoginClickListener(TutorSessionRoomActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    TutorSessionRoomActivity.finishedByLogin = true;
    this.activity.finish();
  }
}
