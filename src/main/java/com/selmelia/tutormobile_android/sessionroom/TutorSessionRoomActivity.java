/*
 * Session room screen for live lessons and recordings that adds a guest playback limit, a login
 * prompt, a first-visit guide and a progress dialog to the library's SessionRoomActivity. The
 * static starters pass connection parameters through an inherited static field and the rest as
 * intent extras. During playback, timer ticks past the limit post a ShowGuideRunnable that prompts
 * and pauses. Every finish broadcasts UPDATE_SESSION_INFO.
 */
package com.selmelia.tutormobile_android.sessionroom;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.selmelia.sessionroomlibrary.SessionRoomActivity;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.common.AppConfig;
import com.vipabc.vipmobile.R;

public class TutorSessionRoomActivity
  extends SessionRoomActivity
{
  /**
   * Static, so it outlives the activity; LoginClickListener sets it before finishing, and nothing
   * in this class resets it.
   */
  public static boolean finishedByLogin = false;
  AlertDialog dialog;
  private GuideDialog guideDialog;
  private ProgressDialog progressDialog = null;
  String tag = "TutorSessionRoomActivity";
  /**
   * Seconds of recording that unapproved users may watch, which is fifteen minutes.
   */
  private int playbackLimitSeconds = 900;
  
  public static void startLiveSession(Context context, ConnectionParams params, String consultantName, boolean isDemo, String consoleHost, String mobapiHost, String logHost)
  {
    Intent intent = new Intent(context, TutorSessionRoomActivity.class);
    connectionParams = params;
    intent.putExtra("isPlayBack", false);
    intent.putExtra("consultantNameText", consultantName);
    intent.putExtra("isDemo", isDemo);
    intent.putExtra("KEY_CONSOLE_HOST", consoleHost);
    intent.putExtra("KEY_MOBAPI_HOST", mobapiHost);
    intent.putExtra("KEY_LOG_HOST", logHost);
    SessionRoomActivity.startSessionActivity(context, intent);
  }
  
  public static void startPlayback(Context context, ConnectionParams params, String classStartTime, String consultantName, String consoleHost, String mobapiHost, String logHost)
  {
    Intent intent = new Intent(context, TutorSessionRoomActivity.class);
    connectionParams = params;
    intent.putExtra("classStartTime", classStartTime);
    intent.putExtra("isPlayBack", true);
    intent.putExtra("consultantNameText", consultantName);
    intent.putExtra("KEY_CONSOLE_HOST", consoleHost);
    intent.putExtra("KEY_MOBAPI_HOST", mobapiHost);
    intent.putExtra("KEY_LOG_HOST", logHost);
    SessionRoomActivity.startSessionActivity(context, intent);
  }
  
  public void finish()
  {
    super.finish();
    // Sent after super.finish on each call, including calls from the prompt's buttons;
    // SessionStatusReceiver reloads its fragment when it arrives.
    sendBroadcast(new Intent("UPDATE_SESSION_INFO"));
  }
  
  public void updateTimer(int seconds)
  {
    super.updateTimer(seconds);
    // Users that are not approved may only watch the start of a recording
    if ((!AppConfig.getInstance(this).isUserApproved()) && (isPlayBack) && (getUserSeek() + seconds > this.playbackLimitSeconds)) {
      // With a seek of 850 and seconds at 60, the sum of 910 passes 900 and the runnable is
      // posted. Later ticks keep posting while the sum stays above the limit, and showLoginDialog
      // and pauseForGuest then ignore the repeats.
      this.handler.post(new ShowGuideRunnable(this));
    }
  }
  
  /** Pauses the recording; ticks posted before the pause took effect find it paused. */
  void pauseForGuest()
  {
    // Without this check, a repeated post would call recordedPauseOrPLay again on an already
    // paused recording.
    if (!isPause) {
      recordedPauseOrPLay();
    }
  }
  
  public void showLoginDialog()
  {
    // A new prompt is built only when none exists or the last one is not showing, so repeated
    // posts never stack dialogs.
    if ((this.dialog == null) || (!this.dialog.isShowing()))
    {
      View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_freesession_asklogin, null);
      this.dialog = new AlertDialog.Builder(this).create();
      this.dialog.setView(inflate);
      Window window = this.dialog.getWindow();
      WindowManager.LayoutParams layoutParams = window.getAttributes();
      // Transparent background, centred (17 is Gravity.CENTER), full width (-1 is MATCH_PARENT).
      window.setBackgroundDrawable(new ColorDrawable(0));
      window.setGravity(17);
      layoutParams.width = -1;
      Button button = (Button)inflate.findViewById(R.id.registerButton);
      TutorMobileUtils2.applyShadow(button);
      button.setOnClickListener(new CloseClickListener(this));
      button = (Button)inflate.findViewById(R.id.loginButton);
      TutorMobileUtils2.applyShadow(button);
      button.setOnClickListener(new LoginClickListener(this));
      button = (Button)inflate.findViewById(R.id.closeButton);
      TutorMobileUtils2.applyShadow(button);
      button.setOnClickListener(new DialogCloseClickListener(this));
      // The dialog is built even when the activity is not running but is shown only while it is.
      // Because it is then not showing, the next call rebuilds it.
      if (isActivityRunning()) {
        this.dialog.show();
      }
    }
  }
  
  /**
   * One ProgressDialog is created lazily and reused. A null listener makes it non-cancelable;
   * otherwise back cancels it and calls the listener. Nothing happens if the activity is not
   * running or the dialog is already up.
   */
  public void showProgress(DialogInterface.OnCancelListener onCancelListener)
  {
    if (!isActivityRunning()) {
      return;
    }
    if ((this.progressDialog == null) || (!this.progressDialog.isShowing()))
    {
      if (this.progressDialog == null) {
        this.progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
      }
      if (onCancelListener != null)
      {
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(onCancelListener);
      }
      else
      {
        this.progressDialog.setCancelable(false);
      }
      // setContentView follows show, replacing the default progress layout once the dialog window
      // has been created.
      this.progressDialog.show();
      this.progressDialog.setCanceledOnTouchOutside(false);
      this.progressDialog.setContentView(R.layout.progressdialog_loading);
    }
  }
  
  public void dismissProgress()
  {
    Log.w(this.tag, getClass().getSimpleName() + ":dismissProgress");
    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
      this.progressDialog.dismiss();
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    showPendingInfo();
  }
  
  private void showPendingInfo()
  {
    // Only live sessions show the guide. The flag is cleared and committed at once, so the guide
    // is not offered again even if showInfo could not display it.
    if ((!isPlayBack) && (AppSettings.getInstance(this).isFirstTimeSessionRoom()))
    {
      showInfo();
      AppSettings.getInstance(this).setFirstTimeSessionRoom(false);
      AppSettings.getInstance(this).commit();
    }
  }
  
  public void showInfo()
  {
    if (this.guideDialog == null) {
      this.guideDialog = new GuideDialog(this);
    }
    if ((isActivityRunning()) && (!this.guideDialog.isShowing())) {
      this.guideDialog.show();
    }
  }
}
