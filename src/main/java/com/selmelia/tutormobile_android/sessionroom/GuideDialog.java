/*
 * Full-screen dialog showing the session-room guide layout. The layout is inflated and attached
 * during construction, and a tap anywhere on it closes the dialog.
 */
package com.selmelia.tutormobile_android.sessionroom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.vipabc.vipmobile.R;

public class GuideDialog
  extends Dialog
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // -1 is MATCH_PARENT, so the window fills the screen in both directions.
    getWindow().setLayout(-1, -1);
  }
  
  public GuideDialog(Context context)
  {
    this(context, R.style.DialogFragmentStyle);
  }
  
  public GuideDialog(Context context, int theme)
  {
    super(context, theme);
    initViews();
  }
  
  private void initViews()
  {
    View view = getLayoutInflater().inflate(R.layout.dialog_guide_tutor_session_room, null);
    setContentView(view);
    view.setOnClickListener(new DismissClickListener(this));
  }
}
