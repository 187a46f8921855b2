/*
 * Opens SessionRoomActivity through its static start methods and drives it against an
 * RtmpStandInServer and an ApiServer, both started on free ports for each test. Each test opens
 * the room, waits with loaded until joining is done, then acts on views or invokes calls on the
 * connected StandInClient and checks, with sent, the calls the client makes back. The server
 * queues each client call by name, and sent takes them one at a time. So a test that wants the
 * next call to come from its own action first drains the calls that joining already made. tearDown
 * destroys the activity before closing the servers.
 */
package com.selmelia.sessionroomlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selmelia.focus.ZoomLayout;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.ConnectionParams;
import com.selmelia.sessionroommodule.Room;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.sessionroommodule.Utils;
import com.selmelia.standin.api.ApiServer;
import com.selmelia.standin.api.Recordings;
import com.selmelia.standin.rtmp.RtmpStandInServer;
import com.selmelia.standin.rtmp.SessionRoomApps;
import com.selmelia.standin.rtmp.StandInClient;
import com.selmelia.standin.rtmp.StandInSharedObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The session room screen, started as startSessionActivity / startPlayBackActivity start it,
 * against the stand-in RTMP and API servers.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRoomActivityTest {
    /**
     * sessionRoomId and sessionSn joined by an underscore: the name the room connects under, as
     * the app tutormeet/ROOM.
     */
    private static final String ROOM = "room1_2026121410";
    /**
     * A name, then ~, then the user sn, the form that the users_so entries and chat messages use;
     * the sn matches the userSn 12 that params sets.
     */
    private static final String USER = "amy~12";
    private static final String TEACHER = "anna~501";

    private RtmpStandInServer server;
    private SessionRoomApps apps;
    private ApiServer api;
    private ActivityController<SessionRoomActivity> controller;
    private SessionRoomActivity activity;

    @Before
    public void setUp() throws Exception {
        // a silent microphone, read in real time (16 ms a frame)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    // An interrupt ends the read with 0 bytes.
                    return 0;
                }
                return size;
            }
        });
        // Port 0 lets the server pick a free port, which is read later through getPort.
        server = new RtmpStandInServer(0);
        apps = new SessionRoomApps(server);
        // The whiteboard of ROOM gets 3 pages, which the page counter later shows.
        apps.whiteboard(ROOM, 3);
        Map<String, Object> teacher = new LinkedHashMap<>();
        teacher.put("userName", TEACHER);
        teacher.put("role", TutorMeetConstants.ROLE_COORDINATOR);
        // Putting the teacher into users_so under TEACHER, with the coordinator role, makes the
        // room see a teacher present when it joins.
        server.sharedObject("users_so").put(TEACHER, teacher);
        api = ApiServer.start(0, ApiServer.SEED);
    }

    @After
    public void tearDown() throws Exception {
        // The connection is read before destroy, since the activity may clear it while being
        // destroyed.
        Connection connection = activity != null ? activity.connection : null;
        if (controller != null) {
            // controller is null when a test has already destroyed the activity itself.
            controller.pause().stop().destroy();
        }
        server.close();
        api.stop();
        if (connection != null) {
            // Runs only after both servers are closed.
            Room.settle(connection);
        }
    }

    private ConnectionParams params(String sessionSn) {
        ConnectionParams params = new ConnectionParams();
        params.serverUrl = "127.0.0.1:" + server.getPort();
        params.sessionRoomId = "room1";
        params.sessionSn = sessionSn;
        params.userName = USER;
        params.userSn = "12";
        params.cname = "amy";
        // Student role in a normal room, the case that every live test here covers.
        params.role = TutorMeetConstants.ROLE_STUDENT;
        params.roomType = TutorMeetConstants.ROOM_TYPE_NORMAL;
        params.materialSn = "3001";
        return params;
    }

    /** Opens the live room from another screen and waits until it has loaded. */
    private SessionRoomActivity open() {
        // A plain caller activity, so the intent used is the one startSessionActivity builds
        // itself.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SessionRoomActivity.startSessionActivity(caller, params("2026121410"), "Anna", false,
                "127.0.0.1:" + server.getPort(), api.hostPort(), api.hostPort());
        return start(shadowOf(caller).getNextStartedActivity());
    }

    private SessionRoomActivity start(Intent intent) {
        // setup runs create, start and resume, and the room begins connecting from there.
        controller = Robolectric.buildActivity(SessionRoomActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    private void await(BooleanSupplier condition) {
        // 500 rounds of 20 ms looper time plus 20 ms real sleep give the 10 s bound; the sleep
        // lets the socket threads deliver.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next call of that name that the client makes, once the screen has made it. */
    private RtmpStandInServer.Command sent(String name) throws InterruptedException {
        await(() -> server.pending().contains(name));
        // server.await takes the call off the queue, so calling sent twice with one name returns
        // two successive calls.
        return server.await(name);
    }

    /** Waits until the room has loaded and its joining (up to the microphone's publish) is done. */
    private void loaded() throws InterruptedException {
        // The progress view hides once the connection is up, but the microphone publish comes
        // later, so loaded waits for that call too.
        await(() -> activity.connection != null && !activity.isProgressShowing());
        sent("publish");
    }

    private String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Dialog dialog() {
        // Runs pending main-looper work first, so a dialog that was just posted is shown before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the newest dialog, or null while none shows one. */
    private String dialogText() {
        Dialog dialog = dialog();
        // A dialog without msgTextView, or one that is no longer showing, counts as no message.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.msgTextView) != null
                ? text(dialog.getWindow().getDecorView(), R.id.msgTextView) : null;
    }

    private View click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The list of the toolbar's newest popup. */
    private ListView popupList() {
        ViewGroup tips = (ViewGroup) activity.findViewById(R.id.activity_main_tooltipRelativeLayout);
        // Each popup is added as the last child of the tooltip layout, so the newest one is at the
        // end.
        return (ListView) tips.getChildAt(tips.getChildCount() - 1).findViewById(R.id.popupListView);
    }

    private static Map<String, Object> message(String receiver, String sender, String msg) {
        // The LinkedHashMap keeps receiver, sender and msg in that order when the server sends the
        // message.
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("receiver", receiver);
        message.put("sender", sender);
        message.put("msg", msg);
        return message;
    }

    @Test
    public void roomOpensWithTheTeacherPagesAndWhiteboard() throws Exception {
        open();
        loaded();
        // The first client connected to the app named after ROOM.
        assertEquals("tutormeet/" + ROOM, server.clients().get(0).app);
        // The name comes from the startSessionActivity argument, not from the server.
        assertEquals("Anna", text(R.id.consultantName));
        await(() -> text(R.id.allPageTextView).equals("3") && text(R.id.nowPageTextView).equals("1"));

        ZoomLayout whiteboard = (ZoomLayout) ((ViewGroup) activity.findViewById(R.id.materialLayout)).getChildAt(0);
        // Page 0 of the whiteboard lives in the shared object wb.ROOM.p0.
        StandInSharedObject page = server.sharedObject("wb." + ROOM + ".p0");
        Object[] rectangle = {"1", "2", "1.0", 100, "1.1", 80, "1.3", 200, "1.4", 120, "1.5", 3, "1.6", 0, "1.7", 16711680};
        // Keys and values alternate in the array; the room draws a child with id "1" once they are
        // put.
        for (int i = 0; i < rectangle.length; i += 2) {
            page.put((String) rectangle[i], rectangle[i + 1]);
        }
        await(() -> whiteboard.drawArea.hasChildById("1"));

        // The forward button moves the page counter from 1 to 2.
        click(R.id.fowardButton);
        await(() -> text(R.id.nowPageTextView).equals("2"));
    }

    @Test
    public void refusedConnectShowsTheErrorAndItsButtonLeaves() {
        // Throwing Refused from the connect handler makes the server refuse the connection with
        // that message.
        server.handle("connect", (client, args) -> {
            throw new RtmpStandInServer.Refused("room closed");
        });
        open();
        await(() -> activity.getString(R.string.exception_finish).equals(dialogText()));
        // The dialog's positive button closes the room screen.
        dialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatIsSentShownAndReceivedAndItChatToo() throws Exception {
        open();
        loaded();
        ((EditText) activity.findViewById(R.id.chatEditText)).setText("Hello");
        click(R.id.submitButton);
        ListView chat = (ListView) activity.findViewById(R.id.chatListView);
        // The sent line shows in the list at once, and the edit box is cleared.
        assertEquals("Hello", ((Utils.ChatMessage) chat.getAdapter().getItem(0)).msg);
        assertEquals("", text(R.id.chatEditText));
        // The client call's first argument may arrive as an AMF ClassObject, so properties unwraps
        // it to its map before receiver is read.
        assertEquals(TutorMeetConstants.EVERYONE, ((Map<?, ?>) properties(sent("msgFromClient").args[0])).get("receiver"));

        // The server message wraps a header and the text, and only the h3 text is shown in the
        // list.
        server.sharedObject("users_so").send("msgFromSrvr", message(TutorMeetConstants.EVERYONE, TEACHER, "<h1>anna 10:00:00</h1><h3>Hi</h3>"));
        await(() -> chat.getAdapter().getCount() == 2 && ((Utils.ChatMessage) chat.getAdapter().getItem(1)).msg.equals("Hi"));

        // The IT chat panel has its own edit box, button and list under the same ids, so lookups
        // go through itChatView.
        View itChat = activity.findViewById(R.id.itChatView);
        ((EditText) itChat.findViewById(R.id.chatEditText)).setText("No sound");
        itChat.findViewById(R.id.submitButton).performClick();
        assertEquals(TutorMeetConstants.IT, ((Map<?, ?>) properties(sent("msgFromClient").args[0])).get("receiver"));
        // Addressed to USER from an IT sender, the reply lands in the IT list after the student's
        // own line.
        server.sharedObject("users_so").send("msgFromSrvr", message(USER, "it~7", "<h1>IT 10:00:01</h1><h3>Check the volume</h3>"));
        ListView itList = (ListView) itChat.findViewById(R.id.chatListView);
        await(() -> itList.getAdapter().getCount() == 2 && ((Utils.ChatMessage) itList.getAdapter().getItem(1)).msg.equals("Check the volume"));
        assertEquals("No sound", ((Utils.ChatMessage) itList.getAdapter().getItem(0)).msg);
    }

    private static Object properties(Object value) {
        // Values that are not a ClassObject come back unchanged.
        return value instanceof com.stream.client.amf.ClassObject ? ((com.stream.client.amf.ClassObject) value).properties : value;
    }

    @Test
    public void micSpeakerCameraAndZoomControlsActOnTheRoom() throws Exception {
        AtomicInteger played = new AtomicInteger();
        // Counts the bytes written to any AudioTrack, the sign that received audio is playing.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        open();
        loaded();
        ImageButton mic = (ImageButton) activity.findViewById(R.id.micMuteButton);
        // The mic icon starts at level 1 and shows level 0 once the student may speak.
        assertEquals(1, mic.getDrawable().getLevel());
        // speakFromSrvr for the teacher lets the student speak, and the client answers with
        // speakFromClient.
        server.clients().get(0).invoke("speakFromSrvr", TEACHER);
        // the mute of the mic lock (level 0) may come first: it was queued before the unmute
        Object level;
        do {
            level = sent("speakFromClient").args[1];
        } while (level.equals(0));
        assertEquals(5, level);
        assertEquals(0, mic.getDrawable().getLevel());

        click(R.id.volumsetteing);
        ListView volumes = popupList();
        // Row 0 of the volume popup is the microphone gain; row 1 is the speaker.
        SeekBar micGain = (SeekBar) volumes.getAdapter().getView(0, null, volumes).findViewById(R.id.volumeSeekBar);
        assertTrue(micGain.isEnabled());
        micGain.setProgress(0);
        // setProgress alone doesn't reach onStopTrackingTouch, where the change is acted on, so
        // the listener is called by hand.
        shadowOf(micGain).getOnSeekBarChangeListener().onStopTrackingTouch(micGain);
        // Gain 0 mutes: the client reports level 0 and vol 0, and the icon goes back to level 1.
        assertEquals(0, sent("speakFromClient").args[1]);
        assertEquals(0, ((Map<?, ?>) properties(sent("micVolFromClient").args[1])).get("vol"));
        assertEquals(1, mic.getDrawable().getLevel());

        // Waits for played audio so that a stream item exists when the speaker volume is set.
        await(() -> played.get() > 0);
        SeekBar speaker = (SeekBar) volumes.getAdapter().getView(1, null, volumes).findViewById(R.id.volumeSeekBar);
        speaker.setProgress(3);
        shadowOf(speaker).getOnSeekBarChangeListener().onStopTrackingTouch(speaker);
        // The speaker volume goes to the first received stream.
        assertEquals(3, activity.connection.getNetStreamItems().get(0).getVolumeLevel());

        // Drains the receiveVideo calls made during joining, so the next one comes from the camera
        // button.
        while (server.pending().contains("receiveVideo")) {
            server.await("receiveVideo");
        }
        ImageButton camera = (ImageButton) click(R.id.cameraButton);
        assertEquals(false, sent("receiveVideo").args[0]);
        // Turning video off hides the consultant video and sets the icon to level 1; turning it
        // back on restores a nonzero layout height.
        await(() -> camera.getDrawable().getLevel() == 1 && activity.findViewById(R.id.consultantVideoView).getVisibility() == View.GONE);
        click(R.id.cameraButton);
        assertEquals(true, sent("receiveVideo").args[0]);
        await(() -> camera.getDrawable().getLevel() == 0 && activity.findViewById(R.id.consultantLayout).getLayoutParams().height > 0);

        ImageButton zoom = (ImageButton) click(R.id.zoomButton);
        // Zoom collapses leftGroup to width 0.
        await(() -> zoom.getDrawable().getLevel() == 1 && activity.findViewById(R.id.leftGroup).getLayoutParams().width == 0);
    }

    @Test
    public void serverNoticesReloginAndEjectShowWhatTheyMean() throws Exception {
        open();
        loaded();
        StandInClient client = server.clients().get(0);
        // The wait notice appears as a chat line with the lblWaitConsultant text.
        client.invoke("sendWaitMsgFromSrvr");
        ListView chat = (ListView) activity.findViewById(R.id.chatListView);
        await(() -> chat.getAdapter().getCount() == 1);
        assertEquals(activity.getString(R.string.lblWaitConsultant), ((Utils.ChatMessage) chat.getAdapter().getItem(0)).msg);

        // The admin message is addressed to USER, and its third field is what the dialog shows.
        client.invoke("onAdminMessage", "3|" + USER + "|Please check your microphone");
        await(() -> "Please check your microphone".equals(dialogText()));

        // Takes the joining's connect off the queue, so the next sent("connect") is the relogin's.
        sent("connect");
        client.invoke("reloginFromSrvr", TEACHER);
        sent("connect");
        // After the relogin, the room joins and publishes again.
        loaded();

        // The newest client is the connection made by the relogin, and the eject is sent to it.
        server.clients().get(server.clients().size() - 1).invoke("ejectStudentFromSrvr", USER);
        // Ejection drops the connection and shows exception_finish.
        await(() -> activity.connection == null && activity.getString(R.string.exception_finish).equals(dialogText()));
        dialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingWhileAReloginWaitsDoesNotCrash() throws Exception {
        open();
        loaded();
        server.clients().get(0).invoke("reloginFromSrvr", TEACHER);
        // The relogin shows the progress view while it waits, and the activity is destroyed in
        // that state.
        await(activity::isProgressShowing);
        controller.pause().stop().destroy();
        // Cleared so that tearDown doesn't destroy the activity a second time.
        controller = null;
        // Five seconds of looper time run any delayed work left from the relogin after destroy;
        // the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void classExpiredEndsTheSession() throws Exception {
        open();
        loaded();
        // classExpired drops the connection and shows exception_session_end.
        server.clients().get(0).invoke("classExpired", 0);
        await(() -> activity.connection == null && activity.getString(R.string.exception_session_end).equals(dialogText()));
    }

    @Test
    public void playbackPlaysPausesSeeksAndTimes() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Recordings.sessionSn gives a session that the ApiServer has a recording for.
        SessionRoomActivity.startPlayBackActivity(caller, params(Recordings.sessionSn(api)), "10:30", "Anna",
                "127.0.0.1:" + server.getPort(), api.hostPort(), api.hostPort());
        start(shadowOf(caller).getNextStartedActivity());
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.playbackSeekBar);
        // Playback has loaded when the progress view is gone, the seek bar is enabled with a
        // length, and audio has played.
        await(() -> !activity.isProgressShowing() && seekBar.isEnabled() && seekBar.getMax() > 0 && played.get() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playBackControl).getVisibility());
        // The time text shows the full length, secToTime of the seek bar's max.
        assertEquals(activity.secToTime(seekBar.getMax()), text(R.id.timeTextView));

        // Drains the pause calls made during loading, as with receiveVideo above.
        while (server.pending().contains("pause")) {
            server.await("pause");
        }
        Button play = (Button) activity.findViewById(R.id.playOrPauseButton);
        play.performClick();
        assertEquals(activity.getString(R.string.play), play.getText().toString());
        // Paused playback shows the play label and disables seeking.
        assertFalse(seekBar.isEnabled());
        // the button's pause, after the loading's own resume (pause false), which may still be arriving
        while (!Boolean.TRUE.equals(sent("pause").args[0])) {
        }
        play.performClick();
        // Clicking again resumes, sending pause false.
        assertEquals(false, sent("pause").args[0]);

        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calling start and stop tracking by hand, as a drag would, makes the listener send seek.
        seek.onStartTrackingTouch(seekBar);
        seekBar.setProgress(10);
        seek.onStopTrackingTouch(seekBar);
        sent("seek");
        // Progress counts seconds, so progress 10 shows as 00:00:10.
        assertEquals("00:00:10", text(R.id.initialTextView));
    }
}
