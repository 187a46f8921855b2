/*
 * Follows the app from its screens into the session room. The API server answers the room logins
 * and video details, and a local RTMP server takes the room's connection. Before each test a
 * silent microphone and an audio-playback counter are installed, and the RTMP server is started on
 * port 0 with its address published through the standin.rtmp property. After each test the room is
 * destroyed, the property cleared and the server closed. Tests reach a room from the demo tab, a
 * booked session's page, the schedule's recordings or the free-session videos. They check what the
 * RTMP side saw, such as the connected app name, shared objects and pending calls, along with the
 * room's own views.
 */
package com.selmelia.tutormobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obleno.common.data.ServerTimeInfo;
import com.selmelia.sessionroommodule.ChatMessageHandler;
import com.selmelia.sessionroommodule.TutorMeetConstants;
import com.selmelia.sessionroommodule.Utils;
import com.selmelia.standin.api.LogActions;
import com.selmelia.standin.rtmp.RtmpStandInServer;
import com.selmelia.standin.rtmp.SessionRoomApps;
import com.selmelia.tutormobile_android.sessionroom.TutorSessionRoomActivity;
import com.stream.client.amf.ClassObject;
import com.vipabc.vipmobile.R;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the app's screens into the session room: SessionRoomControl's entry chain against the
 * stand-in API server, whose room login and video details name the stand-in RTMP server.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomEntryTest extends AppTestBase {
    /**
     * The RTMP server whose clients, pending calls and shared objects the tests inspect.
     */
    private RtmpStandInServer rtmp;
    /**
     * The room applications on rtmp, whose recorded help messages the help test reads.
     */
    private SessionRoomApps apps;
    /**
     * Bytes handed to any AudioTrack, used as proof that playback produced sound.
     */
    private final AtomicInteger played = new AtomicInteger();
    /**
     * Start of the session booked by sessionPage, used to rebuild its session number.
     */
    private long start;
    /**
     * Kept so stopRtmp can tear the room down; null when the test opened no room.
     */
    private ActivityController<TutorSessionRoomActivity> roomController;

    @Before
    public void startRtmp() throws Exception {
        // a silent microphone, read in real time (16 ms a frame)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Reports a full read without touching the buffer; an interrupt during the sleep
                // ends the read with 0 bytes.
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        // Every chunk written to an AudioTrack adds its length to played.
        ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.addAndGet(audio.length));
        rtmp = new RtmpStandInServer(0);
        apps = new SessionRoomApps(rtmp);
        // The RTMP server's address is published here for the code under test and removed again in
        // stopRtmp.
        System.setProperty("standin.rtmp", "127.0.0.1:" + rtmp.getPort());
    }

    @After
    public void stopRtmp() throws Exception {
        if (roomController != null) {
            // The room goes through pause, stop and destroy before the RTMP server closes under
            // it.
            roomController.pause().stop().destroy();
        }
        System.clearProperty("standin.rtmp");
        rtmp.close();
    }

    /** Books the session now, moves the server's clock to two minutes before it and opens its page. */
    private View sessionPage(MainActivity main) throws Exception {
        start = bookSessionNow().getStartTime();
        // Adds the gap between the server's now and two minutes before the start, so the server
        // then reads the start minus two minutes.
        server.advanceClock(start - ok(37, ServerTimeInfo.class, l -> api.fetchServerTime(l)).getNow() - 2 * 60000);
        main.findViewById(R.id.enterSessionButton).performClick();
        Fragment[] page = new Fragment[1];
        waitFor(() -> (page[0] = main.getSupportFragmentManager().findFragmentByTag("SessionInfoFragment")) != null
                && page[0].getView() != null && page[0].getView().findViewById(R.id.enterSessionText).isSelected());
        return page[0].getView();
    }

    /** The room the app started, closed after the test. */
    private TutorSessionRoomActivity room() throws InterruptedException {
        // Takes the next started activity as a controller so stopRtmp can end it.
        roomController = nextController(TutorSessionRoomActivity.class);
        return roomController.get();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that has been dismissed counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void demoTabEntersTheDemoRoom() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.tabDemoText).performClick();
        TutorSessionRoomActivity room = room();
        // The room is ready once its connection exists, its progress is gone and the microphone
        // stream is being published.
        waitFor(() -> room.connection != null && !room.isProgressShowing() && rtmp.pending().contains("publish"));
        // The first RTMP client connected to the demo room's app.
        assertEquals("tutormeet/roomdemo_demo", rtmp.clients().get(0).app);
        assertFalse(room.findViewById(R.id.fowardButton).isEnabled());
    }

    @Test
    public void enterButtonOfTheSessionPageEntersItsRoom() throws Exception {
        MainActivity main = signedIn();
        sessionPage(main).findViewById(R.id.enterSessionrl).performClick();
        TutorSessionRoomActivity room = room();
        waitFor(() -> room.connection != null && !room.isProgressShowing()
                && !rtmp.clients().isEmpty() && rtmp.clients().get(0).app != null);
        // the session number: its start (yyyyMMddHHmm at GMT+8) and its timetable entry
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm");
        minute.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // In the Java string the pattern ends in two regex digits, standing for the timetable
        // entry.
        String sessionSn = minute.format(start) + "\\d\\d";
        // The app name repeats the session number on both sides of an underscore.
        assertTrue(rtmp.clients().get(0).app.matches("tutormeet/room" + sessionSn + "_" + sessionSn));
        // joined: the user is in the room's user list and the microphone is published
        waitFor(() -> rtmp.sharedObject("users_so").get("Lin Student") != null && rtmp.pending().contains("publish"));

        ((EditText) room.findViewById(R.id.chatEditText)).setText("Hello");
        room.findViewById(R.id.submitButton).performClick();
        ListView chat = (ListView) room.findViewById(R.id.chatListView);
        // The sent message shows in the chat list before the RTMP call is checked.
        waitFor(() -> chat.getAdapter().getCount() == 1);
        waitFor(() -> rtmp.pending().contains("msgFromClient"));
        // await takes the pending msgFromClient call; its first argument is a typed object whose
        // msg property holds the typed text.
        assertEquals("Hello", ((ClassObject) rtmp.await("msgFromClient").args[0]).properties.get("msg"));
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("receiver", TutorMeetConstants.EVERYONE);
        message.put("sender", "anna~501");
        message.put("msg", "<h1>anna 10:00:00</h1><h3>Hi</h3>");
        // Pushes a message addressed to everyone through the users_so shared object.
        rtmp.sharedObject("users_so").send("msgFromSrvr", message);
        waitFor(() -> chat.getAdapter().getCount() == 2);
        // The chat entry keeps only the h3 part of the server's message as its text.
        assertEquals("Hi", ((Utils.ChatMessage) chat.getAdapter().getItem(1)).msg);

        // The count before leaving lets the wait show that the app asks for the session's details
        // again after the room closes.
        int loads = server.requestCount("getSessionInfoBySessionSn");
        room.findViewById(R.id.exitButton).performClick();
        // Leaving needs confirming in an alert.
        alert().findViewById(R.id.positiveButton).performClick();
        assertTrue(room.isFinishing());
        waitFor(() -> server.requestCount("getSessionInfoBySessionSn") > loads);
    }

    @Test
    public void helpFromTheRoomReachesSupportWhoseAnswerTheStudentConfirms() throws Exception {
        MainActivity main = signedIn();
        sessionPage(main).findViewById(R.id.enterSessionrl).performClick();
        TutorSessionRoomActivity room = room();
        waitFor(() -> room.connection != null && !room.isProgressShowing() && rtmp.pending().contains("publish"));
        room.findViewById(R.id.talktoit).performClick();
        ListView help = popupList(room);
        // The help popup lists questions; the first one is picked and then confirmed in a dialog.
        String question = (String) help.getAdapter().getItem(0);
        help.performItemClick(help.getAdapter().getView(0, null, help), 0, 0);
        dialog().findViewById(R.id.positiveButton).performClick();
        // the console host is the stand-in RTMP server, whose support answers: processing, then done
        waitFor(() -> apps.helpMessages.size() == 1 && !ChatMessageHandler.helpMessages.isEmpty()
                && ChatMessageHandler.helpMessages.get(0).msgStatus == TutorMeetConstants.HELP_MSG_STATUS_DONE);
        // The first field of the recorded help message is the question text the student picked.
        assertEquals(question, apps.helpMessages.get(0)[0]);
        // the done answer adds its notice on the main thread: until then the popup has no list
        ListView[] notices = new ListView[1];
        waitFor(() -> {
            // Each try taps the notice button again, because a popup opened before the notice
            // arrived has no list.
            room.findViewById(R.id.notice).performClick();
            return (notices[0] = popupList(room)).getAdapter() != null;
        });
        View row = notices[0].getAdapter().getView(0, null, notices[0]);
        // The notice row starts with the question that was asked.
        assertTrue(((TextView) row.findViewById(R.id.textView)).getText().toString().startsWith(question));
        row.findViewById(R.id.yesButton).performClick();
        // Answering yes reports the confirmation to the API server, seen in its log of actions.
        waitFor(() -> LogActions.of(server).contains("updateConfirmHelpMsg"));
    }

    private static ListView popupList(TutorSessionRoomActivity room) {
        // Idling the main looper first lets a popup opened by the last click be added to the view
        // tree.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tips = (ViewGroup) room.findViewById(R.id.activity_main_tooltipRelativeLayout);
        // The newest popup is the tooltip layout's last child.
        return (ListView) tips.getChildAt(tips.getChildCount() - 1).findViewById(R.id.popupListView);
    }

    @Test
    public void recordingFromTheHistoryPlaysBackAndAFreeVideoAfterItHasItsOwnLength() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.tabScheduleText).performClick();
        RecyclerView[] history = new RecyclerView[1];
        waitFor(() -> (history[0] = (RecyclerView) main.findViewById(R.id.recyclerViewSchedule)) != null
                && history[0].getChildCount() > 0);
        // the month's first attended session
        View row = null;
        // Walks the visible rows until one shows the attend status; such a row must be among them.
        for (int i = 0; row == null; i++) {
            View child = history[0].getChildAt(i);
            if (main.getString(R.string.attend).equals(((TextView) child.findViewById(R.id.textStatus)).getText().toString())) row = child;
        }
        row.findViewById(R.id.buttonSessionRecord).performClick();
        TutorSessionRoomActivity room = room();
        SeekBar seekBar = (SeekBar) room.findViewById(R.id.playbackSeekBar);
        TextView length = (TextView) room.findViewById(R.id.timeTextView);
        // Playback is ready when the progress is gone, the bar is enabled, sound has played and
        // the length text matches the bar's maximum formatted by secToTime.
        waitFor(() -> !room.isProgressShowing() && seekBar.isEnabled() && played.get() > 0
                && room.secToTime(seekBar.getMax()).equals(length.getText().toString()));
        assertEquals(View.VISIBLE, room.findViewById(R.id.playBackControl).getVisibility());
        Button play = (Button) room.findViewById(R.id.playOrPauseButton);
        // While playing, the play/pause button reads pause.
        waitFor(() -> play.getText().toString().equals(room.getString(R.string.pause)));
        play.performClick();
        assertEquals(room.getString(R.string.play), play.getText().toString());
        // Pausing also disables the seek bar.
        assertFalse(seekBar.isEnabled());

        // Ending the recording's room first makes the next started activity the free video's room;
        // room() then replaces roomController.
        roomController.pause().stop().destroy();
        TutorSessionRoomActivity video = freeVideo(main);
        SeekBar videoBar = (SeekBar) video.findViewById(R.id.playbackSeekBar);
        TextView videoLength = (TextView) video.findViewById(R.id.timeTextView);
        // The free video must report its own length, over 900 seconds, in both the bar and the
        // text.
        waitFor(() -> !video.isProgressShowing() && videoBar.getMax() > 900
                && video.secToTime(videoBar.getMax()).equals(videoLength.getText().toString()));
    }

    /** Opens the first category's first video in the Free sessions tab (a guest's main screen). */
    private TutorSessionRoomActivity freeVideo(MainActivity main) throws Exception {
        main.findViewById(R.id.tabFreeSessionText).performClick();
        RecyclerView[] list = new RecyclerView[1];
        // More than one child is needed because child 1, not child 0, is the one tapped.
        waitFor(() -> (list[0] = (RecyclerView) main.findViewById(R.id.recyclerGrid)) != null && list[0].getChildCount() > 1);
        list[0].getChildAt(1).performClick();
        // The category's fragment and list may not be ready at first, so each try looks them up
        // again and reassigns list[0].
        waitFor(() -> {
            Fragment category = main.getSupportFragmentManager().findFragmentByTag("FreeSessionDetailFragment");
            return category != null && category.getView() != null
                    && (list[0] = (RecyclerView) category.getView().findViewById(R.id.recyclerList)).getChildCount() > 1;
        });
        list[0].getChildAt(1).findViewById(R.id.rootRelative).performClick();
        return room();
    }

    @Test
    public void freeVideoPlaysBackAndStopsAGuestAfterTheFreeTime() throws Exception {
        HomeSigninActivity home = launch();
        home.findViewById(R.id.guestButton).performClick();
        TutorSessionRoomActivity room = freeVideo(next(MainActivity.class));
        SeekBar seekBar = (SeekBar) room.findViewById(R.id.playbackSeekBar);
        waitFor(() -> !room.isProgressShowing() && seekBar.getMax() > 900 && played.get() > 0);
        // Within the free time a guest sees no dialog, or one without a login button.
        assertTrue(dialog() == null || dialog().findViewById(R.id.loginButton) == null);

        // the guest drags the bar past the free 15 minutes
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calling the bar's own listener around the change makes the room treat the new position
        // as a user's drag.
        seek.onStartTrackingTouch(seekBar);
        // 901 seconds is one past the free 900.
        seekBar.setProgress(901);
        seek.onStopTrackingTouch(seekBar);
        // Passing the free time raises the dialog with the login button.
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.loginButton) != null);
        // and the playback stays paused however many ticks passed the limit
        Button play = (Button) room.findViewById(R.id.playOrPauseButton);
        // Twenty idles 50 ms apart give the room's playback ticks time to run; after each, the
        // button must still read play.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(room.getString(R.string.play), play.getText().toString());
        }
    }

    @Test
    public void roomThatRefusesEntryShowsItsMessage() throws Exception {
        // a server that opens its rooms one minute before the start, later than the page's enter button
        reseed(seed -> seed.getAsJsonObject("policy").addProperty("enterMinutes", 1));
        MainActivity main = signedIn();
        sessionPage(main).findViewById(R.id.enterSessionrl).performClick();
        waitFor(() -> alert() != null);
        assertEquals(main.getString(R.string.sessionNotStartMessage), text(alert(), R.id.msgTextView));
        // No room login reaches the server.
        assertEquals(0, server.requestCount("login.do"));
        // No room activity was started.
        assertEquals(null, shadowOf(main.getApplication()).getNextStartedActivity());
    }
}
