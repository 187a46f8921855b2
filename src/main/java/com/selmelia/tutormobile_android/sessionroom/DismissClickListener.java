/*
 * Dismisses the guide dialog it was built with; GuideDialog attaches it to its whole content view.
 */
package com.selmelia.tutormobile_android.sessionroom;

import android.view.View;

class DismissClickListener
  implements View.OnClickListener
{
  
  final GuideDialog dialog;
  
  DismissClickListener(GuideDialog dialog)
  {
    this.dialog = dialog;
  }
  
  public void onClick(View view)
  {
    this.dialog.dismiss();
  }
}
