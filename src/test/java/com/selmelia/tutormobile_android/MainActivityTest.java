/*
 * Drives the main screen's toolbar as a signed-in student against an API server whose clock is
 * frozen before each test, so every instant session starts at a known offset. Each test signs in,
 * books or checks in through the UI or directly through the API, then moves time: the server's
 * clock with advanceClock, or the app's clock by idling the main looper. It then waits for the
 * toolbar's one visible state button or for a dialog. The helpers share the main field, which each
 * test sets before calling any helper, and read the server's own time and plan so assertions
 * follow the server rather than the device.
 */
package com.selmelia.tutormobile_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.ServerTimeInfo;
import com.obleno.common.data.SessionSummary;
import com.selmelia.standin.api.ApiServer;
import com.selmelia.tutormobile_android.freesession.FreeSessionFragment;
import com.selmelia.tutormobile_android.reservation.ReservationFragment;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.vipabc.vipmobile.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's toolbar (jobs J10-J14) as the seed's student (a contract with powerSession)
 * uses it, against the stand-in API server: the next-session state and its buttons, enter
 * session, session now, check-in and the waiting list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * One minute in milliseconds, the unit for every clock offset below.
     */
    private static final long MIN = 60000L;
    private MainActivity main;

    /**
     * The server's clock stands still, 10 minutes past a half hour that is still to come on the
     * app's clock: a session booked now starts 20 minutes later.
     */
    @Before
    public void fixServerClock() throws Exception {
        // The server the base class started is replaced, so it must be stopped before a new one is
        // started on a seed with a fixed time.
        server.stop();
        // Rounds the app's clock down to its half hour, steps to the next one and adds ten
        // minutes: at 10:07 this gives 10:40, so the next instant session falls at 11:00, twenty
        // minutes on.
        long now = (System.currentTimeMillis() / (30 * MIN) + 1) * 30 * MIN + 10 * MIN;
        Path seed = Files.createTempFile("seed", ".json");
        // The copied seed is deleted when the JVM exits; the shared seed file is only read.
        seed.toFile().deleteOnExit();
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(ApiServer.SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only serverTime changes; every other entry stays as ApiServer.SEED has it.
        json.addProperty("serverTime", now);
        Files.write(seed, json.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 leaves the choice of port to the server, and pointAt then sends the app to
        // whatever address hostPort reports.
        server = ApiServer.start(0, seed.toString());
        pointAt(server.hostPort());
    }

    @Test
    public void nextSessionStateShowsItsButtonAndIsAskedAgainWhenItExpires() throws Exception {
        // The first state request finds no booking, so the session-now button is the one shown.
        main = signedIn();
        waitFor(() -> asked() > 0);
        assertEquals(R.id.sessionNowButton, stateButton());

        long start = bookSessionNow().getStartTime();
        // Booking alone does not refresh the shown state; the check-in button appears only after
        // the saved state expires and the app asks again.
        expire(R.id.checkinButton);

        // Moves the server's clock so that its now is two minutes before the start, where the
        // state turns to the waiting list.
        server.advanceClock(start - 2 * MIN - serverNow());
        expire(R.id.waitingListButton);

        String sn = plan().get(0).getSessionSn();
        // Checks in through the API rather than the button, so the next state the app asks for has
        // no button at all.
        ok(40, Object.class, l -> api.checkin(l, sn));
        expire(0);
    }

    @Test
    public void enterSessionOpensTheBookedSessionOfTheNextHour() throws Exception {
        main = signedIn();
        click(R.id.enterSessionButton);
        // With nothing booked, the enter button only opens the no-next-session notice, which is
        // dismissed before booking.
        click(dialogWith(R.id.msgTextView, R.string.noNextSession), R.id.positiveButton);

        bookSessionNow();
        click(R.id.enterSessionButton);
        assertEquals(plan().get(0).getSessionSn(), sessionInfoPage().getSessionSn());
    }

    @Test
    public void sessionNowBooksTheInstantSessionAndCountsDownToIt() throws Exception {
        main = signedIn();
        click(R.id.sessionNowButton);
        Dialog offer = dialogWith(R.id.secondMsgTextView, R.string.sureBook);
        // The offer time is read from the server so the dialog's wording can be compared with the
        // same instant formatted by DateUtils.
        long instant = ok(37, ServerTimeInfo.class, l -> api.fetchServerTime(l)).getInstantSessionTime();
        assertEquals(main.getString(R.string.sessionNowTime, DateUtils.formatMonthDayTime(main, instant)), text(offer, R.id.msgTextView));
        // The countdown tag holds milliseconds; with the server's clock frozen at ten past, it is
        // exactly twenty minutes.
        assertEquals(20 * MIN, countDown(offer));

        click(offer, R.id.positiveButton);
        Dialog booked = dialogWith(R.id.titleTextView, R.string.sessionNowInfo);
        // The confirmation is a new dialog whose countdown has begun to run, so it lies between
        // nineteen and twenty minutes.
        assertTrue(booked != offer && countDown(booked) <= 20 * MIN && countDown(booked) > 19 * MIN);
        assertEquals(instant, plan().get(0).getStartTime());
        // The booked session has the offered start and session type 91 in the plan.
        assertEquals(91, plan().get(0).getSessionType());

        click(R.id.sessionNowButton);
        click(dialogWith(R.id.secondMsgTextView, R.string.sureBook), R.id.positiveButton);
        // A second booking for the same slot is refused with the already-have-a-session notice.
        click(dialogWith(R.id.msgTextView, R.string.alreadyHaveSession), R.id.positiveButton);

        // the offer runs out while the dialog is open: the booking fails
        click(R.id.sessionNowButton);
        Dialog late = dialogWith(R.id.secondMsgTextView, R.string.sureBook);
        // An hour on the server's clock passes the offered start before the OK press reaches the
        // server.
        server.advanceClock(60 * MIN);
        click(late, R.id.positiveButton);
        leadsToTheReservationTab(dialogWith(R.id.msgTextView, R.string.waitingListFailedText));
    }

    @Test
    public void checkInSucceedsInTimeAndFailsAfterTheStart() throws Exception {
        main = signedIn();
        long start = bookSessionNow().getStartTime();
        expire(R.id.checkinButton);

        // Thirty minutes past the start, a check-in is too late.
        server.advanceClock(start + 30 * MIN - serverNow());
        // The count taken before the click lets the wait below demand a fresh state request after
        // the failure.
        int asked = asked();
        click(R.id.checkinButton);
        Dialog failed = dialogWith(R.id.msgTextView, R.string.waitingListFailedText);
        assertEquals(main.getString(R.string.sorry), text(failed, R.id.titleTextView));
        leadsToTheReservationTab(failed);
        waitFor(() -> asked() > asked && stateButton() == R.id.sessionNowButton);

        // The server's clock now stands past the first session, so this books a later instant
        // session whose check-in falls in time.
        bookSessionNow();
        expire(R.id.checkinButton);
        int again = asked();
        click(R.id.checkinButton);
        click(dialogWith(R.id.msgTextView, R.string.checkinSussesText), R.id.positiveButton);
        // After a successful check-in the app asks again and no state button remains.
        waitFor(() -> asked() > again && stateButton() == 0);
    }

    @Test
    public void waitingListCountsDownToTheStartThenPreviewsTheSession() throws Exception {
        main = signedIn();
        long start = bookSessionNow().getStartTime();
        server.advanceClock(start - 2 * MIN - serverNow());
        expire(R.id.waitingListButton);

        click(R.id.waitingListButton);
        Dialog listed = dialogWith(R.id.secondMsgTextView, R.string.waitingListSussesText);
        assertEquals(main.getString(R.string.subscribe_class_result_reserve_success), text(listed, R.id.titleTextView));
        // The countdown runs on the device's clock, not the moved server clock, so it is compared
        // with the start minus the local time, within one minute.
        assertEquals(start - System.currentTimeMillis(), countDown(listed), 60000);
        assertEquals(main.getString(R.string.reserve_can_preview), text(listed, R.id.positiveButton));

        click(listed, R.id.positiveButton);
        // The preview button opens the session page of the booked session.
        assertEquals(plan().get(0).getSessionSn(), sessionInfoPage().getSessionSn());
    }

    /** The one of the session-now, check-in and waiting-list buttons that shows; 0 for none. */
    private int stateButton() {
        // Returns the first visible one in this order, so if several showed, the earlier id would
        // win.
        for (int id : new int[]{R.id.sessionNowButton, R.id.checkinButton, R.id.waitingListButton}) {
            if (main.findViewById(id).getVisibility() == View.VISIBLE) return id;
        }
        return 0;
    }

    /** How often the app asked for the next-session state. */
    private int asked() {
        // Counts the requests the API server logged for this path, which shows whether the app
        // asked again.
        return server.requestCount("session/1/getnextsession");
    }

    /** Lets the saved state's expiry time pass on the app's clock; it asks again and shows the button. */
    private void expire(int button) throws InterruptedException {
        int asked = asked();
        // Idling the main looper for 61 minutes runs every delayed task due in that span,
        // including the saved state's expiry; the server's clock is not touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        // Waiting for a new request as well as the button keeps a state shown before the expiry
        // from passing the check.
        waitFor(() -> asked() > asked && stateButton() == button);
    }

    private long serverNow() throws InterruptedException {
        // The server's current time, which advanceClock moves but the app's clock does not.
        return ok(37, ServerTimeInfo.class, l -> api.fetchServerTime(l)).getNow();
    }

    /** The student's sessions of the next two hours, by the server's plan. */
    @SuppressWarnings("unchecked")
    private List<SessionSummary> plan() throws InterruptedException {
        long now = serverNow();
        // A two-hour window from the server's now; the tests take its first entry as the session
        // they just booked.
        return ok(21, List.class, l -> api.fetchPlan(l, now, now + 120 * MIN));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static long countDown(Dialog dialog) {
        // The countdown view's tag carries the remaining milliseconds as a Long; a missing tag
        // would throw on unboxing.
        return (Long) dialog.findViewById(R.id.countDownText).getTag();
    }

    /** The dialog on screen, once the given view of it shows the given text. */
    private Dialog dialogWith(int viewId, int stringId) throws InterruptedException {
        String text = main.getString(stringId);
        waitFor(() -> {
            // Only the latest dialog is checked, so a matching dialog hidden behind a newer one
            // never satisfies the wait.
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The view lookup skips dialogs whose layout lacks this view before their text is
            // read.
            return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null && text.equals(text(dialog, viewId));
        });
        return ShadowDialog.getLatestDialog();
    }

    /** From another tab, the dialog's button leads to the reservation tab. */
    private void leadsToTheReservationTab(Dialog dialog) throws InterruptedException {
        assertEquals(main.getString(R.string.bookSession), text(dialog, R.id.positiveButton));
        // Moving to the free-session tab first makes the later switch to the reservation tab
        // observable.
        main.findViewById(R.id.tabFreeSessionText).performClick();
        waitFor(() -> main.getContentFragment() instanceof FreeSessionFragment);
        click(dialog, R.id.positiveButton);
        waitFor(() -> main.getContentFragment() instanceof ReservationFragment && main.findViewById(R.id.tabReservationText).isSelected());
    }

    /** The session-info page that opened, as the session it shows. */
    private ClassSessionInfo sessionInfoPage() throws InterruptedException {
        Fragment[] page = new Fragment[1];
        // The one-element array lets the lambda hand the found fragment out; the wait also
        // requires it to be added, not merely registered.
        waitFor(() -> (page[0] = main.getSupportFragmentManager().findFragmentByTag("SessionInfoFragment")) != null && page[0].isAdded());
        // The page carries its session as the serializable VIDEO_INFO argument.
        return (ClassSessionInfo) page[0].getArguments().getSerializable("VIDEO_INFO");
    }
}
