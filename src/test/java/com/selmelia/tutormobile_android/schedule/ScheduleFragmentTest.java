/*
 * Drives MainActivity's schedule tab under Robolectric. It checks the year and month list against
 * months computed from the session days, reads a session row's texts and button icons, switches
 * months, refreshes with a simulated pull gesture, and checks the empty screens and their booking
 * button. The signed-in activity, session days, server and waiting helpers come from
 * ScheduleTestBase. Tests wait on view state with waitFor, except where they check that nothing
 * changes.
 */
package com.selmelia.tutormobile_android.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.standin.api.Recordings;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.reservation.ReservationFragment;
import com.vipabc.vipmobile.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The schedule tab: attended months by year, a month's sessions, pull to refresh, empty states. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest extends ScheduleTestBase {

    @Test
    public void monthsByYearAndAMonthsSessions() throws Exception {
        MainActivity main = schedule();
        long lobby = daysAgo(40), attended = daysAgo(6), absent = daysAgo(3);

        // years newest first, the newest open with its months, newest first
        TreeSet<Integer> months = new TreeSet<>();
        // month(day) packs year and zero-based month into one int, decoded below as m / 12 and m %
        // 12. The TreeSet drops duplicate months and sorts the rest.
        for (long day : new long[]{lobby, attended, absent}) months.add(month(day));
        List<String> expected = new ArrayList<>();
        // With months 12y+2 and 12y+1 and 12(y-1)+11, this yields "y", "3", "2", "y-1". Only the
        // newest year, the first one added, gets its month labels; older years show just their
        // year.
        for (int m : months.descendingSet()) {
            String year = Integer.toString(m / 12);
            if (!expected.contains(year)) expected.add(year);
            if (year.equals(expected.get(0))) expected.add(Integer.toString(m % 12 + 1));
        }
        RecyclerView monthList = main.findViewById(R.id.recyclerViewDate);
        List<String> shown = new ArrayList<>();
        // Each laid-out child is a year row with textYear or a month row with textMonth. Only
        // attached children are read, so the expectation assumes every row is on screen.
        for (int i = 0; i < monthList.getChildCount(); i++) {
            TextView label = monthList.getChildAt(i).findViewById(R.id.textYear);
            shown.add((label != null ? label : (TextView) monthList.getChildAt(i).findViewById(R.id.textMonth)).getText().toString());
        }
        assertEquals(expected, shown);

        // the newest month: the absent session, its recording and rating greyed
        View row = row(main, "13:30");
        // The date prefix ties this 13:30 row to the absent day rather than another session at the
        // same hour.
        assertTrue(text(row, R.id.textDate).startsWith(format("yyyy/MM/dd", absent)));
        assertEquals("一对一", text(row, R.id.textType));
        assertEquals("旅行计划", text(row, R.id.textTitle));
        assertEquals("Travel plans", text(row, R.id.textSubTitle));
        assertEquals("Ben Hart", text(row, R.id.textConsultant));
        assertEquals("Absent", text(row, R.id.textStatus));
        assertEquals(R.drawable.learning_icon_video_disable, icon(row, R.id.buttonSessionRecord));
        assertEquals(R.drawable.learning_icon_comment_disable, icon(row, R.id.buttonSessionEvaluation));

        openMonth(main, lobby);
        row = row(main, "20:30");
        assertEquals("大会堂", text(row, R.id.textType));
        assertEquals("Small talk", text(row, R.id.textSubTitle));
        assertEquals("Attended", text(row, R.id.textStatus));
        // Opening the lobby month replaces the list, so the newer month's 13:30 row must be gone.
        assertNull(row(main, "13:30"));

        // the attended, recorded session can be rated; once rated elsewhere, a pull shows it in the
        // month under way (an earlier month's list is kept in the response cache, its end is fixed)
        openMonth(main, attended);
        row = row(main, "09:00");
        assertEquals("Ordering food", text(row, R.id.textSubTitle));
        assertEquals("Anna Reed", text(row, R.id.textConsultant));
        assertEquals(R.drawable.learning_icon_video, icon(row, R.id.buttonSessionRecord));
        assertEquals(R.drawable.learning_icon_comment_alarm, icon(row, R.id.buttonSessionEvaluation));
        // The rating goes straight through the API, not the UI, so only a refresh can bring it
        // onto the screen.
        ok(15, Object.class, l -> api.setRating(l, Recordings.sessionSn(server), "{\"101\":5}", "", "", false));
        pullDown(main.findViewById(R.id.swipeRefreshSchedule));
        // The attended day is six days back. If today is early in a month, that day falls in the
        // previous month, whose cached list keeps the alarm icon.
        int rated = month(attended) == month(System.currentTimeMillis())
                ? R.drawable.learning_icon_comment_default : R.drawable.learning_icon_comment_alarm;
        // The refresh is asynchronous, so the test waits for both idleness and the icon rather
        // than checking once.
        waitFor(() -> idle(main) && icon(row(main, "09:00"), R.id.buttonSessionEvaluation) == rated);
    }

    @Test
    public void noSessionsOrAnEmptyMonthOfferBooking() throws Exception {
        // This account has no sessions yet, so the tab shows the fully empty view.
        signIn(launch(), "newbie@example.com", "secret2");
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.tabScheduleText).performClick();
        waitFor(() -> main.findViewById(R.id.emptyRelative) != null && main.findViewById(R.id.emptyRelative).isShown());

        // a session booked for later: its month is listed, with no session held yet
        bookSessionNow();
        // Clicking the tab again reloads it. With a month listed but no session held, the other
        // empty view appears.
        main.findViewById(R.id.tabScheduleText).performClick();
        waitFor(() -> main.findViewById(R.id.emptyScheduleRelative) != null && main.findViewById(R.id.emptyScheduleRelative).isShown());
        main.findViewById(R.id.bookSessionScheduleButton).performClick();
        // The booking button must switch both the content fragment and the selected tab.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentFragment) instanceof ReservationFragment);
        assertTrue(main.findViewById(R.id.tabReservationText).isSelected());
    }

    @Test
    public void aMonthThatCannotLoadGivesTheScreenBack() throws Exception {
        MainActivity main = schedule();
        // With the server down, the test only requires openMonth to return.
        server.stop();
        openMonth(main, daysAgo(40));
    }

    @Test
    public void aSessionUpdatedBeforeAnySessionIsListedKeepsTheTab() throws Exception {
        signIn(launch(), "newbie@example.com", "secret2");
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.tabScheduleText).performClick();
        waitFor(() -> main.findViewById(R.id.emptyRelative) != null && main.findViewById(R.id.emptyRelative).isShown());
        // what the feedback page sends once a rating is in
        main.sendBroadcast(new Intent("UPDATE_STATUS").putExtra("SESSION_SN", "1"));
        // A fixed pause is used because the check is that the empty view stays, which waitFor
        // cannot express.
        pass(Duration.ofMillis(100));
        assertTrue(main.findViewById(R.id.emptyRelative).isShown());
    }

    private static int icon(View row, int button) {
        // Index 0 is the left compound drawable. The shadow reports the resource it was created
        // from, so icons compare by resource id.
        return shadowOf(((Button) row.findViewById(button)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    // a finger drawn down the list from its top
    private static void pullDown(ViewGroup view) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The finger goes down at y=5 and moves 60 px every 20 ms ten times, reaching y=605 at 200
        // ms. It lifts at 220 ms after a 600 px drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 5 + 60 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 605, 0));
        View spinner = null;
        // The spinner is taken to be the child carrying an animation after release. If several do,
        // the last one wins.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getAnimation() != null) spinner = view.getChildAt(i);
        }
        pass(Duration.ofSeconds(1));
        // Robolectric runs a view's animation without drawing it; on a device the drawing tells
        // the spinner its animation ended, and then the refresh is asked for
        Method ended = View.class.getDeclaredMethod("onAnimationEnd");
        ended.setAccessible(true);
        ended.invoke(spinner);
    }
}
