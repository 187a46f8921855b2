/*
 * Base activity that keeps every screen in landscape, reports page start/end and resume/pause to
 * MobclickAgent, and re-applies the stored language on resume and on configuration changes. If it
 * is launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT, it finishes at once and skips the rest of
 * setup. It also offers shared UI helpers: fragment transactions, one reusable ProgressDialog, and
 * one alertDialog slot. Each alert method first calls dismissDialog, so the field only ever holds
 * the newest alert. The countdown variants post dismissRunnable on the handler created in
 * onCreate, and dismissDialog removes it again.
 */
package com.selmelia.tutormobile_android.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.k.a.ApiResult;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.umeng.analytics.MobclickAgent;
import com.vipabc.vipmobile.R;

public class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * Taken from the runtime class when the instance is built, so each subclass reports its own
     * name as the analytics page in onResume and onPause.
     */
    private String simpleName = getClass().getSimpleName();
    private final String logTag = "BaseAppCompatActivity";

    // For ErrorHandler
    ErrorHandler eventHelper;

    // For ProgressDialog
    private ProgressDialog progressDialog = null;

    // For AlertDailog
    AlertDialog alertDialog = null;
    /**
     * Created in onCreate on the main thread and used only to post and remove dismissRunnable. It
     * stays null when onCreate finishes the activity early.
     */
    Handler handler;
    /**
     * Long.MIN_VALUE serves as the "no dialog" value. Within this class only dismissDialog writes
     * it, resetting it to that value.
     */
    public long lastDialogShownTime = Long.MIN_VALUE;
    Runnable dismissRunnable;

    /**
     * One instance is built per activity because removeCallbacks matches runnables by identity.
     * Posting a fresh runnable each time would leave removeCallbacks unable to find the pending
     * one.
     */
    public BaseAppCompatActivity() {
        dismissRunnable = new DismissCountDownRunnable(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(logTag, "onCreate:" + getClass().getSimpleName());
        super.onCreate(savedInstanceState);

        // A relaunch carrying the brought-to-front flag is closed immediately. In that branch
        // eventHelper and handler are never created, so setEventTarget and the countdown dialogs
        // cannot be used on such an instance.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            eventHelper = new ErrorHandler(this);

            // Below API 9 only fixed landscape exists. API 9 to 17 uses the sensor to pick either
            // landscape side. API 18 and later uses user landscape, which also follows the user's
            // rotation lock.
            if (Build.VERSION.SDK_INT < 18) {
                if (Build.VERSION.SDK_INT >= 9) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    Log.d(logTag, "set SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
                } else {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    Log.d(logTag, "set SCREEN_ORIENTATION_LANDSCAPE");
                }
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                Log.d(logTag, "set SCREEN_ORIENTATION_USER_LANDSCAPE");
            }

            //===========================
            // for Dismiss Dialog
            handler = new Handler();

            Log.e(logTag, getClass().getSimpleName() + ":set isRunning true;");
            //end: for Dismiss Dialog
            //===========================
        }

    }

    /**
     * Hands the API result to the ErrorHandler built in onCreate, so this requires onCreate to
     * have taken its normal branch.
     */
    public void setEventTarget(ApiResult apiResult) {
        eventHelper.handleError(apiResult);
    }

    public void replaceFragment(int layout, Fragment fragment) {
        Log.i(logTag, "replaceFragment");

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(layout, fragment);
        // Committing with state loss avoids the exception thrown after onSaveInstanceState, but
        // the swap may be lost if the activity is later recreated from saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Any fragment already holding the tag is removed in the same transaction, so only one dialog
     * per tag stays attached. Nothing is shown once the activity is finishing.
     */
    public void showDialogFragment(String tag, DialogFragment newFragment) {
        if (isActivityRunning()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }

            // Create and show the dialog.
            if (getSupportFragmentManager().isStateSaved()) {
                // show() would commit and throw after the state is saved, so the transaction is
                // committed allowing state loss; without a back stack entry, dismiss removes it.
                ft.add(newFragment, tag);
                ft.commitAllowingStateLoss();
            } else {
                // show() commits this transaction itself. With the back stack entry, dismissing
                // the dialog pops the entry instead of leaving it behind.
                ft.addToBackStack((String) null);
                newFragment.show(ft, tag);
            }
            Log.d(logTag, "dialogFragment show");
        }
    }

    /**
     * Unlike showDialogFragment, this always adds a back stack entry and commits with state loss,
     * so it never throws after the state is saved.
     */
    public void addDialogFragment(String tag, DialogFragment newFragment) {
        if (isActivityRunning()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }

            // Create and show the dialog.
            ft.addToBackStack((String) null);
            ft.add(newFragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public Fragment findFragment(int layout) {
        Log.i(logTag, "findFragment");
        // Returns whatever fragment currently sits in that container, or null when it is empty.
        return getSupportFragmentManager().findFragmentById(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.w(logTag, getClass().getSimpleName() + ": onStart");
    }

    @Override
    protected void onStop() {
        Log.w(logTag, getClass().getSimpleName() + ":onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // for Dialog
        alertDialog = null;
        progressDialog = null;

        Log.w(logTag, getClass().getSimpleName() + ":onDestroy");
        super.onDestroy();

        // the handler is not created when onCreate finished the activity early
        if (handler != null) {
            // Drops a pending countdown tick so it cannot run against the destroyed activity.
            handler.removeCallbacks(dismissRunnable);
        }
    }

    @Override
    protected void onResume() {
        Log.w(logTag, getClass().getSimpleName() + ":onResume");
        super.onResume();
        // Paired with the onPageEnd and onPause calls in onPause, using the same simpleName so
        // start and end match.
        MobclickAgent.onPageStart(this.simpleName);
        MobclickAgent.onResume(this);

        TutorMobileUtils2.applyStoredLanguage(this);
    }

    @Override
    protected void onPause() {
        Log.w(logTag, getClass().getSimpleName() + ":onPause");
        super.onPause();
        MobclickAgent.onPageEnd(this.simpleName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.w(logTag, "onConfigurationChanged: ORIENTATION_LANDSCAPE");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.w(logTag, "onConfigurationChanged: ORIENTATION_PORTRAIT");
        }
        TutorMobileUtils2.applyStoredLanguage(this);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels. getDimensionPixelSize falls back to
     * -1 when the attribute has no dimension value. The TypedArray is recycled only after the
     * value has been read.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarHeight = R.attr.actionBarSize;

        int[] abSzAttr = new int[] {actionBarHeight};
        TypedArray a = obtainStyledAttributes(tv.data, abSzAttr);
        int retVal = a.getDimensionPixelSize(0, -1);
        a.recycle();

        return retVal;
    }

    public void setMaterialRippleLayout(View v) {
        TutorMobileUtils2.applyShadow(v);
    }

    //////////////////////////////////
    // SECTION : Progress Dialog
    //////////////////////////////////

    public boolean isProgressShowing() {
        Log.i(logTag, "showProgressLoading");

        // progressDialog stays null until showProgressWithCancel first runs, so before that the
        // answer is false.
        if (progressDialog == null)
            return false;
        else
            return progressDialog.isShowing();
    }

    public void showProgress() {
        Log.i(logTag, "showProgress");
        showProgressWithCancel(null);
    }

    /**
     * One ProgressDialog is created lazily and reused for the life of the activity. If it is
     * already showing, the call does nothing, so a listener passed at that moment is ignored. With
     * a listener the dialog can be cancelled (for example with back) and the listener is called.
     * Without one it can only be closed through dismissProgress.
     */
    public void showProgressWithCancel(final DialogInterface.OnCancelListener listener) {
        Log.i(logTag, getClass().getSimpleName() + ":showProgressLoading");
        Log.i(logTag, "isActivityRunning:" + isActivityRunning());

        if (!isActivityRunning()) {
            Log.i(logTag, "Can not show progress......WTF!!!!!!!!!!!!!!!!!!!!!!!");
        } else if (progressDialog != null && progressDialog.isShowing()) {
            // donothing
        } else {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
            }

            if (listener != null) {
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(listener);
            } else {
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
            Log.i(logTag, "progress.show");
            // The layout is set after show() because the dialog window builds its default content
            // on show; this replaces that content with the custom loading view.
            progressDialog.setContentView(R.layout.progressdialog_loading);
        }
    }

    public void dismissProgress() {
        Log.w(logTag, getClass().getSimpleName() + ":dismissProgress");
        // Does nothing when no dialog has been created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            Log.w(logTag, "do dismiss progress");
            progressDialog.dismiss();
        }
    }

    //////////////////////////////////
    // SECTION : Dialog
    //////////////////////////////////

    public AlertDialog showDialogWithOneButton(int icon, final String title, final String msg, final String okText, final View.OnClickListener listenerRunnable, final String cancelText) {
        // Delegates with a null cancel listener; the cancel text is still passed on.
        return showDialogWithTwoButtons(icon, title, msg, okText, listenerRunnable, cancelText, null);
    }

    public AlertDialog showDialogWithTwoButtons(int icon, final String title, final String msg, final String okText, final View.OnClickListener okListener, final String cancelText, final View.OnClickListener cancelListener) {
        // Closes the current alert first, so the field only ever refers to the newest dialog.
        dismissDialog();

        alertDialog = TutorMobileUtils2.showConfirmDialog(this, icon, title, msg, okText, okListener, cancelText, cancelListener);
        alertDialog.setCancelable(false);

        // The dialog is built and returned even when the activity is finishing, but it is shown
        // only while it is running.
        if (isActivityRunning()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    public AlertDialog showCountDownDialog(int icon, final String title, final String msg, final String cancelText, final long beforeTime, final String afterTimeText, final View.OnClickListener oLCancel, final String okText) {
        dismissDialog();

        alertDialog = TutorMobileUtils2.showCountDownDialog(this, icon, title, msg, cancelText, beforeTime, afterTimeText, oLCancel, okText, new ActivityClickListener(this));
        alertDialog.setCancelable(false);

        if (isActivityRunning()) {
            alertDialog.show();
            // The first countdown tick is posted 1000 ms after showing, and only if the dialog was
            // actually shown.
            handler.postDelayed(dismissRunnable, 1000);
        }
        return alertDialog;
    }

    public AlertDialog showAlertDialog(int icon, final String title, final String msg, final String okText) {
        dismissDialog();

        // Inflated with no parent, so the root's XML layout params are dropped; sizing is done on
        // the window below.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);

        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        final Window window = alertDialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background is
        // visible. The width is set to MATCH_PARENT on the window attributes before the dialog is
        // shown.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        TextView textView = (TextView) view.findViewById(R.id.titleTextView);

        // An icon of 0 leaves the layout's default image unchanged.
        if (icon != 0) {
            ((ImageView) view.findViewById(R.id.dialog_icon)).setImageResource(icon);
        }

        if (title != null) {
            textView.setText(title);

            // A null title leaves the layout's text unchanged, while an empty title hides the
            // title row completely.
            if (title.length() == 0) {
                textView.setVisibility(View.GONE);
            }
        }
        if (msg != null) {
            ((TextView) view.findViewById(R.id.msgTextView)).setText(msg);
        }

        if (okText != null) {
            final Button okButton = (Button) view.findViewById(R.id.positiveButton);
            setMaterialRippleLayout(okButton);
            // The OK button closes the dialog through DismissClickListener. When okText is null,
            // the button keeps its layout text and gets no listener here.
            okButton.setOnClickListener(new DismissClickListener(this));
            okButton.setText(okText);
        }

        if (isActivityRunning()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * Same layout and setup as showAlertDialog, except that the caller's listener replaces the
     * built-in dismiss on the OK button. The dialog is therefore not closed here when OK is
     * clicked.
     */
    public AlertDialog showAlertDialogWithListener(int icon, final String title, final String msg, final String okText, final View.OnClickListener listener) {
        dismissDialog();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        final Window window = alertDialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (icon != 0) {
            ((ImageView) view.findViewById(R.id.dialog_icon)).setImageResource(icon);
        }

        if (title != null) {
            TextView textView = (TextView) view.findViewById(R.id.titleTextView);
            textView.setText(title);

            if (title.length() == 0) {
                textView.setVisibility(View.GONE);
            }
        }
        if (msg != null) {
            ((TextView) view.findViewById(R.id.msgTextView)).setText(msg);
        }

        if (okText != null) {
            final Button okButton = (Button) view.findViewById(R.id.positiveButton);
            setMaterialRippleLayout(okButton);
            okButton.setOnClickListener(listener);
            okButton.setText(okText);
        }

        if (isActivityRunning()) {
            alertDialog.show();
        }
        return alertDialog;
    }

    /**
     * Count-down form of the alert: the time left is shown next to the message, and ticks are
     * posted through dismissRunnable.
     */
    public AlertDialog showCountDownAlertDialog(int icon, final String title, final String msg, final long beforeTime, final String okText) {
        dismissDialog();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_count_down, null);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        final Window window = alertDialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        if (icon != 0) {
            ((ImageView) view.findViewById(R.id.dialog_icon)).setImageResource(icon);
        }

        if (title != null) {
            TextView textView = (TextView) view.findViewById(R.id.titleTextView);
            textView.setText(title);

            if (title.length() == 0) {
                textView.setVisibility(View.GONE);
            }
        }
        if (msg != null) {
            ((TextView) view.findViewById(R.id.msgTextView)).setText(msg);
        }

        TextView textView = (TextView) view.findViewById(R.id.countDownText);
        // beforeTime is the time left, as in showCountDownDialog; 125000 ms gives 2 and 5, shown
        // as "(02:05". A time already past gives negative values.
        final int afterMin = (int) (beforeTime / (1000 * 60));
        final int afterSec = (int) ((beforeTime - (afterMin * 1000L * 60) )/ (1000));
        textView.setText(String.format("(%02d:%02d" + getString(R.string.timeAfterStartSession), afterMin, afterSec));
        // The time left is kept on the view so the repeating runnable can count it down.
        textView.setTag(beforeTime);

        if (okText != null) {
            final Button okButton = (Button) view.findViewById(R.id.positiveButton);
            setMaterialRippleLayout(okButton);
            // The OK button gets ActivityDismissClickListener, which is bound to the activity
            // rather than to the dialog.
            okButton.setOnClickListener(new ActivityDismissClickListener(this));
            okButton.setText(okText);
        }

        if (isActivityRunning()) {
            alertDialog.show();
        }
        // Unlike showCountDownDialog, the first tick is posted even when the activity is finishing
        // and the dialog was not shown.
        handler.postDelayed(dismissRunnable, 1000);
        return alertDialog;
    }

    /**
     * Acts only while an alert is showing. It clears lastDialogShownTime, cancels any pending
     * countdown tick, then dismisses; any exception thrown by dismiss is printed and swallowed.
     */
    public void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            lastDialogShownTime = Long.MIN_VALUE;
            handler.removeCallbacks(dismissRunnable);
            try {

                alertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * The feedback page's dialog buttons (keep rating, leave, the thank-you) end with this: it
     * closes the alert on screen and the soft keyboard.
     */
    public void hideKeyboard() {
        dismissDialog();
        View view = getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, in which case there is no window
        // token to hide the keyboard from.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean isActivityRunning() {
        // Only checks isFinishing, so a paused or stopped activity still counts as running.
        return !this.isFinishing();
    }

    public void startMainActivity() {
        // Plain explicit intent with no flags or extras.
        Intent main_intent = new Intent(this, MainActivity.class);
        startActivity(main_intent);
    }
}
