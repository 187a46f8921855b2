/*
 * Base activity for a tutoring session room that runs either a live session or a recorded
 * playback, chosen by launch extras. onCreate locks landscape, keeps the screen on, sends a
 * music-pause broadcast and reads the extras into mode flags and three API hosts. It then builds a
 * ListenerObject that routes connection callbacks back to this activity. The connection and
 * playbackConnection fields are never assigned in this class, so everything that uses them depends
 * on another class setting one first. The lifecycle methods pause, resume and close whichever
 * connection the mode selects. Error codes, exit reasons and server re-login requests become
 * refresh sequences or modal dialogs, and most of those dialogs close the connection and finish
 * the activity.
 */
package com.selmelia.sessionroomlibrary.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.focus.ZoomLayout;
import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroommodule.ChatListener;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.CustomerSupport.CustSuptNetConnInterface;
import com.selmelia.sessionroommodule.ErrorMsgInterface;
import com.selmelia.sessionroommodule.ListenerObject;
import com.selmelia.sessionroommodule.Playback.PlaybackConnection;
import com.selmelia.sessionroommodule.Playback.PlaybackInterface;
import com.selmelia.sessionroommodule.RemoteControlInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesInterface;
import com.selmelia.sessionroommodule.StreamPublish.PublishInterface;
import com.selmelia.sessionroommodule.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most interface callbacks below have empty bodies, so a subclass overrides only the ones it
 * needs. Errors, admin messages, exit reasons, re-login and speaker muting are handled here.
 */
public class SessionRoomBaseActivity extends AppCompatActivity implements View.OnClickListener, ChatListener, CustSuptNetConnInterface, ErrorMsgInterface, PlaybackInterface, RemoteControlInterface, PagesInterface, PublishInterface {
    private final String TAG = "SessionRoomBaseActivity";
    /**
     * One ProgressDialog is reused across showProgress calls. onPause drops it to null, so the
     * next showProgress builds a fresh one.
     */
    private ProgressDialog progress = null;
    public Connection connection;
    public PlaybackConnection playbackConnection;
    /**
     * Holds the most recently built alert or confirm dialog. Each show method overwrites it, so
     * dismissConfirmDialog can only reach the latest one.
     */
    AlertDialog dialog;

    protected ZoomLayout whiteboardContainer;

    /**
     * Created in init during onCreate on the main thread, so every runnable posted to it runs on
     * the UI thread.
     */
    public Handler handler;
    /**
     * Picks the branch that onResume, onPause and init take: playback when true, live connection
     * otherwise.
     */
    public boolean isPlayBack = false;
    protected boolean isDemo = false;
    protected boolean isConnection = false;
    /**
     * Set to true by the exception and exit dialogs. Once set, error code 2 no longer triggers its
     * own close-and-alert path.
     */
    public boolean isFinish = false;
    /**
     * Gates onResume for playback. closeConnection clears it, and nothing in this class sets it to
     * true.
     */
    protected boolean isReady = false;
    public boolean isSeek = false;
    /**
     * When true, onResume leaves playback paused, so a pause the user chose survives returning to
     * the activity.
     */
    protected boolean isPause = false;
    public boolean isMute = false;
    /**
     * These three hosts stay null unless the launch extras hold all three keys. refreshSessionRoom
     * passes them to ApiHostList either way.
     */
    protected String consoleHost = null;
    protected String mobapiHost = null;
    protected String logHost = null;
    protected String classStartTime;

    protected String consultantNameText;
    protected ListenerObject listenerObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 18, devices on API 9 or later get sensor landscape and older ones a fixed
        // landscape. From API 18, user landscape also honours the rotation lock.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        // These are static flags, so turning them off silences debug logging for the whole
        // process, not just this activity.
        LogUtil.DEBUG = false;
        Connection.DEBUG = false;
        PlaybackConnection.DEBUG = false;
        // The screen stays awake while this window is visible, for the full length of a session or
        // playback.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        pauseDeviceAudio();
        init();
    }

    /**
     * Broadcasts the music service pause command. Only receivers that listen for that action
     * react, so other audio may keep playing.
     */
    private void pauseDeviceAudio() {
        Intent i = new Intent();
        i.setAction("com.android.music.musicservicecommand.pause");
        i.putExtra("command", "pause");
        this.sendBroadcast(i);
    }

    /**
     * With no extras bundle, every flag keeps its default, so the activity runs in live, non-demo
     * mode with null hosts.
     */
    private void init() {
        handler = new Handler();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isPlayBack = bundle.getBoolean("isPlayBack", false);
            isDemo = bundle.getBoolean("isDemo", false);
            consultantNameText = bundle.getString("consultantNameText");
            if (isPlayBack) {
                // The start time is read only in playback mode and stays null for live sessions.
                classStartTime = bundle.getString("classStartTime");
            }
            // All three hosts are taken together or not at all. If any key is missing, all three
            // stay null.
            if (bundle.containsKey("KEY_CONSOLE_HOST") && bundle.containsKey("KEY_MOBAPI_HOST") && bundle.containsKey("KEY_LOG_HOST")) {
                consoleHost = bundle.getString("KEY_CONSOLE_HOST");
                mobapiHost = bundle.getString("KEY_MOBAPI_HOST");
                logHost = bundle.getString("KEY_LOG_HOST");
            }
        }

        // Both modes register remote control, error, chat and publish callbacks. Playback adds the
        // playback callback, and live mode adds the support-connection and pages callbacks.
        listenerObject = new ListenerObject();
        listenerObject.remoteControlInterface = this;
        listenerObject.errorMsgInterface = this;
        if (isPlayBack) {
            listenerObject.chatMsgChangeListener = this;
            listenerObject.publishInterface = this;
            listenerObject.playbackInterface = this;
        } else {
            listenerObject.chatMsgChangeListener = this;
            listenerObject.publishInterface = this;
            listenerObject.custSuptNetConnInterface = this;
            listenerObject.pagesInterface = this;
        }

        // The same ZoomLayout instance is handed to connection.start when a refresh restarts the
        // session.
        whiteboardContainer = new ZoomLayout(this);
    }

    /**
     * Calls connection without a null check, so a live connection must exist before this runs.
     * muteSpeaker reaches this method too.
     */
    public void mute() {
        connection.mute();
        isMute = true;
    }

    public void unmute() {
        connection.unmute();
        isMute = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In playback mode, if playbackConnection is null or not yet ready, control falls to the
        // else branch. That branch resumes the live connection only if one exists and isConnection
        // is true.
        if (isPlayBack && playbackConnection != null && isReady) {
            if (!isPause)
                playbackConnection.resume();
        } else if (connection != null && isConnection) {
            connection.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The progress dialog is dismissed and dropped here so it is not left attached while the
     * activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
        // Playback is paused whether or not it is ready. The live connection is paused only when
        // isConnection is true.
        if (isPlayBack && playbackConnection != null) {
            playbackConnection.pause();
        } else if (connection != null) {
            if (isConnection) {
                connection.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here runs after super.onDestroy and clears both connection fields.
        closeConnection();
    }

    /**
     * Calling this again does nothing, because each field is nulled after close. The live close
     * always passes the back-button logout source, whichever path called it.
     */
    public void closeConnection() {
        if (connection != null) {
            connection.close(connection.LOG_LOGOUT_SOURCE_BACKBUTTON);
            connection = null;
        }
        if (playbackConnection != null) {
            playbackConnection.close();
            playbackConnection = null;
            // Resetting isReady means a later onResume will not try to resume a closed playback.
            isReady = false;
        }
    }

    public void sendMsg(String text) {
        connection.sendMessage(text);
    }

    public boolean isTabletDevice() {
        return TutorMobileUtils.isTabletDevice(this);
    }

    public boolean isActivityRunning() {
        // Checks only isFinishing, so it still returns true for an activity that is destroyed but
        // not finishing.
        return !isFinishing();
    }

    public boolean isProgressShowing() {
        return progress == null ? false : progress.isShowing();
    }

    public void showProgress() {
        showProgress(null);
    }

    /**
     * Does nothing while the activity is finishing. The message is set only when the dialog is
     * first built. The dialog is cancelable only if a cancel listener is passed; with null it can
     * be closed only by dismissProgress or onPause.
     */
    public void showProgress(DialogInterface.OnCancelListener listener) {
        if (!this.isFinishing()) {
            if (progress != null && progress.isShowing())
                progress.dismiss();
            if (progress == null) {
                progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.loading));
            }
            if (listener != null) {
                progress.setCancelable(true);
                progress.setOnCancelListener(listener);
            } else {
                progress.setCancelable(false);
            }

            progress.setCanceledOnTouchOutside(false);
            progress.show();
        }
    }

    public void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void chatChange(Utils.ChatMessage addMessage) {
    }

    @Override
    public void chatHistory(ArrayList<Utils.ChatMessage> logs) {
    }

    @Override
    public void chatChangeFromIT(Utils.ChatMessage addMessage) {
    }

    @Override
    public void helpMsgConfirmFromSrvr(String msg, String msgId, int msgStatus) {
    }

    /**
     * The code is logged here, then handled on the UI thread, because dialogs must be built there.
     */
    @Override
    public void errorCode(int errorCode) {
        LogUtil.e(TAG, "errorCode=" + errorCode);
        runOnUI(errorCode);
    }

    private void runOnUI(final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Codes 0 and any unlisted code show the generic finish dialog, and 0x0100 shows
                // the microphone-init message. Code 2 acts only in playback, when not finishing
                // and not refreshing. In live mode, code 2 is ignored.
                switch (errorCode) {
                    case 0:
                        showExceptionAlertDialog();
                        break;
                    case 2:
                        // only reported as an exception for playback when no refresh is running
                        if (!isFinish && !isReFresh && isPlayBack) {
                            // The connection is closed at once, while the dialog is posted for a
                            // later loop pass. The dialog's own closeConnection then finds both
                            // fields already null.
                            closeConnection();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showExceptionAlertDialog();
                                }
                            });
                        }
                        break;
                    case 0x0100:
                        showExceptionAlertDialog(getString(R.string.exception_mic_init));
                        break;
                    default:
                        showExceptionAlertDialog();
                        break;
                }
            }
        });
    }

    /**
     * Fills in the default tips icon, the notice title and the acknowledge button text.
     */
    public AlertDialog showAlertDialog(String message) {
        return showAlertDialog(R.drawable.learning_icon_tips, getString(R.string.titleNotice), message, getString(R.string.iknown));
    }

    /**
     * The window background is made transparent so only the inflated layout's own drawing shows.
     * An icon of 0 falls back to the tips icon. A null title or message keeps the layout's default
     * text. With a null button, no click listener is attached.
     */
    public AlertDialog showAlertDialog(int icon, String title, String message, String button) {
        View alert = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);

        final AlertDialog sdialog = new AlertDialog.Builder(this).create();
        sdialog.setView(alert);

        final Window window = sdialog.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (icon != 0)
            ((ImageView) alert.findViewById(R.id.dialog_icon)).setImageResource(icon);
        else
            ((ImageView) alert.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.learning_icon_tips);
        if (title != null)
            ((TextView) alert.findViewById(R.id.titleTextView)).setText(title);
        if (message != null)
            ((TextView) alert.findViewById(R.id.msgTextView)).setText(message);
        if (button != null) {
            Button positiveButton = ((Button) alert.findViewById(R.id.positiveButton));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sdialog.dismiss();
                }
            });
            positiveButton.setText(button);
        }
        // Unlike the exception and exit dialogs, this one stays cancelable and does not close the
        // connection or finish the activity.
        if (!isFinishing())
            sdialog.show();

        dialog = sdialog;
        return sdialog;
    }

    public void showExceptionAlertDialog() {
        showExceptionAlertDialog(getString(R.string.exception_finish));
    }

    /**
     * The flag is set and the connection closed before the dialog is built, so the session ends
     * even if the dialog is never shown. The dialog cannot be cancelled, and its only button
     * dismisses it and finishes the activity. No title is set.
     */
    public void showExceptionAlertDialog(String message) {
        isFinish = true;
        closeConnection();
        View alert = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);

        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(alert);
        dialog.setCancelable(false);

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        ((ImageView) alert.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.learning_icon_tips);
        ((TextView) alert.findViewById(R.id.msgTextView)).setText(message);
        Button button = (Button) alert.findViewById(R.id.positiveButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        button.setText(getString(R.string.D01Msg01_YES));
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Works like showExceptionAlertDialog but also sets the alert title. It is used for session
     * end and double login.
     */
    public void showExitAlertDialog(String message) {
        isFinish = true;
        closeConnection();
        View alert = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);

        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setView(alert);

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        ((ImageView) alert.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.learning_icon_tips);
        ((TextView) alert.findViewById(R.id.titleTextView)).setText(getString(R.string.alertTitle));
        ((TextView) alert.findViewById(R.id.msgTextView)).setText(message);
        Button button = ((Button) alert.findViewById(R.id.positiveButton));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        button.setText(getString(R.string.D01Msg01_YES));
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Passing 0 as the icon makes the full overload use the default tips icon.
     */
    public void showConfirmDialog(String title, String message, String yesText, View.OnClickListener yesOnClickListener, String noText) {
        showConfirmDialog(0, title, message, yesText, yesOnClickListener, noText);
    }

    /**
     * Whatever dialog is showing is dismissed first. The yes listener comes from the caller and
     * does not dismiss the dialog unless the caller does. The no button dismisses whatever dialog
     * the field holds when it is clicked.
     */
    public void showConfirmDialog(int icon, String title, String message, String yesText, View.OnClickListener yesOnClickListener, String noText) {
        dismissConfirmDialog();
        View alert = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);

        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(alert);

        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setGravity(Gravity.CENTER);
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (icon != 0)
            ((ImageView) alert.findViewById(R.id.dialog_icon)).setImageResource(icon);
        else
            ((ImageView) alert.findViewById(R.id.dialog_icon)).setImageResource(R.drawable.learning_icon_tips);
        if (title != null)
            ((TextView) alert.findViewById(R.id.titleTextView)).setText(title);
        if (message != null)
            ((TextView) alert.findViewById(R.id.msgTextView)).setText(message);
        if (yesText != null) {
            Button positiveButton = ((Button) alert.findViewById(R.id.positiveButton));
            positiveButton.setOnClickListener(yesOnClickListener);
            positiveButton.setText(yesText);
        }
        if (noText != null) {
            Button negativeButton = ((Button) alert.findViewById(R.id.negativeButton));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            negativeButton.setText(noText);
        }
        if (isActivityRunning())
            dialog.show();
    }

    /**
     * Dismisses whatever the dialog field currently holds, alert or confirm. Any exception from
     * dismiss is caught and printed rather than thrown.
     */
    public void dismissConfirmDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guards refreshSessionRoom against overlapping runs. The error-code-2 branch also reads it,
     * so playback errors are not reported while a refresh is running.
     */
    boolean isReFresh = false;

    @Override
    public void updateConsultantName(String name) {

    }

    @Override
    public void pageNumberChange(int pageNo) {

    }

    @Override
    public void updateTotalPageNumber(int number) {

    }

    @Override
    public void setSessionStartTimeGap(double timeGap) {

    }

    @Override
    public void isLoadingFinish(boolean isFinish) {

    }

    /**
     * Posting through the handler puts the alert on the main thread, whichever thread delivers the
     * message.
     */
    @Override
    public void onAdminMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(message);
            }
        });
    }

    @Override
    public void updateTimer(int sessionTimer) {

    }

    @Override
    public void onNetStatus(String code) {

    }

    /**
     * A server re-login request is turned into the timed refresh sequence on the main thread.
     */
    @Override
    public void reLoginFromSvr() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshSessionRoom();
            }
        });
    }

    /**
     * Timeline: the progress dialog shows at once, the connection closes with reason -1 after 1500
     * ms, and it restarts 2500 ms later, about 4 s in all. If closeConnection nulls the connection
     * during either wait, the flag is cleared and the sequence stops. Calls made while a refresh
     * is running are ignored.
     */
    public void refreshSessionRoom() {
        if (!isReFresh) {
            showProgress();
            isReFresh = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (connection == null) {
                        isReFresh = false;
                        return;
                    }
                    connection.close(-1);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (connection == null) {
                                isReFresh = false;
                                return;
                            }
                            connection.start(whiteboardContainer, connection.new ApiHostList(consoleHost, mobapiHost, logHost));
                            isReFresh = false;
                        }
                    }, 2500);
                }
            }, 1500);
        }
    }


    @Override
    public void audioVoice(int volume) {
    }

    @Override
    public void videoOnOff(boolean isOn) {

    }

    @Override
    public void permissionToChat(boolean isOn) {

    }

    @Override
    public void setStreamLength(double length) {

    }

    public boolean isPlayBack() {
        return isPlayBack;
    }

    /**
     * Forwards to mute or unmute, so it carries the same requirement that connection is non-null.
     */
    @Override
    public void muteSpeaker(boolean isOn) {
        if (isOn)
            mute();
        else
            unmute();
    }

    @Override
    public void isLockMic(boolean isLock) {

    }

    @Override
    public void whiteboardEvent(int pageNo) {

    }

    @Override
    public void isWhiteboardToolboxEnable(boolean isEnable) {

    }

    @Override
    public void onCameraControlRequest(boolean isLocalUser, boolean isAccept) {
    }

    @Override
    public void onCameraControlRequest(boolean isAccept) {
    }


    /**
     * Empty hook with no caller in this class.
     */
    public void showInfo() {
    }

    /**
     * Exit reasons are ignored unless a live connection exists. Reason 2 shows the session-end
     * exit dialog and reason 3 the generic exception dialog. Reason 7 pauses the connection first
     * and then shows the double-login exit dialog. Every other reason does nothing.
     */
    @Override
    public void exitApp(int reason) {
        if (connection != null) {
            if (reason == 2) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showExitAlertDialog(getString(R.string.exception_session_end));
                    }
                });
            } else if (reason == 3) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showExceptionAlertDialog();
                    }
                });
                // double login
            } else if (reason == 7) {
                if (connection != null) {
                    connection.pause();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showExitAlertDialog(getString(R.string.exception_double_login));
                    }
                });

            }
        }

    }

    /**
     * Only logs the code. Code 0 also gets a connect-success line, and nothing else changes.
     */
    @Override
    public void NotifyMsg(int msgCode) {
        LogUtil.d("SessionRoomActivity", "NotifyMsg: " + msgCode);
        if (msgCode == 0) {
            LogUtil.d("SessionRoomActivity", "NotifyMsg CONNECT_SUCCESS");

        }
    }

    @Override
    public void NotifyActiveRemoteControl() {
    }

    @Override
    public void onUserVideoStateChanged(String userName, boolean isOn) {
    }

    @Override
    public void getTalkTimeMap(HashMap<String, Integer> map) {

    }
}
