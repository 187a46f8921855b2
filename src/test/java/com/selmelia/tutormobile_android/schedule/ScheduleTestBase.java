/*
 * Helpers shared by the schedule and session-page tests. They sign the student in, open the
 * schedule tab, page to a month, find a session row by its start time and wait for dialog
 * fragments. Each step polls with waitFor until the progress indicator is gone, so it sees
 * finished server answers. Rows are looked up only among the children a RecyclerView has laid out,
 * so layout() forces a measure and layout pass before each search. daysAgo, format and month work
 * from the device clock to find the dates of the seeded sessions.
 */
package com.selmelia.tutormobile_android.schedule;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selmelia.tutormobile_android.AppTestBase;
import com.selmelia.tutormobile_android.MainActivity;
import com.vipabc.vipmobile.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/**
 * The schedule tab and the session pages it opens, as a signed-in student sees them. The seed's
 * past sessions of the student: 40 days ago at 20:30 (a lobby, attended), 6 days ago at 09:00
 * (attended, recorded) and 3 days ago at 13:30 (absent).
 */
public abstract class ScheduleTestBase extends AppTestBase {
    /**
     * One day in milliseconds. Since DAY is long, daysAgo's multiplication cannot overflow: 40
     * days is 3,456,000,000 ms, beyond the int range.
     */
    protected static final long DAY = 24 * 3600 * 1000L;

    /** Signs the student in and opens the schedule tab: its first month's sessions show. */
    protected MainActivity schedule() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.tabScheduleText).performClick();
        // Waits until the month list exists, has at least one row and idle() holds. Counting rows
        // alone could return while the first month's sessions are still loading.
        waitFor(() -> main.findViewById(R.id.recyclerViewDate) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerViewDate)).getChildCount() > 0 && idle(main));
        return main;
    }

    /** No request of the schedule runs: the progress is gone and pull to refresh is back. */
    protected static boolean idle(MainActivity main) {
        return !main.isProgressShowing() && main.findViewById(R.id.swipeRefreshSchedule).isEnabled();
    }

    /** Taps the month of the given day in the month list, opening its year first when needed. */
    protected static void openMonth(MainActivity main, long day) throws InterruptedException {
        RecyclerView months = main.findViewById(R.id.recyclerViewDate);
        // The month is compared as the unpadded number, e.g. "3" for March, against the row's
        // textMonth label.
        String year = format("yyyy", day), month = Integer.toString(Integer.parseInt(format("M", day)));
        View row = monthRow(months, year, month);
        // A null row means the year's months are not among the shown rows. Every header row
        // showing the year is clicked, and the list is laid out again so its month rows become
        // children before the second search.
        if (row == null) {
            for (int i = 0; i < months.getChildCount(); i++) {
                TextView header = months.getChildAt(i).findViewById(R.id.textYear);
                if (header != null && header.getText().toString().equals(year)) months.getChildAt(i).performClick();
            }
            layout(months);
            row = monthRow(months, year, month);
        }
        // If the month is still not found, row is null and this throws NullPointerException,
        // failing the test.
        row.performClick();
        // Opening a month starts a schedule request, and waiting for idle lets the following row()
        // see that month's sessions.
        waitFor(() -> idle(main));
    }

    // the month row of that year among the rows shown (the rows after the year's header)
    private static View monthRow(RecyclerView months, String year, String month) {
        // inYear is reset at every header row, so a month label counts only between its year's
        // header and the next header. With rows 2024, 12, 2025, 1, asking for 2025 and 12 finds
        // nothing, because that 12 lies under 2024.
        boolean inYear = false;
        for (int i = 0; i < months.getChildCount(); i++) {
            TextView header = months.getChildAt(i).findViewById(R.id.textYear);
            if (header != null) inYear = header.getText().toString().equals(year);
            TextView label = months.getChildAt(i).findViewById(R.id.textMonth);
            if (inYear && label != null && label.getText().toString().equals(month)) return months.getChildAt(i);
        }
        return null;
    }

    /** The row of the month's session that starts at the given time of day, or null. */
    protected static View row(MainActivity main, String time) {
        RecyclerView sessions = main.findViewById(R.id.recyclerViewSchedule);
        // Laying out first binds the rows of the latest month change. Only rows currently attached
        // are searched, so a session further down gives null.
        layout(sessions);
        for (int i = 0; i < sessions.getChildCount(); i++) {
            // text() needs every child to have a textTime view; a row without one throws.
            if (text(sessions.getChildAt(i), R.id.textTime).equals(time)) return sessions.getChildAt(i);
        }
        return null;
    }

    /** The dialog fragment shown under the tag, once it has its view and the progress is gone. */
    @SuppressWarnings("unchecked")
    protected static <T extends DialogFragment> T shown(MainActivity main, String tag) throws InterruptedException {
        // The tag alone is not enough: the fragment can be found before its view is created, and a
        // showing progress means its data is still loading.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null && !main.isProgressShowing());
        // The cast is unchecked, so a fragment of another type under the tag fails only where the
        // caller uses it as T.
        return (T) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The session page once its data and the server time have come (its status shows). */
    protected static View sessionPage(MainActivity main) throws InterruptedException {
        View page = shown(main, "SessionInfoFragment").getView();
        // The status text stays empty until both the session data and the server time are applied,
        // so a non-empty status marks a filled page.
        waitFor(() -> text(page, R.id.sessionStatusText).length() > 0 && !main.isProgressShowing());
        return page;
    }

    /** Runs the main looper for the given time (the app's clock moves on with it). */
    protected static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    protected static void layout(View view) {
        // Measures and lays out the view again at its current size and position, so a RecyclerView
        // attaches rows for adapter changes and scrolls without waiting for a frame.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if no
        // such view exists under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static long daysAgo(int days) {
        // The time of day is kept: daysAgo(6) called at 15:00 gives 15:00 six days earlier.
        // Callers use only its date.
        return System.currentTimeMillis() - days * DAY;
    }

    protected static String format(String pattern, long time) {
        // Uses the default locale and time zone; format("yyyy/MM/dd", t) gives a zero-padded date.
        return new SimpleDateFormat(pattern).format(time);
    }

    protected static int month(long time) {
        // A month index that grows by one per calendar month across years. March 2024 is 2024*12+2
        // = 24290, so the difference of two indices counts the months between them.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }
}
