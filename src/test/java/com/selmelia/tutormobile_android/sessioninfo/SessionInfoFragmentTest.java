/*
 * Checks the session page as reached from a schedule row's info button, from a row's content area
 * and from the main screen's enter-session button. Each test waits in sessionPage() until the
 * status is filled, then reads the page's texts and the selection state of its six action labels.
 * assertActions compares those states in the fixed ACTIONS order. The countdown test moves the
 * server clock instead of waiting, reopening the page after each move so its state is worked out
 * again. The favourite test checks that a change made on one session's page shows on another
 * session's page.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.schedule.ScheduleTestBase;
import com.vipabc.vipmobile.R;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The session page: what it shows of a session, its status and countdown, its actions by time. */
@RunWith(RobolectricTestRunner.class)
public class SessionInfoFragmentTest extends ScheduleTestBase {
    /**
     * The order here is the order of the booleans passed to assertActions: vocabulary, material,
     * enter, evaluation, homework, record.
     */
    private static final int[] ACTIONS = {R.id.vocabularyPreveiwText, R.id.materialPreveiwText, R.id.enterSessionText,
            R.id.sessionEvaluationText, R.id.sessionHomeworkText, R.id.sessionRecordText};

    @Test
    public void aPastSessionFromTheHistory() throws Exception {
        MainActivity main = schedule();
        openMonth(main, daysAgo(6));
        row(main, "09:00").findViewById(R.id.buttonSessionInfo).performClick();
        View page = sessionPage(main);

        // Only the start is compared, since the date text may go on past the yyyy/MM/dd date.
        assertTrue(text(page, R.id.dateText).startsWith(format("yyyy/MM/dd", daysAgo(6))));
        assertEquals("09:00", text(page, R.id.timeText));
        assertEquals("一对一", text(page, R.id.sessionTypeText));
        assertEquals("Lv 5", text(page, R.id.suitableLevelText));
        assertEquals("点餐", text(page, R.id.sessionTitleText));
        assertEquals("Ordering food", text(page, R.id.sessionEnTitleText));
        assertEquals("在餐厅点餐并询问菜单。", text(page, R.id.sessionDescriptionText));
        assertEquals("Anna Reed", text(page, R.id.consultantNameText));
        assertEquals("4.86", text(page, R.id.consultantScoreText));
        // the consultant's photo from the server in place of the placeholder
        waitFor(() -> shadowOf(((ImageView) page.findViewById(R.id.consultantImage)).getDrawable()).getCreatedFromResId()
                != R.drawable.cousultant_default_middle);
        // the material's six skill levels beside their circles
        int[] skills = {R.id.listeningText, R.id.grammarText, R.id.conversationText,
                R.id.readingText, R.id.vocabularyText, R.id.pronunciationText};
        String[] levels = {"70", "40", "60", "50", "80", "55"};
        for (int i = 0; i < skills.length; i++) {
            assertEquals(levels[i], text(page, skills[i]));
        }
        assertEquals("Nice work on the menu words.", text(page, R.id.conCommentText));
        assertEquals("Active", text(page, R.id.conParticipationText));
        assertEquals("Fluent enough", text(page, R.id.conFluencyText));

        // attended and over: all but the material and the room
        assertEquals("Attended", text(page, R.id.sessionStatusText));
        assertFalse(page.findViewById(R.id.countDownText).isShown());
        // Selected marks an action as available: vocabulary, evaluation, homework and record are
        // on, while material and enter are off.
        assertActions(page, true, false, false, true, true, true);
        page.findViewById(R.id.materialPreveiwrl).performClick();
        // The unselected material action still reacts to a tap, with this alert rather than the
        // preview.
        assertEquals("This material cannot be previewed.", text(alert(), R.id.msgTextView));
    }

    @Test
    public void aPageAskedForJustBeforeTheAppIsLeftShowsOnReturn() throws Exception {
        MainActivity main = schedule();
        openMonth(main, daysAgo(6));
        row(main, "09:00").findViewById(R.id.buttonSessionInfo).performClick();
        // the student leaves the app before the page's answers have come, and comes back after them
        Instrumentation home = InstrumentationRegistry.getInstrumentation();
        // Instrumentation calls the lifecycle in order: pause and stop here, start and resume
        // after the wait. The page's answers therefore land while the activity is stopped.
        home.callActivityOnPause(main);
        home.callActivityOnStop(main);
        waitFor(() -> {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag("SessionInfoFragment");
            return page != null && page.getView() != null && text(page.getView(), R.id.sessionStatusText).length() > 0;
        });
        home.callActivityOnStart(main);
        home.callActivityOnResume(main);
        // A second of looper time after resuming lets work posted on return run before the page is
        // read.
        pass(Duration.ofSeconds(1));
        assertEquals("Ordering food", text(sessionPage(main), R.id.sessionEnTitleText));
    }

    @Test
    public void aBookedSessionCountsDownToItsRoom() throws Exception {
        MainActivity main = signedIn();
        long start = bookSessionNow().getStartTime();
        View page = enterSession(main);

        assertEquals("Not started", text(page, R.id.sessionStatusText));
        // Whole seconds left, truncated: a start 3,600,500 ms away gives 3600. The assertion
        // allows 3 seconds for the time the page took to load.
        long left = (start - System.currentTimeMillis()) / 1000;
        int shown = countdown(page);
        assertEquals(left, shown, 3);
        assertActions(page, true, true, false, false, false, false);
        // Both a real second and a second of looper time pass, so the countdown ticks whichever
        // clock it reads.
        Thread.sleep(1100);
        pass(Duration.ofSeconds(1));
        assertTrue(countdown(page) < shown);

        // looked at again later: a little over three minutes before the start, then within them
        // (the room opens), then after the start (the countdown has ended)
        server.advanceClock((left - 200) * 1000);
        page = enterSession(main);
        assertEquals(200, countdown(page), 3);
        assertActions(page, true, true, false, false, false, false);
        server.advanceClock(60 * 1000);
        page = enterSession(main);
        assertEquals(140, countdown(page), 3);
        // At 140 s left, within the last three minutes, the enter action turns on.
        assertActions(page, true, true, true, false, false, false);
        server.advanceClock(150 * 1000);
        page = enterSession(main);
        // After the start the countdown hides, while enter stays on and evaluation, homework and
        // record stay off.
        assertFalse(page.findViewById(R.id.countDownText).isShown());
        assertActions(page, true, true, true, false, false, false);
    }

    // the main screen's enter-session button: the page of the session of the coming hour
    private static View enterSession(MainActivity main) throws InterruptedException {
        // A page still open is closed with its back image and its removal awaited, so
        // sessionPage() reads the new page and not the old one under the same tag.
        if (main.getSupportFragmentManager().findFragmentByTag("SessionInfoFragment") != null) {
            main.getSupportFragmentManager().findFragmentByTag("SessionInfoFragment").getView().findViewById(R.id.backImage).performClick();
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("SessionInfoFragment") == null);
        }
        main.findViewById(R.id.enterSessionButton).performClick();
        return sessionPage(main);
    }

    @Test
    public void theFavouriteConsultantIsKept() throws Exception {
        MainActivity main = schedule();
        row(main, "13:30").findViewById(R.id.buttonSessionInfo).performClick();
        View page = sessionPage(main);
        assertEquals("Absent", text(page, R.id.sessionStatusText));
        assertEquals("Add to favourites", text(page, R.id.favoriteConsultantButton));

        page.findViewById(R.id.favoriteConsultantButton).performClick();
        assertEquals("Remove from favourites", text(page, R.id.favoriteConsultantButton));
        // The label and the toast change on the click itself, before the server request is counted
        // below.
        assertEquals("Added to your favourite consultants.", ShadowToast.getTextOfLatestToast());
        // Waits until exactly one setFavoriteConsultant request has reached the server.
        waitFor(() -> server.requestCount("setFavoriteConsultant") == 1);

        // the page of another of his sessions, opened again, shows him a favourite
        page.findViewById(R.id.backImage).performClick();
        openMonth(main, daysAgo(40));
        // This session is opened through its row's content area rather than the info button, and
        // the newly loaded page must show the favourite.
        row(main, "20:30").findViewById(R.id.relativeContent).performClick();
        assertEquals("Remove from favourites", text(sessionPage(main), R.id.favoriteConsultantButton));
    }

    private static void assertActions(View page, boolean... enabled) {
        for (int i = 0; i < ACTIONS.length; i++) {
            // The resource entry name, e.g. "sessionRecordText", labels a failing assertion with
            // the action that differed.
            assertEquals(page.getResources().getResourceEntryName(ACTIONS[i]), enabled[i], page.findViewById(ACTIONS[i]).isSelected());
        }
    }

    // the seconds the countdown shows
    private static int countdown(View page) {
        assertTrue(page.findViewById(R.id.countDownText).isShown());
        String[] shown = text(page, R.id.countDownText).split(":");
        assertNotNull(shown[1]);
        // Reads the shown mm:ss text as seconds: "03:20" gives 3*60+20 = 200.
        return Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1]);
    }
}
