package com.selmelia.sessionroommodule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selmelia.focus.ZoomLayout;
import com.selmelia.sessionroommodule.CustomerSupport.CustSuptNetConnInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesInterface;
import com.selmelia.sessionroommodule.StreamPublish.PublishInterface;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;
import com.selmelia.standin.api.ApiServer;
import com.selmelia.standin.rtmp.RtmpStandInServer;
import com.selmelia.standin.rtmp.SessionRoomApps;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * A session room screen for the tests: the stand-in RTMP server with a teacher in the room, and a
 * Connection started as the session room starts it, whose listeners note what reaches them.
 */
public class Room implements RemoteControlInterface, ErrorMsgInterface, ChatListener, PagesInterface, CustSuptNetConnInterface, PublishInterface {
	/**
	 * Equals join's sessionRoomId and sessionSn joined with an underscore, the room id the server
	 * side uses.
	 */
	static final String ROOM = "room1_2026121410";
	static final String USER = "amy~12";
	static final String TEACHER = "anna~501";

	final RtmpStandInServer server;
	final ApiServer api;
	final SessionRoomApps apps;
	/**
	 * Every listener call stored as text; CopyOnWriteArrayList lets await read the list while
	 * callbacks add to it.
	 */
	final List<String> events = new CopyOnWriteArrayList<>();
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The whiteboard view that the connection draws pages into.
	 */
	final ZoomLayout whiteboard = new ZoomLayout(context);
	Connection connection;

	Room() throws IOException {
		server = new RtmpStandInServer(0);
		apps = new SessionRoomApps(server);
		apps.whiteboard(ROOM, 3);
		// The teacher is put into users_so before any client connects, so the joining student
		// finds a teacher already there.
		server.sharedObject("users_so").put(TEACHER, user(TEACHER, TutorMeetConstants.ROLE_COORDINATOR));
		api = ApiServer.start(0, ApiServer.SEED);
	}

	static Map<String, Object> user(String userName, String role) {
		// LinkedHashMap keeps the entries in insertion order: userName, then role.
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("userName", userName);
		user.put("role", role);
		return user;
	}

	/** Starts the connection and waits until the room is joined. */
	Room join() {
		ConnectionParams params = new ConnectionParams();
		params.serverUrl = "127.0.0.1:" + server.getPort();
		params.sessionRoomId = "room1";
		params.sessionSn = "2026121410";
		params.userName = USER;
		params.userSn = "12";
		params.role = TutorMeetConstants.ROLE_STUDENT;
		params.roomType = TutorMeetConstants.ROOM_TYPE_NORMAL;
		ListenerObject listenerObject = new ListenerObject();
		listenerObject.remoteControlInterface = this;
		listenerObject.errorMsgInterface = this;
		listenerObject.chatMsgChangeListener = this;
		listenerObject.pagesInterface = this;
		listenerObject.custSuptNetConnInterface = this;
		listenerObject.publishInterface = this;
		connection = new Connection(params, new VideoView(context, null), context, listenerObject);
		connection.start(whiteboard, connection.new ApiHostList("127.0.0.1:" + server.getPort(), api.hostPort(), api.hostPort()));
		// The room counts as joined once loading has finished and the connection reports one user.
		await(() -> events.contains("isLoadingFinish true") && connection.getUserNumbers() == 1);
		return this;
	}

	void await(BooleanSupplier condition) {
		await(condition, events);
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	public static void await(BooleanSupplier condition, List<String> events) {
		// 500 rounds of 20 ms cap the wait at about 10 s; each round runs whatever has been posted
		// to the main looper before the condition is checked again.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt fails the test rather than being swallowed.
				throw new AssertionError(e);
			}
		}
		// On timeout, the failure message lists every event seen so far, showing how far the room
		// got.
		assertTrue("waited for " + events, condition.getAsBoolean());
	}

	void close() throws IOException {
		// The connection closes first, while the servers are still up to receive its logout.
		connection.close(connection.LOG_LOGOUT_SOURCE_BACKBUTTON);
		server.close();
		api.stop();
		// Settling runs after the servers are stopped, because it needs only the local page
		// executor and the looper.
		settle(connection);
	}

	/**
	 * After a room has closed, runs the page drawing it posted to the main looper, as the main
	 * thread of a device would: Robolectric drops it when the test ends, which leaves the static
	 * WhiteboardHandler.isUpdateFinish false, and every later room of the JVM never gets its pages.
	 */
	public static void settle(Connection connection) {
		if (connection.pagesSharedObjectListener != null) {
			AtomicBoolean drained = new AtomicBoolean();
			// A marker task on the page executor; settling is done once the marker has run and
			// isUpdateFinish is true, with await's looper idling running the drawing in the
			// meantime.
			connection.pagesSharedObjectListener.executor.execute(() -> drained.set(true));
			await(() -> drained.get() && WhiteboardHandler.isUpdateFinish, new ArrayList<>());
		}
	}

	private void note(Object... what) {
		StringBuilder text = new StringBuilder();
		for (Object part : what) {
			// Parts are joined with single spaces, so note("exitApp", 2) gives "exitApp 2", the
			// form tests look for.
			text.append(text.length() > 0 ? " " : "").append(part);
		}
		events.add(text.toString());
	}

	@Override public void isLockMic(boolean isLock) { note("isLockMic", isLock); }
	@Override public void NotifyMsg(int msgCode) { note("NotifyMsg", msgCode); }
	@Override public void NotifyActiveRemoteControl() { note("NotifyActiveRemoteControl"); }
	@Override public void isLoadingFinish(boolean isFinish) { note("isLoadingFinish", isFinish); }
	@Override public void updateConsultantName(String name) { note("updateConsultantName", name); }
	@Override public void muteSpeaker(boolean isOn) { note("muteSpeaker", isOn); }
	@Override public void onAdminMessage(String message) { note("onAdminMessage", message); }
	@Override public void reLoginFromSvr() { note("reLoginFromSvr"); }
	@Override public void exitApp(int reason) { note("exitApp", reason); }
	@Override public void permissionToChat(boolean isOn) { note("permissionToChat", isOn); }
	@Override public void videoOnOff(boolean isOn) { note("videoOnOff", isOn); }
	@Override public void onCameraControlRequest(boolean isLocalUser, boolean isAccept) { note("onCameraControlRequest", isLocalUser, isAccept); }
	@Override public void onCameraControlRequest(boolean isAccept) { note("onCameraControlRequest", isAccept); }
	@Override public void onUserVideoStateChanged(String userName, boolean isOn) { note("onUserVideoStateChanged", userName, isOn); }
	@Override public void whiteboardEvent(int pageNo) { note("whiteboardEvent", pageNo); }
	@Override public void isWhiteboardToolboxEnable(boolean isEnable) { note("isWhiteboardToolboxEnable", isEnable); }
	@Override public void errorCode(int errorCode) { note("errorCode", errorCode); }
	@Override public void chatChange(Utils.ChatMessage msg) { note("chat", msg.name, msg.msg); }
	@Override public void chatChangeFromIT(Utils.ChatMessage msg) { note("chatFromIT", msg.name, msg.msg); }
	@Override public void chatHistory(ArrayList<Utils.ChatMessage> msgs) { note("chatHistory", msgs.size()); }
	@Override public void pageNumberChange(int pageNo) { note("pageNumberChange", pageNo); }
	@Override public void updateTotalPageNumber(int number) { note("updateTotalPageNumber", number); }
	@Override public void helpMsgConfirmFromSrvr(String msg, String msgId, int msgStatus) { note("helpMsgConfirmFromSrvr", msg, msgId, msgStatus); }
	@Override public void onNetStatus(String code) { note("custSupt", code); }
	/**
	 * Notes only that a level arrived, not its value.
	 */
	@Override public void audioVoice(int volume) { note("audioVoice"); }
	/**
	 * Talk times are not recorded.
	 */
	@Override public void getTalkTimeMap(HashMap<String, Integer> map) { }
}
