/*
 * Runs one client's side of a live session room over an RTMP connection: it reads the session
 * parameters, sets up Bluetooth audio routing, starts a background connect task, and then
 * publishes this user's microphone (and optionally camera) while playing the streams of the other
 * users. Remote shared objects keep the user list and whiteboard pages in sync, and page
 * navigation goes through the pages listener built for them. Chat, help messages, mute and volume
 * changes reach the server through netConnection.call or through runnables on one single-thread
 * executor, so they run in the order they were submitted. Many values (parameters, user name, room
 * type, listener object, audio manager) are static, so the most recently constructed Connection
 * sets them for all instances. close(int) tears everything down, one resource at a time.
 */
package com.selmelia.sessionroommodule;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.stream.client.amf.ClassObject;
import com.stream.client.core.net.License;
import com.stream.client.core.net.NetConnection;
import com.stream.client.core.net.NetConnectionListener;
import com.stream.client.core.net.RtmpConnection;
import com.stream.client.core.net.RtmpSharedObject;
import com.stream.client.core.net.RtmpStream;
import com.stream.client.core.net.StreamStatusListener;
import com.selmelia.focus.ShapeCanvasView;
import com.selmelia.focus.ZoomLayout;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesSharedObjectListener;
import com.selmelia.sessionroommodule.SharedObjectListener.UsersSharedObjectListener;
import com.selmelia.sessionroommodule.StreamPublish.CameraBase;
import com.selmelia.sessionroommodule.StreamPublish.publishCamera;
import com.selmelia.sessionroommodule.StreamPublish.publishCamera2;
import com.selmelia.sessionroommodule.StreamPublish.publishMicrophone_nellymoser;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Receives connection status through NetConnectionListener and microphone amplitude through
 * MicEvent. Both feed the error codes and talk-time tracking below.
 */
public class Connection implements NetConnectionListener, publishMicrophone_nellymoser.MicEvent {

    /**
     * Built only by setCameraView(true) and released by setCameraView(false) or close.
     */
    public CameraBase camera;
    /**
     * Created in publish; its isMute and gain fields are the live mute state and amplification of
     * the outgoing audio.
     */
    public publishMicrophone_nellymoser mic;
    /**
     * This user's outgoing stream, created in publish; setCameraView attaches the camera to it, so
     * it must exist first.
     */
    RtmpStream stream;
    public RtmpConnection netConnection;
    public ChatMessageHandler chatMessageHandler;
    /**
     * _pages carries whiteboard pages; users_so is the user list for normal sessions and stays
     * null in lobby sessions.
     */
    private RtmpSharedObject _pages, users_so;
    /**
     * The lobby-session counterpart of users_so, created instead of it by createSharedObject.
     */
    private RtmpSharedObject webinar_users_so;
    PagesSharedObjectListener pagesSharedObjectListener;
    /**
     * Status values passed to helpMsgDoneConfirmed; each one picks the reply letter recorded for
     * the help message.
     */
    public final int HELP_MSG_STATUS_RETURN_YES = 1;
    public final int HELP_MSG_STATUS_RETURN_ACCEPT = 2;
    public final int HELP_MSG_STATUS_RETURN_NO = 3;
    /**
     * Logout sources passed to close; close logs only values above zero, so a login failure (0) is
     * never sent to the log service.
     */
    public final int LOG_LOGOUT_SOURCE_LOGINFAIL = 0;
    public final int LOG_LOGOUT_SOURCE_CLASSEND = 2;
    public final int LOG_LOGOUT_SOURCE_EJECTFROMSERVER = 3;
    public final int LOG_LOGOUT_SOURCE_BACKBUTTON = 5;
    public final int LOG_LOGOUT_SOURCE_REENTERSESSION = 6;
    public final int LOG_LOGOUT_SOURCE_EXITAPP = 7;
    public final int LOG_LOGOUT_SOURCE_EXITALERT = 8;
    public static int dualVideoFlag = 0;
    /**
     * Streams received from the other users. It is created in start and set to null by close, so
     * methods that walk it assume a started, unclosed connection.
     */
    ArrayList<NetStreamItem> netStreamItems;
    public static String host = "";
    public Context context;

    public ZoomLayout whiteboardContainer;
    VideoView userVideoView, hostVideoView;
    ClientHandler clientHandler;
    public static ClassObject paramsObject;
    WhiteboardHandler whiteboardHandler;
    /**
     * Full user names may carry a "~" suffix, e.g. "amy~12"; display code keeps the part before
     * it.
     */
    public static String consultantUserName = "", userName = "";
    public static boolean isVideoOn;
    public ConnectionParams connectionParams;
    private String serverUrl;
    public String connectUrl;
    public String sessionRoomId;
    TalkTimeManager mTalkTimeManager;
    private BroadcastReceiver mBroadcastReceiver;

    protected CountDownTimer countDownTimer;

    public boolean isLobbySession;
    public boolean isEnterpriseSession;

    public Language language;

    public static boolean isEnableWB = false;
    public static boolean DEBUG = true;

    public static ListenerObject listenerObject;

    /**
     * A single-thread executor, so log posts and chat sends run one at a time in the order
     * submitted.
     */
    public Executor executor;

    // Bluetooth audio use
    public static AudioManager audioManager;

    private SurfaceView videoView1, videoView2;
    /**
     * Microphone gain steps, indexed 0 to 10; index 5 is gain 1, the unity level and the default.
     * An index outside 0 to 10 throws in setMicrophoneGain.
     */
    float[] gains = new float[]{0, .2f, .4f, .6f, .8f, 1, 2, 4, 6, 8, 10};
    Utils utils = new Utils();
    public static int roomType;
    public static String sessionSn;
    /**
     * Index into gains that unmute and the stream listener in publish restore; it starts at 5,
     * which is gain 1.
     */
    int micVolLevel = 5;
    /**
     * The mute state the user chose. pause forces the mic mute on and resume puts this value back.
     */
    private boolean isMute = false;

    public static NetStreamItem logUser;

    /**
     * Minimal setup without session parameters: serverUrl, connectionParams and userVideoView stay
     * null and Bluetooth audio routing isn't registered, so close has no receiver to unregister.
     */
    public Connection(VideoView hostVideoView, Context context, ListenerObject listenerObject) {
        License.setKey("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX");

        this.hostVideoView = hostVideoView;
        this.context = context;
        Connection.listenerObject = listenerObject;
        language.load(context);
        clientHandler = new ClientHandler(this);
        executor = Executors.newSingleThreadExecutor();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Reads the session fields out of the parameter object. The (int) and (boolean) casts unbox,
     * so a missing roomType, lobbySession or enterpriseSession key throws NullPointerException
     * here.
     */
    public Connection(ConnectionParams connectionParams, VideoView hostVideoView, Context context, ListenerObject listenerObject) {
        License.setKey("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX");

        paramsObject = connectionParams.getParams();
        this.hostVideoView = hostVideoView;
        this.context = context;
        this.serverUrl = connectionParams.serverUrl;
        this.connectionParams = connectionParams;
        this.sessionRoomId = (String) paramsObject.properties.get("sessionRoomId");
        sessionSn = (String) paramsObject.properties.get("sessionSn");
        // roomType, sessionSn and userName are static, so they hold whatever the last constructed
        // Connection read.
        roomType = (int) paramsObject.properties.get("roomType");
        userName = (String) paramsObject.properties.get("userName");
        this.isLobbySession = (boolean) paramsObject.properties.get("lobbySession");
        this.isEnterpriseSession = (boolean) paramsObject.properties.get("enterpriseSession");
        executor = Executors.newSingleThreadExecutor();
        Connection.listenerObject = listenerObject;
        clientHandler = new ClientHandler(this);
        language.load(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Registers the Bluetooth receivers at once; close unregisters them again.
        setBluetoothAudio();
    }

    /**
     * Same as the previous constructor but also keeps userVideoView, which lobby sessions use for
     * other students and setCameraView uses for the camera preview.
     */
    public Connection(ConnectionParams connectionParams, VideoView hostVideoView, VideoView userVideoView, Context context, ListenerObject listenerObject) {
        License.setKey("XXXXX-XXXXX-XXXXX-XXXXX-XXXXX");

        paramsObject = connectionParams.getParams();
        this.hostVideoView = hostVideoView;
        this.context = context;
        this.serverUrl = connectionParams.serverUrl;
        this.connectionParams = connectionParams;
        this.sessionRoomId = (String) paramsObject.properties.get("sessionRoomId");
        sessionSn = (String) paramsObject.properties.get("sessionSn");
        roomType = (int) paramsObject.properties.get("roomType");
        userName = (String) paramsObject.properties.get("userName");
        this.isLobbySession = (boolean) paramsObject.properties.get("lobbySession");
        this.isEnterpriseSession = (boolean) paramsObject.properties.get("enterpriseSession");
        executor = Executors.newSingleThreadExecutor();
        this.userVideoView = userVideoView;
        Connection.listenerObject = listenerObject;
        clientHandler = new ClientHandler(this);
        language.load(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setBluetoothAudio();
    }

    /**
     * Points the log, console and mobile API host constants at fixed production hosts. Because
     * they are static, the change applies to every Connection, and start then overwrites the log
     * and console hosts again.
     */
    public void setAsProduction() {
        TutorMeetConstants.LOG_HOST = "logs.example";
        TutorMeetConstants.TUTOR_CONSOLE_APP_HOST = "203.0.113.10";
        TutorMeetConstants.MOB_API_HOST = "mobile.example";
    }

    /**
     * Must run after a constructor that set connectionParams. Both the log host and the console
     * host must be non-empty, or no connection is tried and error code 514 goes to the error
     * listener.
     */
    public void start(ZoomLayout whiteboardContainer, ApiHostList apiHostList) {
        if (DEBUG) {
            Log.d("sessionroommodule", "enter createConnectionThread");
        }

        if (listenerObject.remoteControlInterface != null) {
            // Outside lobby sessions the microphone control is locked as soon as connecting
            // starts.
            if (!isLobbySession) {
                listenerObject.remoteControlInterface.isLockMic(true);
            }
        }

        if (!TextUtils.isEmpty(apiHostList.logHost) && !TextUtils.isEmpty(apiHostList.consoleHost)) {
            TutorMeetConstants.LOG_HOST = apiHostList.logHost;
            TutorMeetConstants.TUTOR_CONSOLE_APP_HOST = apiHostList.consoleHost;

            this.whiteboardContainer = whiteboardContainer;
            ShapeCanvasView canvas = whiteboardContainer.drawArea;
            whiteboardHandler = new WhiteboardHandler(whiteboardContainer);
            // The RTMP URL is taken now, so parameter changes after start don't affect this
            // connection.
            connectUrl = connectionParams.getRtmpUrl();

            netStreamItems = new ArrayList<>();
            // Callbacks handed to ConnectThread so it can show or hide video views; UI changes are
            // posted to the main looper where needed.
            Visibility visibility = new Visibility() {
                @Override
                public void setVisibilityGL(View view, boolean visible) {
                    // In vertical layout ("Y") the view argument is ignored and all four host and
                    // student views are toggled together.
                    if (listenerObject.vertical.equals("Y")) {
                        universalSetVisibility();
                    } else {
                        // From Lollipop on the change is posted to the main thread; below it,
                        // setVisibility is called on the calling thread directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (view.equals(view.getContext())) {
                                if (visible == false) {
                                    VideoView.flag = visible;
                                }
                            } else {
                                if (!visible) {
                                    new Handler(Looper.getMainLooper()).post(() -> view.setVisibility(View.INVISIBLE));
                                } else {
                                    new Handler(Looper.getMainLooper()).post(() -> view.setVisibility(View.VISIBLE));
                                }
                            }
                        } else {
                            if (view.equals(view.getContext())) {
                                if (visible == false) {
                                    VideoView.flag = visible;
                                }
                            } else {
                                if (!visible) {
                                    view.setVisibility(View.INVISIBLE);
                                } else {
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }

                @Override
                public void universalSetVisibility() {
                    if (listenerObject.hostView.view1 != null && listenerObject.studentView.view1 != null && listenerObject.hostView.view2 != null && listenerObject.studentView.view2 != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            listenerObject.hostView.view1.setVisibility(View.INVISIBLE);
                            listenerObject.studentView.view1.setVisibility(View.INVISIBLE);
                            listenerObject.hostView.view2.setVisibility(View.INVISIBLE);
                            listenerObject.studentView.view2.setVisibility(View.INVISIBLE);

                            new Thread(() -> {
                                try {
                                    Thread.sleep(5);
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        listenerObject.hostView.view1.setVisibility(View.VISIBLE);
                                        listenerObject.studentView.view1.setVisibility(View.VISIBLE);
                                        listenerObject.hostView.view2.setVisibility(View.VISIBLE);
                                        listenerObject.studentView.view2.setVisibility(View.VISIBLE);
                                    });
                                } catch (Exception ex) {
                                    return;
                                }
                            }).start();
                        });
                    }
                }
            };

            // Only in vertical layout with a remote-control listener: after 2 seconds the
            // activation is logged and the listener is told remote control is active.
            HostActivation hostActivation = new HostActivation() {
                @Override
                public void hostActivationSetting() {
                    if (listenerObject.remoteControlInterface != null && listenerObject.vertical.equals("Y")) {
                        new Thread(() -> {
                            try {
                                Thread.sleep(2000);
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    executor.execute(new AddSessionLog(TutorMeetConstants.HOST_IDENTIFY, "activate"));
                                    listenerObject.remoteControlInterface.NotifyActiveRemoteControl();
                                });
                            } catch (Exception exception) {
                                //NOP
                            }
                        }).start();
                    }
                }
            };

            // When the connection drops, the whiteboard's waiting overlay is shown again on the
            // main thread.
            Disconnect disconnect = new Disconnect() {
                @Override
                public void disconnectSetting() {
                    if (whiteboardHandler != null) {
                        if (whiteboardHandler.offWaitLayout != null)
                            new Handler(Looper.getMainLooper()).post(() -> whiteboardHandler.offWaitLayout.setVisibility(View.VISIBLE));
                    }
                }
            };

            // Connecting happens off the caller's thread; ConnectThread gets the three callbacks
            // and the whiteboard canvas.
            ConnectThread connectThread = new ConnectThread(this, disconnect, visibility, hostActivation, canvas);
            connectThread.execute((Void) null);
        } else {
            if (listenerObject.errorMsgInterface != null) {
                listenerObject.errorMsgInterface.errorCode(514);
            }
        }
    }

    public void FMSRelayLog() {
        String sFullUrl = "";
        if (connectionParams.relay.equals("Y") && !TextUtils.isEmpty(connectionParams.proxyServer)) {
            if (connectionParams.vpn.equals("1") && !TextUtils.isEmpty(connectionParams.internalServer)) {
                sFullUrl = "rtmp://" + connectionParams.proxyServer + "/?rtmp://" + connectionParams.internalServer + "/" + TutorMeetConstants.APP_NAME + "/" + sessionRoomId + "_" + sessionSn;
            } else {
                sFullUrl = "rtmp://" + connectionParams.proxyServer + "/?rtmp://" + connectionParams.serverUrl + "/" + TutorMeetConstants.APP_NAME + "/" + sessionRoomId + "_" + sessionSn;
            }
            executor.execute(new AddSessionLog(TutorMeetConstants.LOG_FMS_RELAY, sFullUrl));
        }
    }

    /**
     * Called with user info maps holding "role" and "userName" keys; a missing key throws
     * NullPointerException at the equals calls.
     */
    public void onUserIn(HashMap<String, String> cppUserInfo) {
        if (!TextUtils.isEmpty(cppUserInfo.toString())) {
            boolean isOtherStudent;
            if (cppUserInfo.get("role").equals(TutorMeetConstants.ROLE_STUDENT) && !cppUserInfo.get("userName").equals(userName)) {
                isOtherStudent = true;
            } else {
                isOtherStudent = false;
            }
            // The view is chosen on the main thread: in a lobby session another student's stream
            // goes to userVideoView, everyone else's goes to hostVideoView.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isLobbySession || !isOtherStudent) {
                    runUserInProcess(cppUserInfo, hostVideoView);
                } else {
                    runUserInProcess(cppUserInfo, userVideoView);
                }
            });
        }
    }

    /**
     * Starts a UserInProcess for the user, which renders into the given view.
     */
    final void runUserInProcess(HashMap<String, String> cppUserInfo, VideoView videoView) {
        UserInProcess userInProcess = new UserInProcess(this, cppUserInfo, videoView);
        userInProcess.start();
    }

    /**
     * Starts a UserInOutProcess for the departing user.
     */
    public void onUserOut(HashMap<String, String> cppUserInfo) {
        if (!TextUtils.isEmpty(cppUserInfo.toString())) {
            runUserOutProcess(cppUserInfo);
        }
    }

    private void runUserOutProcess(HashMap<String, String> cppUserInfo) {
        UserInOutProcess userOutProcess = new UserInOutProcess(this, cppUserInfo);
        userOutProcess.start();
    }

    /**
     * Unlike onUserIn and onUserOut, this starts its UpdateUserProcess with no empty check.
     */
    public void onUpdateUser(HashMap<String, String> cppUserInfo) {
        UpdateUserProcess updateUserProcess = new UpdateUserProcess(this, cppUserInfo);
        updateUserProcess.start();
    }

    /**
     * Each of the control methods from here on runs its process on a new thread, so the caller
     * never waits on the network call.
     */
    public void setParticipantDrawFunction(String targetParticipantUserName, boolean controlParticipantDraw) {
        ControlDrawFunctionProcess controlDrawFunctionProcess = new ControlDrawFunctionProcess(this, targetParticipantUserName, controlParticipantDraw);
        new Thread(controlDrawFunctionProcess).start();
    }

    public void receiveVideo(boolean controlParticipantVideo) {
        ControlVideoProcess controlVideoProcess = new ControlVideoProcess(this, controlParticipantVideo);
        new Thread(controlVideoProcess).start();
    }

    public void publishVideo(boolean controlParticipantVideoPublish) {
        ControlVideoPublishProcess controlVideoPublishProcess = new ControlVideoPublishProcess(this, controlParticipantVideoPublish);
        new Thread(controlVideoPublishProcess).start();
    }

    public void publishParticipantVideo(String targetParticipantUserName, boolean controlParticipantVideoPublish) {
        ControlParticipantVideoPublishProcess controlParticipantVideoPublishProcess = new ControlParticipantVideoPublishProcess(this, targetParticipantUserName, controlParticipantVideoPublish);
        new Thread(controlParticipantVideoPublishProcess).start();
    }

    public void sendOpenVideoResponse(boolean isOpen) {
        SetOpenVideoResponse setOpenVideoResponse = new SetOpenVideoResponse(this, isOpen);
        new Thread(setOpenVideoResponse).start();
    }

    /**
     * Pauses every received stream while the connection is up and mutes the outgoing mic. A
     * failing stream reports error 16 and the loop goes on with the next one.
     */
    public void pause() {
        if (netStreamItems != null && netConnection != null) {
            for (int i = 0; i < netStreamItems.size(); i++) {
                if (netStreamItems.get(i).netStream != null && netConnection.isConnected()) {
                    try {
                        netStreamItems.get(i).netStream.pause();
                    } catch (Exception ignored) {
                        if (listenerObject.errorMsgInterface != null) {
                            listenerObject.errorMsgInterface.errorCode(16);
                        }
                    }
                }
            }
        }

        if (mic != null) {
            mic.isMute = true;
        }
    }

    /**
     * Mirror of pause(): a failure reports error 17 and the microphone gets back the mute state
     * the user chose.
     */
    public void resume() {
        if (netStreamItems != null && netConnection != null) {
            for (int i = 0; i < netStreamItems.size(); i++) {
                if (netStreamItems.get(i).netStream != null && netConnection.isConnected()) {
                    try {
                        netStreamItems.get(i).netStream.resume();
                    } catch (Exception ignored) {
                        if (listenerObject.errorMsgInterface != null) {
                            listenerObject.errorMsgInterface.errorCode(17);
                        }
                    }
                }
            }
        }
        if (mic != null) {
            mic.isMute = isMute;
        }
    }

    /**
     * Each resource is released in its own try, so one failure is logged and the rest are still
     * closed. Received streams and their AVReceivers go first, and netStreamItems becomes null, so
     * getUserNumbers and setUserVolumeGain must not be called afterwards.
     */
    public void close(int logoutSource) {

        // Clears the static whiteboard flag, so page changes on a later connection use gotoPage
        // until it is set again.
        isEnableWB = false;

        if (netStreamItems != null) {
            for (int i = 0; i < netStreamItems.size(); i++) {
                if (netStreamItems.get(i).netStream != null) {
                    netStreamItems.get(i).netStream.close();
                    AVReceiver receiver = (AVReceiver) netStreamItems.get(i).netStream.getPlayer();
                    receiver.release();

                    netStreamItems.get(i).netStream = null;
                }
            }
            netStreamItems.clear();
            netStreamItems = null;
        }
        if (clientHandler != null) {
            clientHandler.stopSessionMusic();
            if (clientHandler.audioPlayerEnd != null) {
                try {
                    clientHandler.audioPlayerEnd.stop();
                    clientHandler.audioPlayerEnd.release();
                    clientHandler.audioPlayerEnd = null;
                } catch (Exception ignored) {
                }
            }
        }

        if (chatMessageHandler != null) {
            if (chatMessageHandler.ncCustSuptChat != null) {
                chatMessageHandler.ncCustSuptChat.close();
                ChatMessageHandler.ncCustSuptChat = null;
            }
        }

        if (mTalkTimeManager != null) {
            mTalkTimeManager.stop();
            mTalkTimeManager = null;
        }

        if (mBroadcastReceiver != null) {
            // Registered only by setBluetoothAudio; clearing the field keeps a second close from
            // unregistering twice.
            context.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        try {
            if (_pages != null) {
                _pages.close();
            }
        } catch (Exception ignored) {
            Log.e("sessionroommodule", "_pages close exteption:" + ignored);
        }
        try {
            if (mic != null) {
                if (netConnection != null) {
                    // The logout cue point has to go out while the connection is still open, so it
                    // comes before netConnection.close(). Example payload:
                    // "<PLAYBACK_LOGOUT_EVENT>-amy~12|0".
                    netConnection.call("sendCuePointLogoutEvent", null,
                            new Object[]{TutorMeetConstants.PLAYBACK_LOGOUT_EVENT + "-" + userName + "|" + getRoleNum(), 0});
                }
                mic.close();
                // Resets gain to 1, the same as gains[5]; the listener in publish restores the
                // chosen level on a later NetStream.Play.Stop.
                mic.gain = 1f;
            }
        } catch (Exception ignored) {
            Log.e("sessionroommodule", "mic close exteption:" + ignored);
        }
        try {
            if (camera != null) {
                camera.close();
            }
        } catch (Exception ignored) {
            Log.e("sessionroommodule", "camera close exteption:" + ignored);
        }
        try {
            if (users_so != null) {
                users_so.close();
            }
        } catch (Exception ignored) {
            Log.e("sessionroommodule", "users_so close exteption:" + ignored);
        }
        try {
            if (webinar_users_so != null) {
                webinar_users_so.close();
            }
        } catch (Exception ignored) {
            Log.e("sessionroommodule", "webinar_users_so close exteption:" + ignored);
        }
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception ignored) {
            Log.e("sessionroommodule", "stream close exteption:" + ignored);
        }
        try {
            if (netConnection != null) {
                // The connection closes last, after the shared objects and the stream; a
                // logoutSource above zero posts a log such as "source 5".
                netConnection.close();
                if (logoutSource > 0) {
                    executor.execute(new AddSessionLog(TutorMeetConstants.LOG_LOGOUT, "source " + logoutSource));
                }
            }
        } catch (Exception ignored) {
            Log.e("sessionroommodule", "connection close exteption:" + ignored);
        }
    }

    /**
     * Queues a help message marked as clicked by the user; msgIndex and msg come straight from the
     * caller.
     */
    public void sendHelpMsgData(int msgIndex, String msg) {
        if (DEBUG) {
            Log.d("sessionroommodule", "sendHelpMsgData msgIndex=" + msgIndex + ",msg=" + msg);
        }

        executor.execute(new ChatMessageHandler$sendHelpMsgData(chatMessageHandler, paramsObject, TutorMeetConstants.HELP_MSG_USER_CLICKED, msgIndex, msg, true));
    }

    @SuppressWarnings("unused")
    private void testDraw() {
        new Thread() {
            public void run() {
                int row = 0, col = 0, i = 0;
                while (true) {
                    for (int j = 0; j < 24; j++) {
                        netConnection.call("msgDrawFromClient",
                                null,
                                new Object[]{new UDPShapeData(row + col, i, WhiteboardGeneralSetting.playgroundWidth, WhiteboardGeneralSetting.playgroundHeight,
                                        10, false, WhiteboardGeneralSetting.colorSet[j], 0)});
                        i += 100;
                    }
                    row += 100;
                    col -= 100;
                    i = 0;
                }
            }
        }.start();
    }

    /**
     * Echoes the message locally with a time stamp, e.g. "amy~12" at 14:05:09 gives sender "amy",
     * age "12" and time "14:05:09", then sends it to "All" on the executor. Webcast rooms also
     * forward it to the glass channel.
     */
    public void sendMessage(String chatMessage) {
        String senderLabel = "";
        String sender = (String) paramsObject.properties.get("userName");
        String receiver = "All";
        String receiverLabel = null;

        // For a student in a lobby session, both the sender label and the sender become the part
        // before "~". Example: "amy~12" gives "amy". After that the age below is always "".
        if (isLobbySession && paramsObject.properties.get("role").equals(TutorMeetConstants.ROLE_STUDENT)) {
            senderLabel = sender.split("~")[0];
            sender = senderLabel;
        }

        if (listenerObject.chatMsgChangeListener != null) {
            SimpleDateFormat localTime = new SimpleDateFormat("HH:mm:ss");
            Date currentTime = new Date();
            // An age is present only when the name has a "~" part; a plain "amy" gives "".
            String age = sender.split("~").length >= 2 ? sender.split("~")[1] : "";
            Utils.ChatMessage realTimeChatMessage = utils.new ChatMessage(sender.split("~")[0], localTime.format(currentTime), chatMessage, age);
            listenerObject.chatMsgChangeListener.chatChange(realTimeChatMessage);
        }
        executor.execute(new ChatMessageHandler$sendMessage(chatMessageHandler, chatMessage, senderLabel, receiver, receiverLabel, sender, paramsObject, true));

        if (roomType == TutorMeetConstants.ROOM_TYPE_TUTORGLASS_WEBCAST) {
            executor.execute(new ChatMessageHandler$sendMessageToGlass(chatMessageHandler, sessionSn, sender, chatMessage));
        }
    }

    /**
     * Sends to the consultant name held in the static field; this method makes no local echo. In
     * webcast rooms the glass copy uses the name before "~", but only when "~" is past the first
     * character, so "~x" is sent unchanged.
     */
    public void sendTalkToConsultant(String msgIndex, String msg) {
        String senderLabel = "";
        String receiver = consultantUserName;
        String sender = (String) paramsObject.properties.get("userName");

        executor.execute(new ChatMessageHandler$sendTalkToConsultant(chatMessageHandler, msg, senderLabel, receiver, sender, msgIndex));

        if (roomType == TutorMeetConstants.ROOM_TYPE_TUTORGLASS_WEBCAST) {
            String pure_sender = "";
            if (sender.indexOf("~") > 0) {
                pure_sender = sender.substring(0, sender.indexOf("~"));
            } else {
                pure_sender = sender;
            }
            executor.execute(new ChatMessageHandler$sendMessageToGlass(chatMessageHandler, sessionSn, pure_sender, msg));
        }
    }

    /**
     * Same local echo as sendMessage, but routed to the IT listener, with IT used as both the
     * receiver and the receiver label.
     */
    public void sendTalkToIT(String chatMessage) {
        String senderLabel = "";
        String sender = (String) paramsObject.properties.get("userName");
        if (isLobbySession && paramsObject.properties.get("role").equals(TutorMeetConstants.ROLE_STUDENT)) {
            senderLabel = sender.split("~")[0];
            sender = senderLabel;
        }

        if (listenerObject.chatMsgChangeListener != null) {
            SimpleDateFormat localTime = new SimpleDateFormat("HH:mm:ss");
            Date currentTime = new Date();
            String age = sender.split("~").length >= 2 ? sender.split("~")[1] : "";
            Utils.ChatMessage realTimeChatMessage = utils.new ChatMessage(sender.split("~")[0], localTime.format(currentTime), chatMessage, age);
            listenerObject.chatMsgChangeListener.chatChangeFromIT(realTimeChatMessage);
        }

        executor.execute(new ChatMessageHandler$sendMessage(chatMessageHandler, chatMessage, senderLabel, TutorMeetConstants.IT, TutorMeetConstants.IT, sender, paramsObject, true));
    }

    /**
     * Starts a LoginThread with the given credentials and options.
     */
    private void login(String userNumber, String password, String url, String encoding, int xiLive, boolean vpnUsing) {
        LoginThread loginThread = new LoginThread(this, userNumber, password, url, encoding, xiLive, vpnUsing);
        loginThread.start();
    }

    /**
     * Marks the help message done when it is found, then records the reply: 1 gives "Y", 2 gives
     * "A", 3 gives "N". Any other status only marks it done.
     */
    public void helpMsgDoneConfirmed(String id, int status) {
        int index = ChatMessageHandler.findHelpMsg(id);

        if (index >= 0) {
            ChatMessageHandler.helpMessages.get(index).msgStatus = TutorMeetConstants.HELP_MSG_STATUS_DONE;
        }

        if (status == HELP_MSG_STATUS_RETURN_YES) {
            executor.execute(new ChatMessageHandler$recordDConfirmHelpMsg(chatMessageHandler, id, "Y"));
        } else if (status == HELP_MSG_STATUS_RETURN_ACCEPT) {
            executor.execute(new ChatMessageHandler$recordDConfirmHelpMsg(chatMessageHandler, id, "A"));
        } else if (status == HELP_MSG_STATUS_RETURN_NO) {
            // With "N" the original text is first sent again as not satisfied, but only if the
            // message was found; the "N" record is queued either way.
            if (index >= 0) {
                executor.execute(new ChatMessageHandler$sendHelpMsgData(chatMessageHandler, paramsObject, TutorMeetConstants.HELP_MSG_USER_NOT_SATISFIED, -1, ChatMessageHandler.helpMessages.get(index).msg, true));
            }
            executor.execute(new ChatMessageHandler$recordDConfirmHelpMsg(chatMessageHandler, id, "N"));
        }
    }

    /**
     * Shows the clap text locally, then queues clapHandsThread and a chat message to "All", which
     * run in that order on the executor.
     */
    public void clapHands() {
        if (listenerObject.chatMsgChangeListener != null) {
            SimpleDateFormat localTime = new SimpleDateFormat("HH:mm:ss");
            Date currentTime = new Date();
            String age = userName.split("~").length >= 2 ? userName.split("~")[1] : "";
            Utils.ChatMessage realTimeChatMessage = utils.new ChatMessage(userName.split("~")[0], localTime.format(currentTime), Language.clap_hands, age);
            listenerObject.chatMsgChangeListener.chatChange(realTimeChatMessage);
        }
        executor.execute(new clapHandsThread(this));
        executor.execute(new ChatMessageHandler$sendMessage(chatMessageHandler, Language.clap_hands, "", "All", null, (String) paramsObject.properties.get("userName"), paramsObject, true));
    }

    public void onAsyncError(NetConnection ae, String info, Exception e) {
    }

    @Override
    public void onIOError(NetConnection ie, String info) {
    }

    /**
     * Maps connection status codes to listener calls: Success notifies message 0, and Rejected,
     * Closed, Failed, AppShutdown and InvalidApp give error codes 1 to 5. Nothing is reported
     * unless both the error and remote-control listeners are set; other codes are only logged.
     */
    @Override
    public void onNetStatus(NetConnection ne, Map<String, Object> msg) {
        String code = (String) msg.get("code");

        if (listenerObject.errorMsgInterface != null && listenerObject.remoteControlInterface != null) {
            switch (code) {
                case "NetConnection.Connect.Success":
                    listenerObject.remoteControlInterface.NotifyMsg(0);
                    break;
                case "NetConnection.Connect.Rejected":
                    listenerObject.errorMsgInterface.errorCode(1);
                    break;
                case "NetConnection.Connect.Closed":
                    listenerObject.errorMsgInterface.errorCode(2);
                    break;
                case "NetConnection.Connect.Failed":
                    // Failure is also logged as a login failure before the error code is reported.
                    executor.execute(new AddSessionLog(TutorMeetConstants.LOG_LOGIN_FAIL, "CONNECT_FAILED"));
                    listenerObject.errorMsgInterface.errorCode(3);
                    break;
                case "NetConnection.Connect.AppShutdown":
                    listenerObject.errorMsgInterface.errorCode(4);
                    break;
                case "NetConnection.Connect.InvalidApp":
                    listenerObject.errorMsgInterface.errorCode(5);
                    break;
            }
        }
        if (DEBUG) {
            Log.d("sessionroommodule", code.toString());
        }
    }

    public void onSecurityError(NetConnection se, String info) {
    }

    /**
     * Mic amplitude feeds the talk-time manager when one exists.
     */
    @Override
    public void onMicAmplitudeChanged(double amplitude) {
        if (mTalkTimeManager != null) {
            mTalkTimeManager.update(amplitude);
        }
    }

    /**
     * Without a page number list, pages run from 0 to pageCount - 1 and pageNumber moves by one.
     * With a list, pageIndex moves by one and the page number is looked up with the index as a
     * string key, e.g. pageIndex 1 uses "1". Both cases stop at the last page.
     */
    public void gotoNextPage() {
        if (pagesSharedObjectListener != null) {
            if (netConnection != null) {
                if (whiteboardHandler.pageNumArray == null) {
                    if (pagesSharedObjectListener.pageNumber + 1 < pagesSharedObjectListener.pageCount) {
                        pagesSharedObjectListener.changePageNum(pagesSharedObjectListener.pageNumber + 1);
                        // With the shared whiteboard enabled, only the selected board changes;
                        // otherwise the listener loads the page.
                        if (isEnableWB) {
                            //change board
                            PagesSharedObjectListener.shapeDrawExecutor.setSelectedPage(pagesSharedObjectListener.pageNumber);
                        } else {
                            pagesSharedObjectListener.gotoPage(pagesSharedObjectListener.pageNumber);
                        }
                    }
                } else {
                    if (whiteboardHandler.pageIndex + 1 < whiteboardHandler.pageNumArray.size()) {
                        whiteboardHandler.pageIndex += 1;
                        pagesSharedObjectListener.changePageNum(whiteboardHandler.pageNumArray.get(whiteboardHandler.pageIndex + ""));
                        if (isEnableWB) {
                            //change board
                            PagesSharedObjectListener.shapeDrawExecutor.setSelectedPage(pagesSharedObjectListener.pageNumber);
                        } else {
                            pagesSharedObjectListener.gotoPage(pagesSharedObjectListener.pageNumber);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of gotoNextPage going backwards: it stops at page 0 or at pageIndex 0.
     */
    public void gotoPrePage() {
        if (pagesSharedObjectListener != null) {
            if (netConnection != null) {
                if (whiteboardHandler.pageNumArray == null) {
                    if (pagesSharedObjectListener.pageNumber - 1 >= 0) {
                        pagesSharedObjectListener.changePageNum(pagesSharedObjectListener.pageNumber - 1);
                        if (isEnableWB) {
                            //change board
                            PagesSharedObjectListener.shapeDrawExecutor.setSelectedPage(pagesSharedObjectListener.pageNumber);
                        } else {
                            pagesSharedObjectListener.gotoPage(pagesSharedObjectListener.pageNumber);
                        }
                    }
                } else {
                    if (whiteboardHandler.pageIndex - 1 >= 0) {
                        whiteboardHandler.pageIndex -= 1;
                        pagesSharedObjectListener.changePageNum(whiteboardHandler.pageNumArray.get(whiteboardHandler.pageIndex + ""));
                        if (isEnableWB) {
                            //change board
                            PagesSharedObjectListener.shapeDrawExecutor.setSelectedPage(pagesSharedObjectListener.pageNumber);
                        } else {
                            pagesSharedObjectListener.gotoPage(pagesSharedObjectListener.pageNumber);
                        }
                    }
                }
            }
        }
    }

    /**
     * The process gets true for mute here and false in unmuteParticipant.
     */
    public void muteParticipant(String targetParticipantUserName) {
        ControlMicrophoneProcess muteParticipantProcess = new ControlMicrophoneProcess(this, targetParticipantUserName, true);
        new Thread(muteParticipantProcess).start();
    }

    public void unmuteParticipant(String targetParticipantUserName) {
        ControlMicrophoneProcess muteParticipantProcess = new ControlMicrophoneProcess(this, targetParticipantUserName, false);
        new Thread(muteParticipantProcess).start();
    }

    /**
     * isMute is set even without a mic, so publish later creates the mic muted. micVolLevel keeps
     * the current gain index so unmute can announce it again, and the room is told level 0.
     */
    public void mute() {
        isMute = true;
        if (mic != null) {
            mic.isMute = true;
            micVolLevel = getMicrophoneGain();
            executor.execute(new SpeakFromClient(0));
        }
    }

    /**
     * Announces the saved micVolLevel, e.g. 5 after a default mute, not a fresh reading of the
     * gain.
     */
    public void unmute() {
        isMute = false;
        if (mic != null) {
            mic.isMute = false;
            executor.execute(new SpeakFromClient(micVolLevel));
        }
    }

    /**
     * Finds the index whose gain equals mic.gain exactly, e.g. 0.6 gives 3. A gain not in the
     * table, or no mic, gives 5.
     */
    public int getMicrophoneGain() {
        int index = 5;
        for (int i = 0; i < gains.length && mic != null; i++) {
            if (mic.gain == gains[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Takes an index 0 to 10. For example 3 sets gain 0.6, stores 3, logs "3", and sends
     * MicrophoneData with index 3 and 30. It needs an existing mic, clientHandler and
     * netConnection.
     */
    public void setMicrophoneGain(int gain) {
        mic.gain = gains[gain];
        micVolLevel = gain;
        executor.execute(new AddSessionLog(TutorMeetConstants.LOG_MIC_VOL, gain + ""));
        ClientHandler.MicrophoneData microphoneData = clientHandler.new MicrophoneData(1, getMicrophoneGain(), "0", "0", gain * 10);
        netConnection.call("micVolFromClient", null, new Object[]{paramsObject.properties.get("userName"), microphoneData});
    }

    /**
     * Applies the gain to every received stream published under that name, not only the first.
     */
    public void setUserVolumeGain(String targetParticipantUserName, int volumeGain) {
        for (int i = 0; i < netStreamItems.size(); i++) {
            if (netStreamItems.get(i).publishName.equals(targetParticipantUserName) && netStreamItems.get(i).netStream != null) {
                AVReceiver avReceiver = (AVReceiver) netStreamItems.get(i).netStream.getPlayer();
                avReceiver.setGainLevel(volumeGain);
            }
        }
    }

    /**
     * level is divided by ten with integer division, e.g. 75 sends 7. Without a mic the mute flag
     * sent is "true".
     */
    public void setSpeakerVolume(int level) {
        boolean isMute = mic != null ? mic.isMute : true;
        ClientHandler.SpeakerData data = clientHandler.new SpeakerData(1, level / 10, Boolean.toString(isMute));
        netConnection.call("spkrVolFromClient", null, new Object[]{userName, data});
        executor.execute(new AddSessionLog(TutorMeetConstants.LOG_SPEAKER_VOL, level + ""));
    }

    public static String readVersion() {
        return "2.0.16";
    }

    /**
     * Counts the streams received from other users; it fails after close because the list becomes
     * null.
     */
    public int getUserNumbers() {
        return netStreamItems.size();
    }

    public ArrayList<NetStreamItem> getNetStreamItems() {
        return netStreamItems;
    }

    /**
     * Turning video on builds a camera only once: Camera2 from Lollipop on when the hardware
     * supports it, the older API otherwise. The camera previews on userVideoView and is attached
     * to stream, so publish must have run first.
     */
    public void setCameraView(boolean isVideo) {
        if (isVideo == true) {
            if (camera == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && publishCamera2.isHardwareSupportCamera2(context)) {
                    camera = new publishCamera2(context, userVideoView.view1.getHolder());
                } else {
                    camera = new publishCamera(userVideoView.view1.getHolder());
                }
                stream.attachCamera(camera, -1);
            }
        } else {
            if (camera != null) {
                camera.close();
                camera = null;
            }
        }
    }

    /**
     * Passes on the name before "~", e.g. "lee~3" becomes "lee".
     */
    final void updateConsultantName(String userName) {
        if (listenerObject.remoteControlInterface != null) {
            String consultantName = userName.split("~")[0];
            listenerObject.remoteControlInterface.updateConsultantName(consultantName);
        }
    }

    /**
     * Lobby sessions join webinar_users_so and give its handler the host views and the received
     * stream list; other sessions join users_so. Then the whiteboard prefix "wb.<room>_<serial>."
     * is built, e.g. "wb.r1_9.", its connect method is called on the server, and the pages shared
     * object "wb.r1_9.pages" is joined.
     */
    final void createSharedObject(ShapeCanvasView canvas) {
        if (isLobbySession) {
            webinar_users_so = new RtmpSharedObject("webinar_users_so");
            webinar_users_so.addListener(new UsersSharedObjectListener(this));
            webinar_users_so.connect(netConnection, "webinar_users_so");
            webinar_users_so.setOwner(new Users_soHandler(netStreamItems, hostVideoView.view1, hostVideoView.view2, netConnection, context, canvas, whiteboardHandler));
        } else {
            users_so = new RtmpSharedObject("users_so");
            users_so.addListener(new UsersSharedObjectListener(this));
            users_so.connect(netConnection, "users_so");
            users_so.setOwner(new Users_soHandler(context, netConnection, canvas, whiteboardHandler));
        }

        pagesSharedObjectListener = new PagesSharedObjectListener(canvas, whiteboardHandler, netConnection, "wb." + sessionRoomId + "_" + sessionSn + ".");
        netConnection.call("wb." + sessionRoomId + "_" + sessionSn + ".connect", null, new Object[0]);
        _pages = new RtmpSharedObject("wb." + sessionRoomId + "_" + sessionSn + ".pages", true);
        _pages.addListener(pagesSharedObjectListener);
        _pages.connect(netConnection, "wb." + sessionRoomId + "_" + sessionSn + ".pages");

        // Loading is reported finished once the shared objects are set up, without waiting for
        // their first sync.
        if (listenerObject.remoteControlInterface != null) {
            listenerObject.remoteControlInterface.isLoadingFinish(true);
        }
    }

    /**
     * Blocks the calling thread in 10 ms steps until the connection is up, with no timeout, so it
     * must not run on the main thread.
     */
    final void publish(String publishName) {
        while (!netConnection.isConnected()) {
            try {
                Thread.sleep(10);
            } catch (Exception ex) {
                continue;
            }
        }

        stream = new RtmpStream(netConnection);
        mic = new publishMicrophone_nellymoser();

        mic.setEvent(this);
        // Carries over a mute chosen before publishing.
        mic.isMute = isMute;

        stream.addListener(new StreamStatusListener() {
            @Override
            public void onStatus(String code, String debugInfo) {
                if (DEBUG) {
                    Log.d("sessionroommodule", code + ":" + debugInfo);
                }
                if (mic != null) {
                    // On NetStream.Play.Stop it waits 500 ms on the listener's thread, then
                    // restores the gain from micVolLevel, undoing resets such as the one in close.
                    if (code.equals("NetStream.Play.Stop")) {
                        try {
                            Thread.sleep(500);
                            mic.gain = gains[micVolLevel];
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        // Publishes in "append" mode under the given name.
        stream.publish(publishName, "append");
        if (DEBUG) {
            Log.d("sessionroommodule", "publish " + publishName);
        }
    }

    /**
     * "1" for the coordinator role, "0" for any other role; used in the logout cue point.
     */
    final String getRoleNum() {
        return isMeetingHost() ? "1" : "0";
    }

    private boolean isMeetingHost() {
        return paramsObject.properties.get("role").equals(TutorMeetConstants.ROLE_COORDINATOR);
    }

    private boolean isStudent() {
        return paramsObject.properties.get("role").equals(TutorMeetConstants.ROLE_STUDENT);
    }

    /**
     * Returns the first item with that publish name, or null when none matches.
     */
    private NetStreamItem getNetStreamItem(String name) {
        NetStreamItem item = null;
        for (int i = 0; i < netStreamItems.size(); i++) {
            if (netStreamItems.get(i).publishName.equals(name)) {
                item = netStreamItems.get(i);
                break;
            }
        }
        return item;
    }

    /**
     * With a null view nothing is played and the item comes back with netStream unchanged.
     * Otherwise a new stream plays the user's publish name into both surfaces of the view.
     */
    final NetStreamItem receiveAudioVideo(NetStreamItem item, VideoView videoView) {
        if (DEBUG) {
            Log.d("sessionroommodule", "receiveAudioVideo" + item.publishName);
        }
        if (videoView != null) {
            item.netStream = new RtmpStream(netConnection);
            item.netStream.play(new AVReceiver(videoView.view1, videoView.view2), item.publishName, -1);

            item.netStream.receiveAudio(true);
            item.netStream.receiveVideo(true);
            item.netStream.setOwner(new ClientHandler());
        }
        return item;
    }

    /**
     * Same as receiveAudioVideo except for receiveVideo(false) in place of receiveVideo(true).
     */
    final NetStreamItem receiveAudioOnly(NetStreamItem item, VideoView videoView) {
        if (DEBUG) {
            Log.d("sessionroommodule", "receiveAudioOnly" + item.publishName);
        }
        if (videoView != null) {
            item.netStream = new RtmpStream(netConnection);
            item.netStream.play(new AVReceiver(videoView.view1, videoView.view2), item.publishName, -1);

            item.netStream.receiveAudio(true);
            item.netStream.receiveVideo(false);
            item.netStream.setOwner(new ClientHandler());
        }
        return item;
    }

    /**
     * Sends "12||||" plus the proxy part plus "||". With relay "Y" and a proxy server set, the
     * proxy part is "<proxy location>,<location>", e.g. "12||||A,B||"; otherwise it is empty.
     */
    final void setSystemInfo() {
        if (netConnection != null) {
            String proxyInfo = "";
            if (!TextUtils.isEmpty(connectionParams.proxyServer) && connectionParams.relay.equals("Y")) {
                proxyInfo = connectionParams.proxyServerLocation + "," + connectionParams.location;
            }
            netConnection.call("setSysInfoFromClient", null, new Object[]{userName, "12||||" + proxyInfo + "||"});
        }
    }

    /**
     * Reports the media volume on a 0 to 10 scale with integer division, e.g. 7 of 15 gives 70 /
     * 15 = 4.
     */
    final void setSpeakerVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        boolean isMute = mic != null ? mic.isMute : true;
        ClientHandler.SpeakerData data = clientHandler.new SpeakerData(1, currentVolume * 10 / maxVolume, Boolean.toString(isMute));
        netConnection.call("spkrVolFromClient", null, new Object[]{userName, data});
    }

    /**
     * Routes call audio through a Bluetooth headset when one links and back to normal when it
     * unlinks. The same receiver is registered for both actions, and close unregisters it.
     */
    private void setBluetoothAudio() {
        // A 100-second timer with one-second ticks whose callbacks do nothing; connect starts it
        // and disconnect cancels it.
        countDownTimer = new CountDownTimer(100000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            }
        };

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    if (DEBUG) {
                        Log.d("sessionroommodule", "startBluetoothSco");
                    }
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.startBluetoothSco();
                    new Handler(Looper.getMainLooper()).post(() -> audioManager.setBluetoothScoOn(true));
                    // Starts the picon animation timer together with Bluetooth audio.
                    new piconTimer(ClientHandler.pIconRunnable);
                    countDownTimer.start();
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    if (DEBUG) {
                        Log.d("sessionroommodule", "stopBluetoothSco");
                    }
                    // The animation is stopped only when a mic exists, and the UI part only when
                    // an image view and an activity are known.
                    if (mic != null) {
                        piconTimer.stopCountDownTimer();
                        if (clientHandler.imageView != null && listenerObject.activity != null) {
                            new Handler(listenerObject.activity.getMainLooper()).post(() -> {
                                clientHandler.stopPIconAnimation();
                            });
                        }
                    }
                    countDownTimer.cancel();
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        };

        context.registerReceiver(mBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        context.registerReceiver(mBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));

        // A headset that is already connected when the Connection is built gets Bluetooth audio
        // right away, without waiting for a connect broadcast.
        if (audioManager.isBluetoothA2dpOn()) {
            if (DEBUG) {
                Log.d("sessionroommodule", "startBluetoothSco");
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        }
    }

    /**
     * Lets ConnectThread show or hide video views through the callbacks built in start.
     */
    interface Visibility {
        void setVisibilityGL(View view, boolean visible);

        void universalSetVisibility();
    }

    /**
     * Run by ConnectThread when the host becomes active.
     */
    interface HostActivation {
        void hostActivationSetting();
    }

    /**
     * Run by ConnectThread when the connection is lost.
     */
    interface Disconnect {
        void disconnectSetting();
    }

    /**
     * The hosts of the session room services: customer support console, mobile API and log
     * service ("host" or "host:port").
     */
    public class ApiHostList {
        /**
         * start uses only logHost and consoleHost, and both must be non-empty; mobApiHost is
         * stored but not read here.
         */
        public String consoleHost, mobApiHost, logHost;

        public ApiHostList(String consoleHost, String mobApiHost, String logHost) {
            this.consoleHost = consoleHost;
            this.mobApiHost = mobApiHost;
            this.logHost = logHost;
        }
    }

    /**
     * One user in the room and the stream this client receives from them; users publish under
     * their user name.
     */
    public static class NetStreamItem {
        public String publishName, role, userName;
        public RtmpStream netStream;

        public NetStreamItem(String publishName, String role, String userName) {
            this.publishName = publishName;
            this.role = role;
            this.userName = userName;
        }

        /**
         * Defaults to 5, the unity gain index, while no stream is playing.
         */
        public int getVolumeLevel() {
            return netStream != null ? ((AVReceiver) netStream.getPlayer()).getGainLevel() : 5;
        }

        /**
         * The name before "~", e.g. "amy~12" gives "amy"; a name without "~" comes back whole.
         */
        public String getDisplayName() {
            return userName.split("~")[0];
        }
    }

    /**
     * Posts one session log line, (code, detail), to the log service.
     */
    public class AddSessionLog implements Runnable {
        /**
         * Read as log[0] for the type and log[1] for the message, so at least two values are
         * needed.
         */
        Object[] log;

        public AddSessionLog(Object... log) {
            this.log = log;
        }

        @Override
        public void run() {
            try {
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("addSessionLog", "UTF-8");
                data += "&" + URLEncoder.encode("sessionSn", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(sessionSn), "UTF-8");
                data += "&" + URLEncoder.encode("userSn", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(paramsObject.properties.get("userSn")), "UTF-8");
                data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(log[0]), "UTF-8");
                data += "&" + URLEncoder.encode("msg", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(log[1]), "UTF-8");
                utils.httpPost(TutorMeetConstants.WEB_PROTOCOL + "://" + TutorMeetConstants.LOG_HOST + "/" + TutorMeetConstants.WEB_APP_NAME + "/log.do", data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the room this user's microphone level, 0 while muted.
     */
    class SpeakFromClient implements Runnable {
        int level;

        SpeakFromClient(int level) {
            this.level = level;
        }

        @Override
        public void run() {
            // Sends the user name and level as call arguments.
            netConnection.call("speakFromClient", null, userName, level);
        }
    }
}
