/*
 * Drives entry to a room or a recording as a chain of API requests. Each request names this object
 * as its listener, and onTaskSuccess starts the next step from the task id, keeping in fields the
 * results later steps need. The live chain needs entryResult from task 11 and roomConfig from task
 * 41 before the login answer (12) can become connection parameters. Playback uses recordSession or
 * freeVideo to tell a session recording from a free video.
 */
package com.selmelia.tutormobile_android;

import android.util.Log;

import com.k.a.ApiResult;
import com.j.b.PreferenceStore;
import com.k.b.TaskListener;
import com.obleno.ObleNo;
import com.obleno.common.AppConfig;
import com.obleno.common.data.AccountInfo;
import com.obleno.common.data.ClassEntryInfo;
import com.obleno.common.data.ClassEntryResult;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.VideoInfo;
import com.obleno.common.data.VideoRecordInfo;
import com.obleno.common.data.ViewVideoData;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.tutormobile_android.base.BaseAppCompatActivity;
import com.selmelia.tutormobile_android.sessionroom.TutorConnectionUtils;
import com.selmelia.tutormobile_android.sessionroom.TutorSessionRoomActivity;
import com.vipabc.vipmobile.R;

/**
 * Takes the user into the session room.
 * Live class or demo room: enter check (task 11) -> classroom config (41) -> classroom login (12)
 * -> attendance (42) -> TutorSessionRoomActivity with the connection parameters of the login.
 * Recording: recording address (30) -> recording details (35) -> playback; a free video goes
 * straight to the details (35).
 */
public class SessionRoomControl implements TaskListener {
    private final String TAG = "SessionRoomControl";
    private final BaseAppCompatActivity activity;
    private final ObleNo api;
    /**
     * Chooses the refusal message when task 11 denies entry. It is always false for the demo room.
     */
    private boolean notExpired;
    /**
     * Set by task 11 and read by tasks 12 and 42 and the live start. An entry started before the
     * previous one finishes overwrites it.
     */
    private ClassEntryResult entryResult;
    /**
     * The room config from task 41, whose WEB_AUTH_HOST toConnectionParams reads.
     */
    private com.obleno.common.data.AppConfig roomConfig;
    private ConnectionParams connectionParams;
    /**
     * A playback sets exactly one of recordSession and freeVideo, and startPlayback tests
     * recordSession != null to choose between them.
     */
    private ClassSessionInfo recordSession;
    private VideoInfo freeVideo;

    public SessionRoomControl(BaseAppCompatActivity activity) {
        this.activity = activity;
        api = ObleNo.getInstance(activity);
    }

    /**
     * Enters the demo room (the demo tab).
     */
    public void enterDemoRoom() {
        AccountInfo userInfo = AppConfig.getInstance(activity).getUserInfo();
        notExpired = false;
        activity.showProgress();
        // The enter request reads the demo flag from the user info while it is built.
        userInfo.isDemo = true;
        api.enterSession(this, "");
        // Reset right after the call, so later requests are not marked as demo.
        userInfo.isDemo = false;
    }

    /**
     * Enters the live room of a session; notExpired says the session has not started yet, which
     * picks the message when the room is not open.
     */
    public void enterRoom(String sessionSn, int sessionType, boolean notExpired) {
        // sessionType is only logged; the entry requests do not use it.
        Log.d(TAG, "enter session " + sessionSn + " type " + sessionType);
        this.notExpired = notExpired;
        activity.showProgress();
        api.enterSession(this, sessionSn);
    }

    /**
     * Plays the recording of a session; isBefore says the session has not ended yet, so there is
     * nothing to play.
     */
    public void openSessionRecord(ClassSessionInfo session, boolean isBefore) {
        // A recording that has not been generated gets the same not-started message as a session
        // that has not ended.
        if (isBefore || !session.isFileGenerated()) {
            activity.dismissProgress();
            activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.reminder),
                    activity.getString(R.string.sessionNotStartMessage), activity.getString(R.string.iknown));
            return;
        }
        recordSession = session;
        // Cleared so that startPlayback takes the recording branch.
        freeVideo = null;
        activity.showProgress();
        api.viewVideo(this, session.getSessionSn(), session.getMaterialSn(), session.getFileSn(), session.getVideoBrand());
    }

    /**
     * Plays a free video.
     */
    public void playFreeVideo(VideoInfo video) {
        // Cleared so that startPlayback takes the free video branch.
        recordSession = null;
        freeVideo = video;
        activity.showProgress();
        api.fetchVideoDetail(this, video.getFilename());
    }

    @Override
    public void onTaskSuccess(int taskId, Object result, ApiResult apiResult) {
        // Each case starts the next request with this listener, so every step arrives as a
        // separate callback. Unknown task ids are ignored.
        switch (taskId) {
            case 11:
                entryResult = (ClassEntryResult) result;
                // A refused entry ends the chain: progress is hidden, and notExpired picks
                // sessionNotStartMessage over waitForEnterSession.
                if (entryResult == null || !entryResult.canEnter || entryResult.classInfo == null) {
                    activity.dismissProgress();
                    activity.showAlertDialog(R.drawable.learning_icon_tips, activity.getString(R.string.reminder),
                            activity.getString(notExpired ? R.string.sessionNotStartMessage : R.string.waitForEnterSession),
                            activity.getString(R.string.iknown));
                } else {
                    api.fetchConfig(this);
                }
                break;
            case 41:
                roomConfig = (com.obleno.common.data.AppConfig) result;
                // The login needs both the entry result from task 11 and the config just stored.
                api.tutorMeetLogin(this, entryResult, roomConfig);
                break;
            case 12:
                // The parameters are built before the attendance request, so startLiveSession has
                // them whether task 42 succeeds or fails.
                connectionParams = toConnectionParams((ClassEntryInfo) result);
                api.customerAttend(this, entryResult.classInfo.sessionSn);
                break;
            case 42:
                startLiveSession();
                break;
            case 30:
                // Task 30 only supplies the file name; the details from task 35 carry the server
                // and video name.
                api.fetchVideoDetail(this, ((ViewVideoData) result).getFileName());
                break;
            case 35:
                startPlayback((VideoRecordInfo) result);
                break;
        }
    }

    @Override
    public void onTaskFailed(int taskId, ApiResult apiResult) {
        // The attendance record does not keep the user out of the room.
        if (taskId == 42) {
            startLiveSession();
        } else {
            // Any other failure stops the chain here and hands the result to the activity. The
            // progress indicator is not dismissed in this method.
            activity.setEventTarget(apiResult);
        }
    }

    private void startLiveSession() {
        activity.dismissProgress();
        // The consultant name and demo flag come from the entry check. The console host comes from
        // the login's server or the brand settings.
        TutorSessionRoomActivity.startLiveSession(activity, connectionParams, entryResult.classInfo.consultantName,
                entryResult.classInfo.isDemoRoom(), getConsoleHost(connectionParams.serverUrl), getMobapiHost(), getLogHost());
    }

    private void startPlayback(VideoRecordInfo record) {
        activity.dismissProgress();
        ConnectionParams params = new ConnectionParams();
        params.serverUrl = record.serverIP;
        // For a free video, the video name is used as the session number, the material number is
        // empty, the start time is null and the consultant name comes from freeVideo.
        params.sessionSn = recordSession != null ? recordSession.getSessionSn() : record.videoName;
        params.sessionRoomId = record.videoName;
        params.compStatus = record.compStatus;
        params.randStr = record.randStr;
        params.materialSn = recordSession != null ? recordSession.getMaterialSn() : "";
        // Playback always joins as a student.
        params.setAsStudent();
        TutorSessionRoomActivity.startPlayback(activity, params,
                recordSession != null ? recordSession.getClassStartTime() : null,
                recordSession != null ? recordSession.getConsultantName() : freeVideo.getConsultName(),
                getConsoleHost(record.serverIP), getMobapiHost(), getLogHost());
    }

    /**
     * The session servers of the user's brand (test servers on stage); with the server-host setting,
     * the media server that the room login or the recording names.
     */
    private String getConsoleHost(String mediaServer) {
        AppConfig config = AppConfig.getInstance(activity);
        // The brand id must be numeric text, or parseInt throws. This host is computed even when
        // the server-host setting makes the method return mediaServer.
        String host = TutorConnectionUtils.getServerIp(Integer.parseInt(config.getBrandId()), config.isStage());
        return PreferenceStore.withServerHost(activity, "").length() > 0 ? mediaServer : host;
    }

    /**
     * The API base URL's host; with the server-host setting, its host and port.
     */
    private String getMobapiHost() {
        return PreferenceStore.withServerHost(activity, TutorConnectionUtils.getMobapiHost(activity));
    }

    private String getLogHost() {
        AppConfig config = AppConfig.getInstance(activity);
        // The same numeric brand id rule applies, and the API host passes through the server-host
        // setting.
        return PreferenceStore.withServerHost(activity,
                TutorConnectionUtils.getApiHost(Integer.parseInt(config.getBrandId()), config.isStage()));
    }

    /**
     * The room login answer as connection parameters; numbers and flags come as text.
     */
    private ConnectionParams toConnectionParams(ClassEntryInfo info) {
        ConnectionParams params = new ConnectionParams();
        params.sessionSn = info.sessionSn;
        params.sessionRoomId = info.sessionRoomId;
        // The user number is taken from the entry check's clienSn, not from the login answer.
        params.userSn = entryResult.classInfo.clienSn;
        params.userName = info.ename;
        params.cname = info.cname;
        params.firstName = info.firstName;
        params.role = info.role;
        params.rating = info.rating;
        params.recordStatus = info.recordStatus;
        params.compStatus = info.compStatus;
        params.randStr = info.randStr;
        // toInt turns missing or malformed text into 0, so these fields are never left unset.
        params.closeType = toInt(info.closeType);
        params.commProcMode = toInt(info.commProcMode);
        params.roomType = toInt(info.roomType);
        params.serverToClientBandwidth = toInt(info.serverToClientBandwidth);
        params.clientToServerBandwidth = toInt(info.clientToServerBandwidth);
        params.lobbySession = toBoolean(info.lobbySession);
        params.liveDelay = toBoolean(info.liveDelay);
        params.serverUrl = info.server;
        params.relay = info.relay;
        params.vpn = info.vpn;
        params.internalServer = info.internalServer;
        params.proxyServer = info.proxyServer;
        params.proxyServerLocation = info.proxyServerLocation;
        params.location = info.location;
        // This requires roomConfig from task 41, so the method can only run after that step.
        params.webHostName = roomConfig.WEB_AUTH_HOST;
        params.materialSn = entryResult.classInfo.materialSn;
        params.classType = entryResult.classInfo.classType;
        // The literal matches TutorMeetConstants.ROLE_COHOST. Every other role, coordinator
        // included, joins as a student.
        if ("cohost".equals(info.role)) {
            params.setAsCohost();
        } else {
            params.setAsStudent();
        }
        return params;
    }

    /**
     * "12" gives 12, while null, "" or "1.5" give 0, because parseInt throws NumberFormatException
     * for each of them.
     */
    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean toBoolean(String value) {
        // Returns true for "1", "Y" and "true" in any letter case. "y", "0", "" and null give
        // false, since equals is called on the literal.
        return "1".equals(value) || "true".equalsIgnoreCase(value) || "Y".equals(value);
    }
}
