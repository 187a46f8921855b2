/*
 * Runs one tutoring session screen, either as a live session or as a recorded playback, and
 * onCreate picks the mode from isPlayBack. The static launch helpers store the ConnectionParams in
 * a static field and pass everything else as intent extras. onCreate inflates the layout, binds
 * views in init, and then builds a Connection (live) or a PlaybackConnection (recorded), both
 * drawing into whiteboardContainer. Callbacks from those connections (chat, pages, volume, timer,
 * loading state) post their view changes through handler. Width and height animations fold away
 * the left panel and the consultant video, and the isAnimation flag makes taps during a running
 * animation do nothing.
 */
package com.selmelia.sessionroomlibrary;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.animation.ResizeAnimation;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroomlibrary.base.SessionRoomBaseActivity;
import com.selmelia.sessionroomlibrary.base.TutorMobileUtils;
import com.selmelia.sessionroomlibrary.view.ChatAdapter;
import com.selmelia.sessionroomlibrary.view.ItChatView;
import com.selmelia.sessionroomlibrary.view.SessionToolBar;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.sessionroommodule.Playback.PlaybackConnection;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.sessionroommodule.Utils.ChatMessage;
import com.selmelia.sessionroommodule.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class SessionRoomActivity extends SessionRoomBaseActivity {
    final String TAG = "SessionRoomActivity";
    /**
     * Set in startSession when connectionParams.userType equals 8; in that case the mic button and
     * mic level bar are hidden.
     */
    public boolean isLobbySession = false;
    /**
     * Set in each animation's onAnimationStart and cleared in onAnimationEnd; zoomMaterial and
     * showConsultantLayout return without doing anything while it is true.
     */
    boolean isAnimation = false;

    /**
     * Starts true because the consultant panel is shown on launch; showConsultantLayout flips it
     * when an animation ends, and videoOnOff compares against it.
     */
    public boolean isConsultantLayoutShow = true;
    /**
     * True after the left group has animated to zero width; zoomMaterial reads it to choose
     * between collapsing and restoring.
     */
    public boolean isMaterialFull = false;
    /**
     * Passed as the duration of every ResizeAnimation built in this class.
     */
    public static final long ANIMATION_DURATION = 200;

    /**
     * Holds the consultant panel's height from its first collapse and is the target when expanding
     * again; zero means it has not been measured yet. Because the panel starts shown, the first
     * toggle collapses it and records the height.
     */
    private int consultantLayoutHeight = 0;
    /**
     * Holds the left group's width from its first collapse, because once collapsed getWidth would
     * report zero; restoring animates back to this value.
     */
    private int leftGroupWidth = 0;

    LinearLayout leftGroup;
    RelativeLayout rightGroup, materialLayout, consultantLayout, chatLayout;

    TextView consultantName, nowPageTextView, allPageTextView, initialTextView, timeTextView;
    EditText chatEditText;
    Button submitButton;
    Button playOrPauseButton;
    ListView chatListView;
    ImageButton cameraButton, zoomButton, micMuteButton;
    RelativeLayout consultantNameBar;
    VideoView consultantVideoView;
    SessionToolBar sessionToolBar;
    ChatAdapter chatAdapter;
    ImageButton backButton, fowardButton;
    ImageView micBar;
    ItChatView itChatView;

    /**
     * Seek bar position picked by the user's last drag in playback; updateTimer adds it to every
     * reported position, and the value stays zero until a seek happens.
     */
    int userSeek = 0;

    /**
     * Static so the launch helpers can hand it to the new activity instance without putting it in
     * the intent; onCreate reads it when it starts either mode.
     */
    public static ConnectionParams connectionParams;
    SeekBar playbackSeekBar;
    /**
     * Offset subtracted from the stream length in setStreamLength; it stays 0.0 unless
     * setSessionStartTimeGap runs first.
     */
    double sessionStartTimeGap;


    /**
     * Launches the activity in playback mode, with isPlayBack set to true and classStartTime used
     * later by playBackStart to derive the clock minute; the three host strings are carried as
     * extras for building the ApiHostList.
     */
    public static void startPlayBackActivity(Context context, ConnectionParams argConnectionParams, String argClassStartTime, String argConsultantNameText, String consoleDomain, String mobapiDomain, String logDomain) {
        Intent intentSessionActivity = new Intent(context, SessionRoomActivity.class);
        connectionParams = argConnectionParams;

        intentSessionActivity.putExtra("classStartTime", argClassStartTime);
        intentSessionActivity.putExtra("isPlayBack", true);
        intentSessionActivity.putExtra("consultantNameText", argConsultantNameText);
        intentSessionActivity.putExtra("KEY_CONSOLE_HOST", consoleDomain);
        intentSessionActivity.putExtra("KEY_MOBAPI_HOST", mobapiDomain);
        intentSessionActivity.putExtra("KEY_LOG_HOST", logDomain);

        context.startActivity(intentSessionActivity);
    }

    /**
     * Launches the activity in live mode, passing the demo flag and the three host strings as
     * extras next to the static connectionParams.
     */
    public static void startSessionActivity(Context context, ConnectionParams argConnectionParams, String argConsultantNameText, boolean argIsDemo, String consoleDomain, String mobapiDomain, String logDomain) {
        Intent intentSessionActivity = new Intent(context, SessionRoomActivity.class);
        connectionParams = argConnectionParams;

        intentSessionActivity.putExtra("isPlayBack", false);
        intentSessionActivity.putExtra("consultantNameText", argConsultantNameText);
        intentSessionActivity.putExtra("isDemo", argIsDemo);
        intentSessionActivity.putExtra("KEY_CONSOLE_HOST", consoleDomain);
        intentSessionActivity.putExtra("KEY_MOBAPI_HOST", mobapiDomain);
        intentSessionActivity.putExtra("KEY_LOG_HOST", logDomain);


        context.startActivity(intentSessionActivity);
    }

    /**
     * Starts an intent the caller has built; connectionParams is left as it is, so the static
     * field must already hold the right params before this call.
     */
    public static void startSessionActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainLayout(R.layout.activity_session_room);

        // Playback builds a PlaybackConnection, while live mode builds a Connection, so the
        // connection field stays null in playback and every live-only action guards against or
        // avoids it.
        if (isPlayBack) {
            playBackStart();
        } else {
            startSession(connectionParams);
        }
    }

    /**
     * Returns null until init has bound the toolbar, which gives callers a way to tell that no
     * view is available yet.
     */
    protected View getInfoDemoView() {
        if (sessionToolBar != null) {
            return sessionToolBar.getInfoDemoButton();
        } else {
            return null;
        }
    }

    /**
     * setContentView must come before init, because init looks up every view by id in that layout.
     */
    private void setMainLayout(final int layoutId) {
        setContentView(layoutId);
        init();
    }

    private void init() {
        leftGroup = (LinearLayout) findViewById(R.id.leftGroup);
        rightGroup = (RelativeLayout) findViewById(R.id.rightGroup);
        consultantNameBar = (RelativeLayout) findViewById(R.id.consultantNameBar);
        chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
        consultantLayout = (RelativeLayout) findViewById(R.id.consultantLayout);

        sessionToolBar = (SessionToolBar) findViewById(R.id.toolbar);
        // The toolbar gets the mask view and a back reference to this activity so it can call back
        // into it.
        sessionToolBar.setMaskView(findViewById(R.id.maskView));
        sessionToolBar.setSessionRoomActivity(this);

        consultantVideoView = (VideoView) findViewById(R.id.consultantVideoView);
        materialLayout = (RelativeLayout) findViewById(R.id.materialLayout);

        consultantName = (TextView) findViewById(R.id.consultantName);
        submitButton = (Button) findViewById(R.id.submitButton);
        // This activity acts as the click listener for these buttons, and onClick tells them apart
        // by view id.
        submitButton.setOnClickListener(this);
        chatEditText = (EditText) findViewById(R.id.chatEditText);
        cameraButton = (ImageButton) findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(this);
        zoomButton = (ImageButton) findViewById(R.id.zoomButton);
        zoomButton.setOnClickListener(this);
        micMuteButton = (ImageButton) findViewById(R.id.micMuteButton);
        micMuteButton.setOnClickListener(this);
        chatListView = (ListView) findViewById(R.id.chatListView);
        // The adapter is created here, before any chat callback can arrive; chatChange and
        // chatHistory then fill it.
        chatAdapter = new ChatAdapter(this);
        chatListView.setAdapter(chatAdapter);
        micBar = (ImageView) findViewById(R.id.micBar);
        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        fowardButton = (ImageButton) findViewById(R.id.fowardButton);
        fowardButton.setOnClickListener(this);

        allPageTextView = (TextView) findViewById(R.id.allPageTextView);
        nowPageTextView = (TextView) findViewById(R.id.nowPageTextView);

        itChatView = (ItChatView)findViewById(R.id.itChatView);
        // Puts the whiteboard into materialLayout, so live and playback modes both draw their
        // material in this area.
        itChatView.setVisibility(View.VISIBLE);

        materialLayout.addView(whiteboardContainer);
    }



    @Override
    public void onClick(View view) {
        // Dispatches by comparing ids with the bound buttons; any other view that is clicked falls
        // through with no effect.
        if (view.getId() == cameraButton.getId()) {
            showConsultantLayout();
        } else if (view.getId() == zoomButton.getId()) {
            zoomMaterial();
        } else if (view.getId() == micMuteButton.getId()) {
            // Drawable level 0 is the unmuted icon and mute sets it to 1, so the current icon
            // decides which way the toggle goes; both calls go through connection, so they apply
            // to live mode only.
            if (micMuteButton.getDrawable().getLevel() == 0) {
                mute();
            } else {
                unmute();
            }
        }else if(view.getId() == submitButton.getId()){
            // Whitespace-only input such as "   " is ignored, but a message that passes the check
            // is sent untrimmed, and the field is cleared only after sending.
            if(connection != null && chatEditText.getText().toString().trim().length() > 0){
                sendMsg(chatEditText.getText().toString());
                chatEditText.setText("");
            }
        }else if(view.getId() == backButton.getId()){
            // Page navigation asks the live connection to change page; the page number labels are
            // updated later through pageNumberChange.
            if(connection != null){
                connection.gotoPrePage();
            }
        }else if(view.getId() == fowardButton.getId()){
            if(connection != null){
                connection.gotoNextPage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public void startSession(ConnectionParams connectionParams) {
        // Shows the progress dialog with progressCancel, so cancelling it leads to exit;
        // isLoadingFinish(true) dismisses it.
        showProgress(progressCancel);
        // The connection gets the video view and this activity for its callbacks, and start
        // attaches it to the whiteboard together with the hosts read from the launch extras.
        connection = new Connection(connectionParams, consultantVideoView, SessionRoomActivity.this, listenerObject);
        connection.start(whiteboardContainer, connection.new ApiHostList(consoleHost, mobapiHost, logHost));
        chatAdapter.setClientSn(connectionParams.userSn);
        chatAdapter.setName(connectionParams.cname);

        consultantName.setText(consultantNameText);
        consultantVideoView.setVisibility(View.VISIBLE);

        // On a device with density 2.0, tablets use scale 2.0 and phones use 1.0, which is half
        // the density.
        if (isTabletDevice()) {
            whiteboardContainer.setScale(getResources().getDisplayMetrics().density);
        } else {
            whiteboardContainer.setScale(getResources().getDisplayMetrics().density / 2f);
        }

        // Hands the new connection to the toolbar and the IT chat view, so every UI piece works on
        // the same live connection.
        sessionToolBar.setConnection(this, connection);
        itChatView.setConnection(connection);
        isConnection = true;

        // In a demo session the page back and forward buttons are disabled, so the user cannot
        // change pages.
        if(isDemo){
            fowardButton.setEnabled(false);
            backButton.setEnabled(false);
        }

        if(connectionParams.userType == 8){
            isLobbySession = true;
            micMuteButton.setVisibility(View.GONE);
            micBar.setVisibility(View.GONE);
        }

        sessionToolBar.setIsDemo(isDemo);
    }

    @Override
    public void chatChange(final ChatMessage chatMessage) {
        // Chat callbacks may arrive off the UI thread, so adapter changes are posted through
        // handler; chatHistory replaces the whole list, while chatChange appends one message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.addData(chatMessage);
            }
        });
    }

    @Override
    public void chatHistory(final ArrayList<ChatMessage> chatMessageList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                chatAdapter.setData(chatMessageList);
            }
        });
    }

    @Override
    public void chatChangeFromIT(final ChatMessage chatMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                itChatView.addItMsg(chatMessage);
            }
        });
    }

    @Override
    public void helpMsgConfirmFromSrvr(final String msg, final String msgId, final int msgStatus) {
        // Only messages with status HELP_MSG_STATUS_DONE turn into a toolbar notice keyed by
        // msgId; any other status is dropped.
        if(msgStatus == TutorMeetConstants.HELP_MSG_STATUS_DONE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sessionToolBar.addNotice(msgId, msg);
                }
            });
        }
    }

    @Override
    public void onNetStatus(String code) {

    }

    @Override
    public void audioVoice(final int volume) {
        // Map the raw volume onto the mic bar's image levels 0..17
        final int index = (volume - 2000) / 250;
        // Example: volume 4500 gives (4500-2000)/250 = 10, so level 10; 1000 gives -4, clamped to
        // 0; 8000 gives 24, clamped to 17. Integer division truncates toward zero, so 1800 gives
        // 0.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (index > 17) {
                    micBar.setImageLevel(17);
                } else if (index < 0) {
                    micBar.setImageLevel(0);
                } else {
                    micBar.setImageLevel(index);
                }
            }
        });
    }

    /**
     * Toggles the left group between zero width and its saved width. Flags and the zoom icon level
     * (1 when full, 0 when normal) change only when the animation ends, so a tap during the
     * animation is ignored.
     */
    public void zoomMaterial() {
        if (!isAnimation) {
            if (isMaterialFull) {
                ResizeAnimation resizeAnimation = new ResizeAnimation(leftGroup, leftGroupWidth, ResizeAnimation.Type.WIDTH, ANIMATION_DURATION);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        zoomButton.setImageLevel(0);
                        isMaterialFull = false;
                        isAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                leftGroup.startAnimation(resizeAnimation);
            } else {
                // The width is measured only on the first collapse, while the group still has its
                // real width.
                if (leftGroupWidth == 0) {
                    leftGroupWidth = leftGroup.getWidth();
                }

                ResizeAnimation resizeAnimation = new ResizeAnimation(leftGroup, 0, ResizeAnimation.Type.WIDTH, ANIMATION_DURATION);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        zoomButton.setImageLevel(1);
                        isMaterialFull = true;
                        isAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                leftGroup.startAnimation(resizeAnimation);
            }
        }
    }

    /**
     * Toggles the consultant panel between zero height and its saved height, and tells the live
     * connection whether to receive video; in playback no live connection exists, so that call is
     * skipped.
     */
    public void showConsultantLayout() {
        if (!isAnimation) {
            if (!isConsultantLayoutShow) {
                if (!isPlayBack) {
                    connection.receiveVideo(true);
                }

                ResizeAnimation resizeAnimation = new ResizeAnimation(consultantLayout, consultantLayoutHeight, ResizeAnimation.Type.HEIGHT, ANIMATION_DURATION);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                        // The video view is made visible at the start of the expand so it shows
                        // while the panel grows, and it is hidden only after the collapse has
                        // finished.
                        consultantVideoView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        cameraButton.setImageLevel(0);
                        isConsultantLayoutShow = true;
                        isAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                consultantLayout.startAnimation(resizeAnimation);
            } else {
                // Measured only on the first collapse, while the panel still has its real height.
                if (consultantLayoutHeight == 0) {
                    consultantLayoutHeight = consultantLayout.getHeight();

                }
                if (!isPlayBack) {
                    connection.receiveVideo(false);
                }

                ResizeAnimation resizeAnimation = new ResizeAnimation(consultantLayout, 0, ResizeAnimation.Type.HEIGHT, ANIMATION_DURATION);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        consultantVideoView.setVisibility(View.GONE);
                        cameraButton.setImageLevel(1);
                        isConsultantLayoutShow = false;
                        isAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                consultantLayout.startAnimation(resizeAnimation);
            }
        }
    }

    @Override
    public void pageNumberChange(final int pageNumber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The reported page number is zero-based, so page 0 is shown as "1"; the total in
                // updateTotalPageNumber is shown unchanged.
                nowPageTextView.setText("" + (pageNumber + 1));
            }
        });
    }

    @Override
    public void updateTotalPageNumber(final int pageNumber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                allPageTextView.setText("" + (pageNumber));
            }
        });
    }

    @Override
    public void videoOnOff(final boolean videoOn) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Because showConsultantLayout toggles, it is called only when the requested state
                // differs from the current one; if an animation is running at that moment, the
                // request is ignored.
                if(videoOn != isConsultantLayoutShow){
                    showConsultantLayout();
                }
            }
        });
    }

    @Override
    public void permissionToChat(final boolean permission) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The chat field and the send button are enabled or disabled together, so the user
                // cannot type without being able to send, or the reverse.
                chatEditText.setEnabled(permission);
                submitButton.setEnabled(permission);
            }
        });
    }

    /**
     * Playback ends at once, while a live session first asks for confirmation, using a demo or
     * non-demo message depending on isDemo; confirming sets isFinish, closes the dialog and
     * finishes the activity.
     */
    public void exit() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFinish = true;
                dismissConfirmDialog();
                finish();
            }
        };

        if (isPlayBack) {
            dismissConfirmDialog();
            isFinish = true;
            finish();
        } else {
            if (!isDemo) {
                showConfirmDialog(getString(R.string.alertTitle), getString(R.string.D01Msg05), getString(R.string.D01Msg01_YES), listener, getString(R.string.D01Msg01_NO));
            } else {
                showConfirmDialog(getString(R.string.alertTitle), getString(R.string.D01Msg01), getString(R.string.D01Msg01_YES), listener, getString(R.string.D01Msg01_NO));
            }

        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Created as a field initializer, so it exists before onCreate passes it to showProgress in
     * either mode.
     */
    DialogInterface.OnCancelListener progressCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            exit();
        }
    };

    private void playBackStart() {
        showProgress(progressCancel);
        // Playback mode shows the playback controls and hides the chat send bar, the control bar
        // and the divider line before wiring the seek bar.
        sessionToolBar.setPlayBackMod();
        ((RelativeLayout) findViewById(R.id.playBackControl)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.sendBar)).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.controlBar)).setVisibility(View.INVISIBLE);
        findViewById(R.id.line).setVisibility(View.GONE);

        timeTextView = (TextView) findViewById(R.id.timeTextView);
        initialTextView = (TextView) findViewById(R.id.initialTextView);
        playbackSeekBar = (SeekBar) findViewById(R.id.playbackSeekBar);
        playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the seek bar even during a drag, showing the progress as
                // hh:mm:ss.
                initialTextView.setText(secToTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isSeek stops updateTimer from moving the bar while the user drags; with no
                // internet, an alert is shown instead and isSeek is left unchanged.
                if (TutorMobileUtils.isInternetConnect(SessionRoomActivity.this)) {
                    isSeek = true;
                    showProgress();
                } else {
                    showExceptionAlertDialog();
                }


            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (TutorMobileUtils.isInternetConnect(SessionRoomActivity.this)) {
                    if (playbackConnection != null) {
                        isSeek = false;
                        // The chat list is cleared and the chosen position is stored in userSeek
                        // before seeking, so the positions reported later are offset from it.
                        chatAdapter.clearData();
                        userSeek = seekBar.getProgress();
                        playbackConnection.seek(seekBar.getProgress());
                    }
                }
            }

        });

        playOrPauseButton = (Button) findViewById(R.id.playOrPauseButton);
        playOrPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordedPauseOrPLay();
            }
        });
        // Defaults to 30 when no start time was passed; for "10:45" the second field after
        // splitting on ':' gives 45.
        int classStartMin = 30;

        if (classStartTime != null) {
            String[] startDateString = classStartTime.split(":");
            classStartMin = Integer.parseInt(startDateString[1]);
        }

        // Set before PlaybackConnection is built, because the constructor receives
        // connectionParams.
        connectionParams.clockStartMin = classStartMin;
        playbackConnection = new PlaybackConnection(connectionParams, consultantVideoView, getApplicationContext(), listenerObject);
        if (isTabletDevice()) {
            whiteboardContainer.setScale(getResources().getDisplayMetrics().density);
        } else {
            whiteboardContainer.setScale(getResources().getDisplayMetrics().density / 2f);
        }
        playbackConnection.start(whiteboardContainer, playbackConnection.new ApiHostList(consoleHost, mobapiHost, logHost));
        consultantName.setText(consultantNameText);
    }

    public void recordedPauseOrPLay() {
        if (playbackConnection != null) {
            // The current play or pause state is read from the button label: a label equal to
            // R.string.pause means playback is running, so this pauses it, disables seeking and
            // sets isPause.
            if (playOrPauseButton.getText().equals(getString(R.string.pause))) {
                playOrPauseButton.setText(getString(R.string.play));
                playbackSeekBar.setEnabled(false);
                playbackConnection.pause();
                isPause = true;
            } else {
                playOrPauseButton.setText(getString(R.string.pause));
                playbackSeekBar.setEnabled(true);
                playbackConnection.resume();
                isPause = false;
            }
        }
    }

    @Override
    public void setStreamLength(final double streamLength) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Example: a stream length of 3600.7 with a gap of 120 gives 3480.7, truncated to
                // 3480, which shows "00:58:00" and becomes the seek bar maximum.
                Double time = streamLength - sessionStartTimeGap;
                timeTextView.setText(secToTime(time.intValue()));
                playbackSeekBar.setMax(time.intValue());
            }
        });
    }

    @Override
    public void setSessionStartTimeGap(double startTimeGap) {
        // Stored only; it takes effect the next time setStreamLength runs.
        sessionStartTimeGap = startTimeGap;
    }

    @Override
    public void isLoadingFinish(final boolean isFinished) {
        LogUtil.d(TAG, "isLoadingFinish:" + isFinished);
        // isReady is recorded before posting, so it changes at once, while the view updates run
        // later on handler.
        isReady = isFinished;
        if (!isFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isPlayBack) {
                        playbackSeekBar.setEnabled(false);
                    }
                }
            });
        } else {
            // isReady was just set to isFinished, so inside this branch it is always true.
            if (isReady) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "isLoadingFinish: dismissProgress");
                        dismissProgress();
                        // Once loading is done, the progress dialog is closed, the consultant
                        // video is shown, and in playback seeking is allowed again.
                        consultantVideoView.setVisibility(View.VISIBLE);
                        if (isPlayBack) {
                            playbackSeekBar.setEnabled(true);
                        }
                    }
                });
            }
        }

    }

    /**
     * Returns the offset of the last user seek, or zero if the user has not seeked.
     */
    public int getUserSeek() {
        return userSeek;
    }

    @Override
    public void updateTimer(final int position) {
        // Skipped while the user is dragging, so timer ticks do not fight the drag; example:
        // userSeek 600 and position 15 set the progress to 615.
        if (!isSeek) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    playbackSeekBar.setProgress(position + userSeek);
                }
            });
        }
    }

    @Override
    public void updateConsultantName(String name) {

    }

    @Override
    public void mute() {
        // Runs on handler, so it can be called from any thread; it uses the live connection,
        // updates isMute and sets the icon level to 1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("SessionRoomActivity", "mute");
                connection.mute();

                isMute = true;
                micMuteButton.setImageLevel(1);
            }
        });
    }

    @Override
    public void unmute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("SessionRoomActivity", "unmute");
                micMuteButton.setImageLevel(0);
                connection.unmute();
                isMute = false;
            }
        });
    }

    @Override
    public void isLockMic(boolean islock) {
        // A lock forces mute and disables the mic button so the user cannot unmute; an unlock
        // resets the icon, unmutes and enables the button again.
        if (islock) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connection.mute();
                    isMute = true;
                    micMuteButton.setImageLevel(1);
                    micMuteButton.setEnabled(false);
                }
            });
        } else {
            // The unlock work is posted twice, so it runs one handler pass later than the lock
            // path's work.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            micMuteButton.setImageLevel(0);
                            connection.unmute();
                            isMute = false;
                            micMuteButton.setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Formats seconds as HH:mm:ss in UTC, so the local time zone has no effect; 3725 gives
     * "01:01:05", and because HH wraps at 24 hours, 90000 gives "01:00:00".
     */
    public String secToTime(int sec) {
        Date date = new Date(sec * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

}
