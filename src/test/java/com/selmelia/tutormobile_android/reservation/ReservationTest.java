/*
 * Exercises a student's reservation tab: the Caldroid month calendar, the panel of a booked day,
 * the subscribe dialog with its type list, slot list and points panel, and the result dialogs of
 * booking and cancelling. Bookings are made through the API before the app opens (booked) or
 * mid-test over plain HTTP (takenByAnotherStudent). Every step follows one pattern: act through a
 * view, then call until, which advances the main looper's clock in 50 ms steps until a condition
 * holds, and answered, which waits for the API client's latest task. Fragments are found by tag or
 * class through shown and child, and dialogs through ShadowDialog by their message text.
 */
package com.selmelia.tutormobile_android.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obleno.ObleNo;
import com.obleno.common.data.SubscribeClassInfoData;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.DateGridFragment;
import com.selmelia.standin.api.Accounts;
import com.selmelia.tutormobile_android.AppTestBase;
import com.selmelia.tutormobile_android.HomeSigninActivity;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.sessioninfo.SessionInfoFragment;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.vipabc.vipmobile.R;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The reservation tab as a student uses it, against the stand-in API server: the month calendar,
 * a day's bookings, the subscribe dialog, cancelling and the result dialog. A landscape tablet
 * screen, so that the dialog's three columns show their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w1024dp-h768dp-land")
public class ReservationTest extends AppTestBase {
    /**
     * Both lengths are in milliseconds, so DAY is 86,400,000.
     */
    private static final long DAY = 24 * 3600 * 1000L, HOUR = 3600 * 1000L;
    private static final String STUDENT = "student@example.com";

    /**
     * main is set by each test's sign-in and read by every screen helper, so those helpers can
     * only run after it.
     */
    private MainActivity main;
    /** Two days ahead: the seed's student has the 13:30 session booked then (bookedDayPanel). */
    private final long soon = day(2);

    @Before
    public void freshManagers() throws Exception {
        // The managers are reset before each test, so the points and loaded state left by one test
        // do not carry into the next.
        resetSingletons(PointsManager.class, SubscribeClassManager.class, ImageLoaderHelper.class);
    }

    @Test
    public void calendarShowsTheBookingsAndMovesByMonth() throws Exception {
        // booked runs before reservationTab, so the app's first calendar load already contains the
        // 13:30 session.
        booked(soon, 1, 1);
        reservationTab();
        TGFullCalendarFragment calendar = calendar();
        // The cell's time appears once the month's bookings have loaded. Day 3 has none, so its
        // first time slot stays empty.
        until(() -> "13:30".equals(text(cell(calendar, soon), R.id.calText1Time)));
        assertEquals("一对一", text(cell(calendar, soon), R.id.calText1));
        assertEquals("", text(cell(calendar, day(3)), R.id.calText1Time));
        assertEquals(yearMonth(0), text(main.getWindow().getDecorView(), R.id.dateTextView));

        main.findViewById(R.id.nextMonthImageView).performClick();
        // Moving the month opens the subscribe dialog for that month, and the dialog is closed
        // before the calendar is read.
        closeSubscribeDialog();
        assertEquals(month(1), calendar.getMonth());
        assertEquals(yearMonth(1), text(main.getWindow().getDecorView(), R.id.dateTextView));

        main.findViewById(R.id.todayButton).performClick();
        // the dialog opens on the first day of the month now shown, not of the month left behind
        View dialog = subscribeDialog().getView();
        // day(1 − day of month) is the first of the current month. For example, on the 17th it is
        // day(−16).
        until(() -> weekdayDate(day(1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH))).equals(text(dialog, R.id.timeTextView)));
        closeSubscribeDialog();
        assertEquals(month(0), calendar.getMonth());
        assertEquals(yearMonth(0), text(main.getWindow().getDecorView(), R.id.dateTextView));

        main.findViewById(R.id.preMonthImageView).performClick();
        closeSubscribeDialog();
        assertEquals(month(-1), calendar.getMonth());
        assertEquals(yearMonth(-1), text(main.getWindow().getDecorView(), R.id.dateTextView));
    }

    @Test
    public void dayWithBookingsShowsThemAndAnEmptyDayOpensTheSubscribeDialog() throws Exception {
        View panel = bookedDayPanel();
        assertEquals(weekdayDate(soon), text(panel, R.id.headerDateTextView));
        View row = ((ListView) panel.findViewById(R.id.listview)).getChildAt(0);
        assertEquals("13:30 - 14:15", text(row, R.id.rsv_timeTextView));
        assertEquals("一对一", text(row, R.id.rsv_classTextView));
        assertEquals("旅行计划", text(row, R.id.rsv_materialTitle));
        assertEquals("Travel plans", text(row, R.id.rsv_materialTitleEN));
        assertEquals("Cancel booking", text(row, R.id.rsv_button));
        panel.findViewById(R.id.background).performClick();
        // Tapping the panel's background closes it. The panel counts as gone once shown returns
        // null.
        until(() -> shown(ReservedClassListFragment.class) == null);

        long free = day(3);
        // monthOf first moves to the next month when day 3 falls there, for example on the 30th.
        tap(monthOf(free), free);
        View dialog = subscribeDialog().getView();
        until(() -> weekdayDate(free).equals(text(dialog, R.id.timeTextView)));
        // The header follows the month of the tapped day.
        assertEquals(new SimpleDateFormat("yyyy/MM").format(free), text(main.getWindow().getDecorView(), R.id.dateTextView));
    }

    @Test
    public void cancelFromTheDayPanel() throws Exception {
        View panel = bookedDayPanel();
        ((ListView) panel.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.rsv_button).performClick();

        Dialog confirm = alert("Cancel these sessions?");
        assertTrue(text(confirm, R.id.msgTextView).contains(
                new SimpleDateFormat("MM/dd HH:mm").format(soon + 13 * HOUR + 30 * 60000L) + " 一对一 (1.00 points)"));
        confirm.findViewById(R.id.positiveButton).performClick();
        assertCancelled();
    }

    @Test
    public void cancelFromTheSessionInfoPage() throws Exception {
        View row = ((ListView) bookedDayPanel().findViewById(R.id.listview)).getChildAt(0);
        assertEquals("Preview", text(row, R.id.rsv_button2));
        row.findViewById(R.id.rsv_button2).performClick();

        // The session page loads asynchronously, and its cancel button shows only once the
        // session's data is in.
        until(() -> shown(SessionInfoFragment.class) != null && shown(SessionInfoFragment.class).getView() != null
                && shown(SessionInfoFragment.class).getView().findViewById(R.id.cancelSessionButton).isShown());
        shown(SessionInfoFragment.class).getView().findViewById(R.id.cancelSessionButton).performClick();
        alert("Cancel these sessions?").findViewById(R.id.positiveButton).performClick();
        assertCancelled();
    }

    @Test
    public void cancelFromTheOverlapDialogOfTheSubscribeList() throws Exception {
        bookedDayPanel().findViewById(R.id.reserveButton).performClick();
        ListView slots = subscribeDialog().infoListFragment.getView().findViewById(R.id.listview);
        // Opened from the booked day, the slot list holds two rows. The second is the session
        // already booked, and tapping it asks to cancel.
        until(() -> slots.getChildCount() == 2);
        assertEquals("Booked", text(slots.getChildAt(1), R.id.remindTextView));
        // performItemClick takes the adapter position. While the list is at its top, that equals
        // the child index 1.
        slots.performItemClick(slots.getChildAt(1), 1, 0);
        alert("Cancel these sessions?").findViewById(R.id.positiveButton).performClick();
        assertCancelled();
    }

    @Test
    public void bookThroughTheSubscribeDialog() throws Exception {
        reservationTab();
        long picked = day(4);
        // The dialog is opened on day 3, and day 4 is then picked in the dialog's own calendar.
        tap(monthOf(day(3)), day(3));
        SubscribeClassDialogFragment dialog = subscribeDialog();
        SubscribeCalendarFragment dates = child(dialog, SubscribeCalendarFragment.class);
        ListView types = dates.getView().findViewById(R.id.listview);
        ListView slots = dialog.infoListFragment.getView().findViewById(R.id.listview);
        View points = dialog.pointsFragment.getView();

        assertEquals("日", ((TextView) child(dates, TGCalendarSquareFragment.class).getWeekdayGridView().getChildAt(0)).getText().toString());
        tap(child(dates, TGCalendarSquareFragment.class), picked);
        until(() -> weekdayDate(picked).equals(text(dialog.infoListFragment.getView(), R.id.timeTextView)));
        dates.getView().findViewById(R.id.timeEveningButton).performClick();
        tapRow(types, "一对四");
        tapRow(slots, "19:00");
        // One slot costs 1.00 of the 20.00 points, leaving 19.00.
        until(() -> "1.00".equals(text(points, R.id.pointCostTextView)));
        assertEquals("20.00", text(points, R.id.pointReminderTextView));
        assertEquals("19.00", text(points, R.id.pointCalculatedTextView));

        // Cancel asks before dropping the choices. "Keep choosing" returns to the dialog with them
        // kept, as the later 1.50 (the kept 1.00 plus the lobby's 0.50) shows.
        points.findViewById(R.id.cancelButton).performClick();
        Dialog discard = alert("Discard the sessions you selected?");
        assertEquals("Keep choosing", text(discard, R.id.positiveButton));
        discard.findViewById(R.id.positiveButton).performClick();
        run(500);
        assertTrue(dialog.isVisible());

        tapRow(types, "大会堂");
        View lobby = lobby(dialog, "20:30");
        lobby.findViewById(R.id.remindBackgroundLayout).performClick();
        // Adding the lobby makes 1.00 + 0.50 = 1.50, and 20.00 − 1.50 = 18.50.
        until(() -> "1.50".equals(text(points, R.id.pointCostTextView)));
        assertEquals("18.50", text(points, R.id.pointCalculatedTextView));
        // Tapping the details' background closes them. Back on 一对四, the chosen 19:00 row is drawn
        // with white text.
        lobby.findViewById(R.id.backgroundLayout).performClick();
        tapRow(types, "一对四");
        until(() -> row(slots, "19:00") != null);
        assertEquals(Color.WHITE, ((TextView) row(slots, "19:00").findViewById(R.id.timeTextView)).getCurrentTextColor());
        tapRow(types, "一对一");
        tapRow(slots, "09:00");
        // 09:00 of 一对一 adds 1.00, for 2.50 in all.
        until(() -> "2.50".equals(text(points, R.id.pointCostTextView)));
        // Another account takes the 09:00 seat after it was chosen. Sending then books two
        // sessions and reports the third as full.
        takenByAnotherStudent(picked + 9 * HOUR, 1);
        points.findViewById(R.id.sendButton).performClick();

        View result = resultDialog();
        String date = new SimpleDateFormat("MM/dd ").format(picked);
        // Each outcome has a header row followed by its sessions: two booked and one refused make
        // five rows.
        until(() -> rows(result.findViewById(R.id.listView)).size() == 5);
        assertEquals(Arrays.asList("'Booked'", "'" + date + "19:00' '一对四' '1.00 points used'",
                "'" + date + "20:30' '大会堂' '0.50 points used'", "'Not booked'", "'" + date + "09:00' '一对一' 'This session is full'"),
                rows(result.findViewById(R.id.listView)));
        assertEquals("Booking result", text(result, R.id.titleTextView));
        // 18.50 are left: the refused session's 1.00 is not charged.
        assertEquals("18.50", text(result, R.id.pointsReminderTextView));
        assertTrue(result.findViewById(R.id.buttonContinue).isShown());

        result.findViewById(R.id.buttonDone).performClick();
        until(() -> shown(SubscribeClassResultDialogFragment.class) == null && shown(SubscribeClassDialogFragment.class) == null);
        // After Done both dialogs close, and the day's cell shows the two new bookings, 19:00
        // first.
        until(() -> "19:00".equals(text(cell(calendar(), picked), R.id.calText1Time))
                && "20:30".equals(text(cell(calendar(), picked), R.id.calText2Time)));
        assertEquals("一对四", text(cell(calendar(), picked), R.id.calText1));
        assertEquals("大会堂", text(cell(calendar(), picked), R.id.calText2));
    }

    @Test
    public void lobbyDetailsAndTheSelectToggle() throws Exception {
        reservationTab();
        tap(monthOf(day(3)), day(3));
        SubscribeClassDialogFragment dialog = subscribeDialog();
        tapRow(child(dialog, SubscribeCalendarFragment.class).getView().findViewById(R.id.listview), "大会堂");
        View lobby = lobby(dialog, "20:30");
        ImageView photo = lobby.findViewById(R.id.iconImageView);
        // The lobby's consultant score, name and photo load separately. The photo counts as shown
        // once it is a CircleDrawable, and the server must have had a request for
        // consultant502.png.
        until(() -> "4.52".equals(text(lobby, R.id.iconScoreTextView)));
        assertEquals("Ben Hart", text(lobby, R.id.iconNameTextView));
        until(() -> photo.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
        assertTrue(server.requestCount("consultant502.png") > 0);
        assertEquals("闲聊", text(lobby, R.id.titleTextView));
        assertEquals("Small talk", text(lobby, R.id.titleENTextView));
        assertEquals("20:30", text(lobby, R.id.timeTextView));
        assertEquals("大会堂 认识新朋友并聊天。", text(lobby, R.id.sessionTypeTextView));

        View points = dialog.pointsFragment.getView();
        // The select area toggles: the first tap adds the lobby's 0.50, and the second removes it
        // again.
        lobby.findViewById(R.id.remindBackgroundLayout).performClick();
        until(() -> "0.50".equals(text(points, R.id.pointCostTextView)));
        lobby.findViewById(R.id.remindBackgroundLayout).performClick();
        until(() -> "0.00".equals(text(points, R.id.pointCostTextView)));
    }

    @Test
    public void newbieGiftAndTheFirstTimeGuide() throws Exception {
        HomeSigninActivity home = launch();
        signIn(home, "newbie@example.com", "secret2");
        main = next(MainActivity.class);
        // The new account gets the guide over the subscribe dialog, and tapping the guide's view
        // closes it.
        until(() -> shown(GuideSubscribeDialogFragment.class) != null);
        shown(GuideSubscribeDialogFragment.class).getView().performClick();
        until(() -> shown(GuideSubscribeDialogFragment.class) == null);

        View gift = child(subscribeDialog(), SubscribeCalendarFragment.class).getView().findViewById(R.id.newbieGiftTextView);
        until(gift::isShown);
        gift.performClick();
        until(() -> shown(NewbieGiftDialogFragment.class) != null && shown(NewbieGiftDialogFragment.class).getView() != null);
        View giftDialog = shown(NewbieGiftDialogFragment.class).getView();
        assertTrue(text(giftDialog, R.id.nameTextView).contains("New Student"));
        assertEquals("新手礼", text(giftDialog, R.id.titleTextView));
        assertEquals("预约第一堂课即可获得一堂赠课。", text(giftDialog, R.id.contentTextView));
        giftDialog.findViewById(R.id.dismissButton).performClick();
        until(() -> shown(NewbieGiftDialogFragment.class) == null);

        closeSubscribeDialog();
        tap(monthOf(day(3)), day(3));
        subscribeDialog();
        // Half a second passes, so a guide that would come back has time to show before the check.
        run(500);
        assertNull(shown(GuideSubscribeDialogFragment.class));
    }

    @Test
    public void levelZeroOrNoValidPointsShowTheirTipInsteadOfTheDialog() throws Exception {
        // The first seed account is given level 0 before sign-in, so a free day shows the level
        // tip instead of the dialog.
        reseed(seed -> seed.getAsJsonArray("accounts").get(0).getAsJsonObject().addProperty("level", 0));
        main = signedIn();
        tipInsteadOfTheDialog("Your level is not set yet.");

        Accounts.endService(server, STUDENT);
        // The request count is taken first, so the wait can require a new getEffectiveContract
        // call, made when the tab is left and opened again.
        int asked = server.requestCount("getEffectiveContract");
        main.findViewById(R.id.tabScheduleText).performClick();
        run(500);
        main.findViewById(R.id.tabReservationText).performClick();
        until(() -> server.requestCount("getEffectiveContract") > asked && !PointsManager.getInstance().hasValidPoint()
                && !main.isProgressShowing());
        tipInsteadOfTheDialog("You have no points left on your contract.");
    }

    /** The tip for a free day, after the one the month shown at the tab's opening gave is closed. */
    private void tipInsteadOfTheDialog(String tip) throws InterruptedException {
        run(500);
        if (showing("") != null) showing("").findViewById(R.id.positiveButton).performClick();
        long free = day(3);
        if (calendar().getMonth() != DateTime.forInstant(free, TimeZone.getDefault()).getMonth()) {
            // the next month, too, opens with the tip
            main.findViewById(R.id.nextMonthImageView).performClick();
            alert(tip).findViewById(R.id.positiveButton).performClick();
        }
        tap(calendar(), free);
        alert(tip);
        assertNull(shown(SubscribeClassDialogFragment.class));
    }

    @Test
    public void firstBookingWithTheDeviceUntestedRemindsOfTheTest() throws Exception {
        reservationTab();
        // Two bookings are made on consecutive days. Only the first is followed by the device-test
        // reminder, and after declining it the second booking shows none.
        for (int i = 0; i < 2; i++) {
            tap(monthOf(day(3 + i)), day(3 + i));
            SubscribeClassDialogFragment dialog = subscribeDialog();
            tapRow(dialog.infoListFragment.getView().findViewById(R.id.listview), "09:00");
            View send = dialog.pointsFragment.getView().findViewById(R.id.sendButton);
            // The wait lasts until the send button is marked selected, which follows the slot's
            // pick.
            until(send::isSelected);
            send.performClick();
            resultDialog().findViewById(R.id.buttonDone).performClick();
            until(() -> shown(SubscribeClassDialogFragment.class) == null);
            if (i == 0) {
                Dialog reminder = alert("Test your microphone and speaker before the session?");
                assertEquals("Test now", text(reminder, R.id.positiveButton));
                reminder.findViewById(R.id.negativeButton).performClick();
                until(() -> !reminder.isShowing());
            }
        }
        run(500);
        assertNull(showing("Test your microphone"));
    }

    // ---- the screens ----

    /** Signs in; the tab opens the calendar and, for the month shown, the subscribe dialog and its guide. */
    private void reservationTab() throws Exception {
        // The guide covers the dialog, so it is tapped away before the dialog itself is closed.
        main = signedIn();
        until(() -> shown(GuideSubscribeDialogFragment.class) != null);
        shown(GuideSubscribeDialogFragment.class).getView().performClick();
        closeSubscribeDialog();
    }

    /** With the 13:30 session booked two days ahead, the panel of that day. */
    private View bookedDayPanel() throws Exception {
        booked(soon, 1, 1);
        reservationTab();
        TGFullCalendarFragment calendar = monthOf(soon);
        until(() -> "13:30".equals(text(cell(calendar, soon), R.id.calText1Time)));
        tap(calendar, soon);
        until(() -> shown(ReservedClassListFragment.class) != null);
        return shown(ReservedClassListFragment.class).getView();
    }

    /** The cancel result dialog lists the session as cancelled; after Done the calendar no longer shows it. */
    private void assertCancelled() throws InterruptedException {
        View result = resultDialog();
        // The result holds two rows, the "Cancelled" header and the session with 1.00 point given
        // back. Points return to 20.00, and Continue is hidden.
        until(() -> rows(result.findViewById(R.id.listView)).size() == 2);
        assertEquals("Cancel result", text(result, R.id.titleTextView));
        assertEquals(Arrays.asList("'Cancelled'", "'" + new SimpleDateFormat("MM/dd ").format(soon) + "13:30' '一对一' '1.00 points given back'"),
                rows(result.findViewById(R.id.listView)));
        assertEquals("20.00", text(result, R.id.pointsReminderTextView));
        assertEquals(View.GONE, result.findViewById(R.id.buttonContinue).getVisibility());
        result.findViewById(R.id.buttonDone).performClick();
        until(() -> shown(SubscribeClassResultDialogFragment.class) == null);
        // The day's cell empties once the calendar has reloaded without the session.
        until(() -> "".equals(text(cell(calendar(), soon), R.id.calText1Time)));
    }

    private TGFullCalendarFragment calendar() {
        // The calendar is looked up on every call, so it follows whatever ReservationFragment
        // contentFragment holds now.
        return ((ReservationFragment) main.getSupportFragmentManager().findFragmentById(R.id.contentFragment)).calendarFragment;
    }

    /** Shows the month of the day in the calendar (the day may fall in the next one). */
    private TGFullCalendarFragment monthOf(long day) throws InterruptedException {
        // Only one month forward is ever needed, since the days used are at most four days ahead.
        if (calendar().getMonth() != DateTime.forInstant(day, TimeZone.getDefault()).getMonth()) {
            main.findViewById(R.id.nextMonthImageView).performClick();
            closeSubscribeDialog();
        }
        return calendar();
    }

    /** The subscribe dialog once the slots of its first session type are in (a progress dialog covers each load). */
    private SubscribeClassDialogFragment subscribeDialog() throws InterruptedException {
        until(() -> shown(SubscribeClassDialogFragment.class) != null && shown(SubscribeClassDialogFragment.class).getView() != null);
        SubscribeClassDialogFragment dialog = shown(SubscribeClassDialogFragment.class);
        ListView types = child(dialog, SubscribeCalendarFragment.class).getView().findViewById(R.id.listview);
        // The dialog is ready when the type list's first row shows its selected mark and no
        // ProgressDialog of main is showing. answered then waits for the last API call.
        until(() -> types.getChildCount() > 0 && types.getChildAt(0).findViewById(R.id.selectedImageView).isShown()
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing() && d.getOwnerActivity() == main));
        answered();
        return dialog;
    }

    private void closeSubscribeDialog() throws InterruptedException {
        // subscribeDialog first waits until the dialog is ready, so the tap on its background is
        // not lost during a load.
        subscribeDialog().getView().findViewById(R.id.background).performClick();
        until(() -> shown(SubscribeClassDialogFragment.class) == null);
    }

    private View resultDialog() throws InterruptedException {
        until(() -> shown(SubscribeClassResultDialogFragment.class) != null && shown(SubscribeClassResultDialogFragment.class).getView() != null);
        return shown(SubscribeClassResultDialogFragment.class).getView();
    }

    /** Taps the lobby row of the slot list: its details open. */
    private static View lobby(SubscribeClassDialogFragment dialog, String time) throws InterruptedException {
        // The row's background opens the details as a child fragment of the slot list's fragment.
        ListView slots = dialog.infoListFragment.getView().findViewById(R.id.listview);
        until(() -> row(slots, time) != null);
        row(slots, time).findViewById(R.id.backgroundLayout).performClick();
        until(() -> child(dialog.infoListFragment, SubscribeLobbyDialogFragment.class) != null
                && child(dialog.infoListFragment, SubscribeLobbyDialogFragment.class).getView() != null);
        return child(dialog.infoListFragment, SubscribeLobbyDialogFragment.class).getView();
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // ReservedClassListFragment is tagged dialogReserved, and every other fragment by its
        // simple class name. A fragment that is being removed counts as gone.
        String tag = type == ReservedClassListFragment.class ? "dialogReserved" : type.getSimpleName();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isRemoving() ? type.cast(f) : null;
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        // The first child fragment of that class is returned, or null if there is none.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The alert or confirm dialog on screen with the given text in its message, once it shows. */
    private static Dialog alert(String message) throws InterruptedException {
        until(() -> showing(message) != null);
        return showing(message);
    }

    private static Dialog showing(String message) {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without a msgTextView are skipped. When several dialogs match, the last one
            // in ShadowDialog's list is returned.
            if (dialog.isShowing() && dialog.findViewById(R.id.msgTextView) != null && text(dialog, R.id.msgTextView).contains(message)) {
                shown = dialog;
            }
        }
        return shown;
    }

    /** The cell of the given day in the month a Caldroid calendar shows. */
    private static View cell(CaldroidFragment calendar, long day) {
        // A Caldroid calendar keeps several grid pages. The page of the month shown is the one
        // whose date at position 15 lies in that month, because position 15 is always between the
        // 10th and the 16th, whatever weekday the grid starts on. The child index is the adapter
        // position minus the first visible position.
        DateTime date = DateTime.forInstant(day, TimeZone.getDefault());
        for (DateGridFragment page : calendar.getFragments()) {
            GridView grid = page.getGridView();
            List<DateTime> dates = ((CaldroidGridAdapter) grid.getAdapter()).getDatetimeList();
            if (dates.get(15).getMonth() == calendar.getMonth() && dates.get(15).getYear() == calendar.getYear()) {
                for (int position = 0; position < dates.size(); position++) {
                    if (dates.get(position).isSameDayAs(date)) return grid.getChildAt(position - grid.getFirstVisiblePosition());
                }
            }
        }
        return null;
    }

    private static void tap(CaldroidFragment calendar, long day) throws InterruptedException {
        View cell = cell(calendar, day);
        GridView grid = (GridView) cell.getParent();
        // performItemClick takes the adapter position, which reverses the subtraction made in
        // cell.
        grid.performItemClick(cell, grid.indexOfChild(cell) + grid.getFirstVisiblePosition(), 0);
        answered();
    }

    /** Taps the row of a list that shows the given text. */
    private static void tapRow(ListView list, String text) throws InterruptedException {
        until(() -> row(list, text) != null);
        View row = row(list, text);
        // The row's child index is turned back into its adapter position, as in tap.
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        answered();
    }

    /**
     * Runs the main looper until the API client's last call is answered. Calls run on a pool, so
     * the answer of an earlier step could otherwise replace the list of a later one.
     */
    private static void answered() throws InterruptedException {
        AsyncTask<?, ?, ?> last;
        try {
            // currentTask is private in ObleNo, so it is read through reflection. Any reflective
            // failure becomes an AssertionError rather than a silent pass.
            Field field = ObleNo.class.getDeclaredField("currentTask");
            field.setAccessible(true);
            last = (AsyncTask<?, ?, ?>) field.get(ObleNo.getInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The task is captured once, so a call started during the wait is not waited for. null
        // means no call has been made.
        until(() -> last == null || last.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Texts are quoted, so a whole text must match. For example, '09:00' does not match a
            // row showing '19:00'.
            if (texts(list.getChildAt(i)).contains("'" + text + "'")) return list.getChildAt(i);
        }
        return null;
    }

    /** What each row of a list shows, from the first to the last. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter, so rows out of view are included. The spaces
            // left by empty texts collapse to one.
            rows.add(texts(list.getAdapter().getView(i, null, list)).trim().replaceAll(" +", " "));
        }
        return rows;
    }

    /** The non-empty texts of a view and its children, each quoted. */
    private static String texts(View v) {
        // An empty TextView adds nothing. Each child's part is followed by a space, which rows
        // trims and collapses.
        if (v instanceof TextView) return ((TextView) v).length() == 0 ? "" : "'" + ((TextView) v).getText() + "'";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
        }
        return texts.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper with the clock moving (animations end), until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // There are at most 3000 rounds, each advancing the looper clock by 50 ms and sleeping 2
        // ms: about 150 s of clock time and 6 s of real sleep before the assertion fails.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            run(50);
            Thread.sleep(2);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    private static void run(int ms) {
        // idleFor moves the looper's clock forward and runs whatever falls due, so delayed posts
        // and animations complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // ---- dates ----

    /** Local midnight, days from today. */
    private static long day(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // The time is zeroed before the days are added, so day(2) is midnight two days on,
        // whatever time the test runs.
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    private static int month(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        // Calendar months start at 0, so adding 1 gives the 1-based months that the date4j months
        // compared here use. For example, March gives 3.
        return c.get(Calendar.MONTH) + 1;
    }

    private static String yearMonth(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy/MM").format(c.getTime());
    }

    /** A day as the app's headers show it (the app speaks Chinese unless told otherwise). */
    private static String weekdayDate(long day) {
        return new SimpleDateFormat("yyyy/MM/dd EEE", Locale.CHINA).format(day);
    }

    // ---- the stand-in server's store ----

    /** Books the given timetable slot of the day for the seed's student before the app starts. */
    @SuppressWarnings("unchecked")
    private void booked(long day, int type, int index) throws Exception {
        login();
        // This lists the slots of that type within the day's 24 hours, and index picks one. Type
        // 1, index 1 is the 13:30 slot that the soon field relies on.
        List<SubscribeClassInfoData> slots = ok(22, List.class, l -> api.fetchTimeTable(l, type, day, day + DAY));
        ok(32, List.class, l -> api.subscribeClasses(l, Collections.singletonList(slots.get(index))));
    }

    /** Another student books the slot through the API, which takes its only seat. */
    private void takenByAnotherStudent(long start, int type) throws IOException {
        // Signs in the second seed account over plain HTTP, then reserves by start time and type.
        // The data is a JSON array URL-encoded into the form.
        String token = post("user/2/login", "account=newbie@example.com&password=secret2").getAsJsonObject().get("token").getAsString();
        post("session/1/reserve", "token=" + token + "&data="
                + URLEncoder.encode("[{\"startTime\":" + start + ",\"sessionType\":" + type + "}]", "UTF-8"));
    }

    private JsonElement post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.hostPort() + "/mobcommon/webapi/" + path).openConnection();
        c.setDoOutput(true);
        // Writing the body makes HttpURLConnection send a POST, since setDoOutput is on.
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Any status code other than 100000 fails the test, with the whole answer as the
            // message.
            assertEquals(answer.toString(), 100000, answer.getAsJsonObject("status").get("code").getAsInt());
            return answer.get("data");
        }
    }
}
