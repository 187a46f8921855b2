/*
 * Reacts to session events for one Connection: it plays cue and clap sounds through MediaPlayer,
 * applies microphone mute, microphone gain and speaker volume, and reports the new values back
 * with netConnection.call. It also updates the status of help messages and parses pipe-separated
 * admin messages, some of which rewrite connection parameters and trigger a relogin. Most handlers
 * queue a session-log entry on connection.executor and then forward the event to an optional
 * listener in connection.listenerObject. The audioPlayer field is shared: playMP3 replaces it and
 * stopSessionMusic releases it, so the 3Min, StartNow and clap cues cut off whatever was playing.
 * Handlers that read connection need the one-argument constructor to have been used.
 */
package com.selmelia.sessionroommodule;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.util.Date;

public class ClientHandler {

	/**
	 * Stays null when the no-argument constructor is used, so any handler that reads connection
	 * requires the one-argument constructor.
	 */
	Connection connection = null;

	/**
	 * audioPlayer holds the current cue from playMP3. audioPlayerEnd is kept apart because
	 * stopSessionMusic touches only audioPlayer, so the end cue is never stopped by a later cue.
	 */
	MediaPlayer audioPlayer;
	MediaPlayer audioPlayerEnd;

	/**
	 * Each flag makes its play method run once for the life of this handler, and nothing in this
	 * class clears them.
	 */
	boolean sessionStart10MinMusicPlayed = false;
	boolean sessionStart3MinMusicPlayed = false;
	boolean sessionStartNowMusicPlayed = false;
	boolean sessionEndMusicPlayed = false;

	Utils utils = new Utils();

	/**
	 * The headset icon and its animation step, run by piconTimer while a Bluetooth headset is on.
	 */
	ImageView imageView;
	static Runnable pIconRunnable;

	void stopPIconAnimation() {
		imageView.clearAnimation();
	}

	public ClientHandler() {

	}

	public ClientHandler(Connection connection) {
		this.connection = connection;
	}

	public void onEcho(long time) {

	}

	/**
	 * Always returns true, whatever the arguments; the only other effect is a debug log.
	 */
	public boolean pingFromSvr(Date date, long ping, long pong) {
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "pingFromSvr");
		return true;
	}

	public void connectionAcceptFromSrvr(String data) {
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "connectionAcceptFromSrvr");
	}

	public void onTimeCodeEvent(Object timeObj) {

	}

	public void onCuePointEvent(Object timeObj) {
	}

	public void checkLiveDetectFromSrvr() {
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "checkLiveDetectFromSrvr");
	}

	public void _RtmpSampleAccess(boolean isSucc, boolean isSound) {
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "_RtmpSampleAccess " + isSucc + " "
					+ isSound);
	}

	public void helpMsgConfirmFromSrvr(String msgId, int msgStatus) {
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "helpMsgConfirmFromSrvr");

		// The lookup assumes msgId is present in helpMessages, because every later get uses this
		// index without a check.
		int msgIndex = ChatMessageHandler.findHelpMsg(msgId);

		// Only the processing and done statuses change the stored message. Any other status leaves
		// it as it was but is still passed on to the listener below.
		if (msgStatus == TutorMeetConstants.HELP_MSG_STATUS_PROCESSING) {
			ChatMessageHandler.helpMessages.get(msgIndex).msgStatus = TutorMeetConstants.HELP_MSG_STATUS_PROCESSING;
		} else if (msgStatus == TutorMeetConstants.HELP_MSG_STATUS_DONE) {

			ChatMessageHandler.helpMessages.get(msgIndex).msgStatus = TutorMeetConstants.HELP_MSG_STATUS_DONE;

		}

		if (connection.listenerObject.custSuptNetConnInterface != null) {
			connection.listenerObject.custSuptNetConnInterface
					.helpMsgConfirmFromSrvr(
							ChatMessageHandler.helpMessages.get(msgIndex).msg,
							msgId, msgStatus);
		}
	}

	public void playSessionStart10MinMusic() {
		if (!sessionStart10MinMusicPlayed) {

			String serverUrl = TutorMeetConstants.WEB_PROTOCOL + "://"
					+ TutorMeetConstants.LOG_HOST
					+ "/tutormeet/assets/sessionStart10Min.mp3";

			playMP3(serverUrl);

			// The flag is set even when playback failed, because playMP3 catches its own errors,
			// so a failed cue is never retried.
			sessionStart10MinMusicPlayed = true;
		}
	}

	public void playSessionStart3MinMusic() {
		if (!sessionStart3MinMusicPlayed) {
			// Stops the previous cue first so that the two sounds do not overlap.
			stopSessionMusic();

			String serverUrl = TutorMeetConstants.WEB_PROTOCOL + "://"
					+ TutorMeetConstants.LOG_HOST
					+ "/tutormeet/assets/sessionStart3Min.mp3";

			playMP3(serverUrl);

			sessionStart3MinMusicPlayed = true;
		}
	}

	public void playSessionStartNowMusic() {
		if (!sessionStartNowMusicPlayed) {
			stopSessionMusic();
			String serverUrl = TutorMeetConstants.WEB_PROTOCOL + "://"
					+ TutorMeetConstants.LOG_HOST
					+ "/tutormeet/assets/sessionStartNow.mp3";

			playMP3(serverUrl);

			sessionStartNowMusicPlayed = true;

			// The start-now cue also switches the connection's video flag on, but only on the
			// first call.
			connection.isVideoOn = true;
		}
	}

	public void playSessionEndMusic() {
		if (!sessionEndMusicPlayed) {
			String serverUrl = TutorMeetConstants.WEB_PROTOCOL
					+ "://"
					+ TutorMeetConstants.LOG_HOST
					+ "/tutormeet/assets/sessionEnd.mp3";

			audioPlayerEnd = new MediaPlayer();
			audioPlayerEnd.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				audioPlayerEnd.setDataSource(serverUrl);
				// MediaPlayer.prepare is synchronous, so the calling thread waits while the remote
				// file is fetched and buffered.
				audioPlayerEnd.prepare();
				audioPlayerEnd.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			sessionEndMusicPlayed = true;

		}
	}

	public void clapHandsFromSrvr(String userName) {
		if (Connection.DEBUG) {
			Log.d("sessionroommodule", "ClientHandler clapHandsFromSrvr");
		}

		// Skips the sound when the clap came from this user, compared with userName in the shared
		// paramsObject; userName must be non-null.
		if (!userName.equals(Connection.paramsObject.properties.get("userName"))) {
			playClapHands();
		}
	}

	public void consultantLostFromSvr(String userName) {
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "consultantLostFromSvr");
		// The nickname is the text before the first "~", for example "abc~12" gives "abc". A name
		// without "~" is used whole.
		String nickName = Connection.consultantUserName.split("~")[0];

		connection.executor.execute(new ChatMessageHandler$sendHelpMsgData(connection.chatMessageHandler, 
				connection.paramsObject,
				TutorMeetConstants.HELP_MSG_CONSULTANT, -1, "顧問" + nickName
						+ "離開教室", false));
	}

	public void sendWaitMsgFromSrvr() {
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "sendWaitMsgFromSrvr");

		// The message is stamped with the current date text and pushed straight to
		// chatMsgChangeListener, which has no null check here and so must be set.
		Utils.ChatMessage chatMsg = utils.new ChatMessage("IT", new Date()
				.toString(), Language.lblWaitConsultant, "");
		connection.listenerObject.chatMsgChangeListener.chatChange(chatMsg);
	}

	public void stopSessionMusic() {
		if (audioPlayer != null) {
			// Releasing the player and clearing the field lets the next call skip it. Exceptions
			// are swallowed so a player in an odd state does not break the caller.
			try {
				audioPlayer.stop();
				audioPlayer.release();
				audioPlayer = null;
			} catch (Exception e) {

			}
		}
	}

	public void playClapHands() {

		String serverUrl = TutorMeetConstants.WEB_PROTOCOL + "://"
				+ TutorMeetConstants.LOG_HOST + "/tutormeet/assets/clap.mp3";

		// Unlike the session cues, clapping has no once-only flag and replays on every call.
		stopSessionMusic();

		playMP3(serverUrl);
	}

	/**
	 * Creates a fresh player into audioPlayer on each call. Setup or network errors are printed
	 * and not rethrown, so callers cannot tell whether the sound played.
	 */
	private void playMP3(String serverUrl) {

		audioPlayer = new MediaPlayer();
		audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			audioPlayer.setDataSource(serverUrl);
			audioPlayer.prepare();
			audioPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void noSpeakFromSrvr(String from) {
		// Marks the mic muted, queues a LOG_MIC_MUTE entry with the requester, then asks the
		// remote-control listener, if set, to mute the speaker. speakFromSrvr is the exact mirror.
		connection.mic.isMute = true;
		connection.executor.execute(connection.new AddSessionLog(
				TutorMeetConstants.LOG_MIC_MUTE, "1 true from " + from));

		if (connection.listenerObject.remoteControlInterface != null) {
			connection.listenerObject.remoteControlInterface
					.muteSpeaker(true);
		}
	}

	public void speakFromSrvr(String from) {
		connection.mic.isMute = false;
		connection.executor.execute(connection.new AddSessionLog(
				TutorMeetConstants.LOG_MIC_MUTE, "1 false from " + from));

		if (connection.listenerObject.remoteControlInterface != null) {
			connection.listenerObject.remoteControlInterface
					.muteSpeaker(false);
		}
	}

	public void setFirstPlaybackUser(boolean isPlayFirst) {
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "setFirstPlaybackUser");
	}

	public void setMicGainFromSrvr(int gain, String requestor) {
		// When there is no mic, nothing is applied or reported and only the debug log runs.
		if (connection.mic != null) {

			connection.executor.execute(connection.new AddSessionLog(
					TutorMeetConstants.LOG_MIC_GAIN, gain + " from "
							+ requestor));
			// Integer division maps the raw gain to a tenth, for example 75 becomes 7. The raw
			// gain is still sent unchanged as the last MicrophoneData field.
			connection.setMicrophoneGain(gain / 10);

			// Lobby sessions report the change with type MUTE, all others with type VOL. Both send
			// the same volume, gain and "0" strings.
			if (connection.isLobbySession) {
				connection.netConnection.call("micVolFromClient", null,
						new Object[] {
								Connection.paramsObject.properties.get("userName"),
								new MicrophoneData(MicrophoneData.MUTE, gain / 10,
										"0", "0", gain) });

			} else {
				connection.netConnection.call("micVolFromClient", null,
						new Object[] {
								Connection.paramsObject.properties.get("userName"),
								new MicrophoneData(MicrophoneData.VOL, gain / 10,
										"0", "0", gain) });
			}
		}

		if (Connection.DEBUG) {
			Log.d("sessionroommodule", "requestor " + requestor
					+ " setMicGainFromSrvr " + gain);
		}
	}

	/**
	 * 
	 * Sets the speaker volume requested by the server and reports it back as
	 * SpeakerData.
	 * 
	 * @param vol
	 *            volume on a scale of 0 to 10
	 * @param fromName
	 *            the name of the requestor
	 */
	public void setSpkrVolFromSrvr(int vol, String fromName) {

		connection.executor.execute(connection.new AddSessionLog(
				TutorMeetConstants.LOG_SPEAKER_VOL, vol + " from " + fromName));

		// With no mic the report says muted.
		boolean isMute = true;
		if (connection.mic != null) {
			isMute = connection.mic.isMute;
		}

		// Multiplying before dividing keeps integer precision, for example a stream maximum of 15
		// and vol 7 give 105 / 10 = 10. vol 10 maps to the maximum and 0 to silence.
		int multiple = (Connection.audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * vol / 10;
		// Flags 0 changes the volume without showing any system volume UI.
		Connection.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				multiple, 0);

		SpeakerData spkData = new SpeakerData(SpeakerData.VOL, vol,
				Boolean.toString(isMute));
		connection.netConnection.call("spkrVolFromClient", null,
				new Object[] { Connection.userName, spkData });

		if (Connection.DEBUG) {
			Log.d("sessionroommodule", "setSpkrVolFromSrvr" + vol);
		}
	}

	public void onAdminMessage(String message) {
		if (connection.listenerObject.remoteControlInterface != null) {
			// The split pattern is escaped because String.split takes a regex, for example
			// "3|me|hi" gives ["3", "me", "hi"]. A message without "|" is passed on whole below.
			String[] arr = message.split("\\|");
			if (arr.length > 1) {
				String type = arr[0];
				// Type 1 passes on the full text, type prefix included. Types other than 1 to 4
				// that have a second field are ignored.
				if (type.equals("1")) {
					connection.listenerObject.remoteControlInterface
							.onAdminMessage(message);
				} else if (type.equals("2")) {
					String server = arr[1];
					String proxyServer = "";
					if (arr.length > 2) {
						proxyServer = arr[2];
					}
					// A proxy means a relayed route, with the server as the internal server.
					// Otherwise the server becomes the direct server with no relay.
					if (!TextUtils.isEmpty(proxyServer)) {
						connection.connectionParams.internalServer = server;
						connection.connectionParams.proxyServer = proxyServer;
						connection.connectionParams.relay = "Y";
					} else {
						connection.connectionParams.serverUrl = server;
						connection.connectionParams.relay = "N";
					}
					if (connection.listenerObject.remoteControlInterface != null) {
						// The logout entry is queued before the relogin request, so it is logged
						// under the old connection settings.
						connection.executor.execute(connection.new AddSessionLog(
								new Object[] { TutorMeetConstants.LOG_LOGOUT,
										"source " + connection.LOG_LOGOUT_SOURCE_REENTERSESSION }));
						connection.listenerObject.remoteControlInterface
								.reLoginFromSvr();
					}
				} else if (type.equals("3")) {
					String sender = arr[1];
					String msg = "";
					if (arr.length > 2) {
						msg = arr[2];
					}
					// Only the text after the sender field reaches the listener, and only when the
					// sender is this connection's user.
					if (sender.equals(connection.userName)) {
						connection.listenerObject.remoteControlInterface
								.onAdminMessage(msg);
					}
				} else if (type.equals("4")) {
					// Type 4 triggers a relogin only when the second field equals this user's
					// serial number.
					if (arr[1].equals(connection.connectionParams.userSn)) {
						connection.executor.execute(connection.new AddSessionLog(
								new Object[] { TutorMeetConstants.LOG_LOGOUT,
										"source " + connection.LOG_LOGOUT_SOURCE_REENTERSESSION }));
						connection.listenerObject.remoteControlInterface
								.reLoginFromSvr();
					}
				}
			} else {
				connection.listenerObject.remoteControlInterface
						.onAdminMessage(message);
			}
		}
	}

	public void reloginFromSrvr(String from) {
		// The reconnect entry is logged even when no listener exists. The relogin variants below
		// differ only in the log text.
		connection.executor.execute(connection.new AddSessionLog(
				new Object[] { TutorMeetConstants.LOG_RECONNECT_SESSION,
						"from " + from }));
		if (connection.listenerObject.remoteControlInterface != null) {
			connection.executor.execute(connection.new AddSessionLog(
					new Object[] { TutorMeetConstants.LOG_LOGOUT,
							"source " + connection.LOG_LOGOUT_SOURCE_REENTERSESSION }));
			connection.listenerObject.remoteControlInterface.reLoginFromSvr();
		}
	}

	public void reloginProtocolFromSrvr(String from, String protocol) {
		connection.executor.execute(connection.new AddSessionLog(
				new Object[] { TutorMeetConstants.LOG_RECONNECT_SESSION,
						"from " + from + " " + protocol }));
		if (connection.listenerObject.remoteControlInterface != null) {
			connection.executor.execute(connection.new AddSessionLog(
					new Object[] { TutorMeetConstants.LOG_LOGOUT,
							"source " + connection.LOG_LOGOUT_SOURCE_REENTERSESSION }));
			connection.listenerObject.remoteControlInterface.reLoginFromSvr();
		}
	}

	public void reloginNoAudioFromSrvr(String from) {
		if (Connection.DEBUG) {
			Log.d("sessionroommodule", "reloginNoAudioFromSrvr");
		}
		connection.executor.execute(connection.new AddSessionLog(
				new Object[] { TutorMeetConstants.LOG_RECONNECT_SESSION,
						"NoAudio from " + from }));
		if (connection.listenerObject.remoteControlInterface != null) {
			connection.executor.execute(connection.new AddSessionLog(
					new Object[] { TutorMeetConstants.LOG_LOGOUT,
							"source " + connection.LOG_LOGOUT_SOURCE_REENTERSESSION }));
			connection.listenerObject.remoteControlInterface.reLoginFromSvr();
		}
	}

	/**
	 * 
	 * Execute exit app immediately.
	 * 
	 * @param type
	 *            reason code sent by the server, only logged
	 */
	public void exitApp(int type) {
		if (connection.listenerObject != null) {
			// Each exit path passes its own code to exitApp: 7 here, 2 for an expired class and 3
			// for an ejected user.
			connection.listenerObject.remoteControlInterface.exitApp(7);
		}
		if (Connection.DEBUG)
			Log.d("sessionroommodule", "ClientHandler " + type);
	}

	/**
	 * 
	 * Exits the app when the server reports the class as expired.
	 * 
	 * @param type
	 *            only 0 exits the app
	 */
	public void classExpired(int type) {
		// Any type other than 0 is ignored.
		if (type == 0) {
			connection.listenerObject.remoteControlInterface.exitApp(2);
		}
	}

	/**
	 * 
	 * Exits the app when this user is the one ejected.
	 * 
	 * @param userName
	 *            the name of the ejected user
	 */
	public void ejectStudentFromSrvr(String userName) {
		// Compares with the static Connection.userName, so only the user whose name matches exits.
		if (userName.equals(Connection.userName)) {
			connection.listenerObject.remoteControlInterface.exitApp(3);
		}
	}

	/**
	 * Value holder sent as the second argument of micVolFromClient. type is one of VOL, MUTE or
	 * BOOST, and vol is the gain divided by 10.
	 */
	public class MicrophoneData {

		public static final int VOL = 0x01;
		public static final int MUTE = 0x02;
		public static final int BOOST = 0x03;

		public int type;
		public int vol;
		public String mute;
		public String boost;
		public int gain;

		public MicrophoneData(int type, int vol, String mute,
				String boost, int gain) {
			this.type = type;
			this.vol = vol;
			this.mute = mute;
			this.boost = boost;
			this.gain = gain;
		}
	}

	/**
	 * Value holder sent with spkrVolFromClient. vol is the 0 to 10 value as received, and mute
	 * carries "true" or "false" as text.
	 */
	public class SpeakerData {

		public static final int VOL = 0x01;
		public static final int MUTE = 0x02;

		public int type;
		public int vol;
		public String mute;

		public SpeakerData(int type, int vol, String mute) {
			this.type = type;
			this.vol = vol;
			this.mute = mute;
		}
	}
}
