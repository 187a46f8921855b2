/*
 * Close button of the login prompt: dismisses the prompt dialog held by the activity, then
 * finishes the activity.
 */
package com.selmelia.tutormobile_android.sessionroom;

import android.view.View;

class DialogCloseClickListener
  implements View.OnClickListener
{
  final TutorSessionRoomActivity activity;
  
  DialogCloseClickListener(TutorSessionRoomActivity activity) {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    this.activity.dialog.dismiss();
    this.activity.finish();
  }
}
