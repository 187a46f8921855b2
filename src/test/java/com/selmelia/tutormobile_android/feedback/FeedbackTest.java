/*
 * Drives the rating form of a past session from the schedule tab and checks what reaches the API.
 * It also reads back, on the read-only page, a rating stored through the API, and checks the tips
 * shown when a session cannot be rated. The app is worked through view clicks, while the API is
 * reached directly through ok and api after login. The helpers find the loaded form, a question
 * row by its running index across three sections, an option or a checked item by its label, and
 * the alert on screen with its message.
 */
package com.selmelia.tutormobile_android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obleno.common.data.AccountInfo;
import com.obleno.common.data.SessionRating;
import com.obleno.common.data.VideoList;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.schedule.ScheduleTestBase;
import com.vipabc.vipmobile.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rating a session and reading the rating back, from the schedule tab against the stand-in API
 * server. The student's lobby session of 40 days ago has a classmate (Mia Chen, 1003), whose own
 * sessions give the tips: 100 days ago (rating window over), 2 days ago (absent), under way.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ScheduleTestBase {

    @Test
    public void rateASessionFromItsPageAndTheHistory() throws Exception {
        MainActivity main = schedule();
        openMonth(main, daysAgo(40));
        // from the session's page: the questions and the classmate load; back asks before leaving
        row(main, "20:30").findViewById(R.id.buttonSessionInfo).performClick();
        DialogFragment info = shown(main, "SessionInfoFragment");
        sessionPage(main).findViewById(R.id.sessionEvaluationrl).performClick();
        View page = form(main);
        assertEquals("How was the consultant?", text(question(page, 0), R.id.title));
        assertEquals("Mia Chen", text(page.findViewById(R.id.classmateLayout), R.id.studentName));
        DialogFragment feedback = shown(main, "Feedback");
        // Back is sent to the dialog's window as a key-down event. The first time, the
        // confirmation's positive button keeps the form open. The second time, its negative button
        // lets the form close, and neither choice leaves an alert behind.
        feedback.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Leave without sending your rating?", message());
        press(R.id.positiveButton);
        assertNull(alert());
        assertTrue(feedback.isAdded());
        feedback.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(R.id.negativeButton);
        waitFor(() -> !feedback.isAdded());
        assertNull(alert());
        // The session page is closed the same way, so the history list can be reached again for
        // the second path.
        info.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !info.isAdded());

        // from the history's evaluation button: the unanswered material rating stops the send
        row(main, "20:30").findViewById(R.id.buttonSessionEvaluation).performClick();
        View form = form(main);
        ((SeekBar) question(form, 0).findViewById(R.id.seekBar)).setProgress(4);
        choose(form, 1, "Just right");
        choose(form, 2, "Just right");
        choose(form, 3, "Good");
        choose(form, 4, "Good");
        form.findViewById(R.id.send).performClick();
        assertEquals("Please answer every question.", message());
        press(R.id.positiveButton);
        // After the refusal the form scrolls to the material section and checks its tab. draw lets
        // the scroll finish before the scroll offset is compared with the section's top.
        draw(form, Duration.ofSeconds(1));
        assertEquals(form.findViewById(R.id.materialLayout).getTop(), form.findViewById(R.id.scrollView).getScrollY());
        assertTrue(((RadioButton) form.findViewById(R.id.tabMaterialFeedback)).isChecked());

        // the rest, follow-ups in the popup: typed text, a checked item
        ((SeekBar) question(form, 5).findViewById(R.id.seekBar)).setProgress(3);
        choose(form, 6, "Just right");
        choose(form, 7, "No");
        // Choosing No opens a sub-item popup whose typed text is saved. The sent requirement later
        // reads "No|More pictures", the choice joined to the text.
        View popup = popup(main, form);
        ((EditText) popup.findViewById(R.id.editText)).setText("More pictures");
        popup.findViewById(R.id.saveBtn).performClick();
        draw(popup, Duration.ofSeconds(1));
        ((SeekBar) question(form, 8).findViewById(R.id.seekBar)).setProgress(5);
        choose(form, 9, "Good");
        // The first classmate row gets a good rating on one item and a bad one on another. The bad
        // choice opens a popup, and its checked item then shows in subDesc2.
        View classmate = ((ViewGroup) form.findViewById(R.id.classmateLayout)).getChildAt(0);
        classmate.findViewById(R.id.pcGood).performClick();
        classmate.findViewById(R.id.situationBad).performClick();
        popup = popup(main, form);
        check(popup, "Disturbed others");
        popup.findViewById(R.id.saveBtn).performClick();
        draw(popup, Duration.ofSeconds(1));
        assertEquals("Disturbed others", text(classmate, R.id.subDesc2));
        ((EditText) form.findViewById(R.id.suggestion)).setText("Speak slower");
        form.findViewById(R.id.isContactClient).performClick();
        form.findViewById(R.id.send).performClick();
        waitFor(() -> "Your rating was sent.".equals(message()));
        press(R.id.positiveButton);
        assertNull(alert());

        // The test's own API client signs in here so it can read back the rating the app sent.
        login();
        String lobby = lobby();
        SessionRating sent = ok(14, SessionRating.class, l -> api.fetchClassRating(l, lobby));
        // Once the session is rated, canRateSession is false, and each answer comes back as it was
        // entered, such as the seek bar's 4 as consultantRating.
        assertFalse(sent.canRateSession);
        assertEquals("4", sent.consultantRating);
        assertEquals("No|More pictures", sent.requirement.desc);
        assertEquals("Disturbed others", sent.classmateRating.get(0).classmatePerformance.subQuestion.get(0).desc);
        assertEquals("Speak slower", sent.suggestion);
        assertTrue(sent.isContactClient);
    }

    @Test
    public void readTheFeedbackGiven() throws Exception {
        login();
        String lobby = lobby();
        // The rating is stored before the app opens, in the API's encoded form. The page then
        // decodes it: distribution "1,1,3" shows as three labels, and requirement "2,Pictures"
        // shows as "No" and "Pictures" on two lines.
        ok(15, Object.class, l -> api.setRating(l, lobby, "{\"consultantRating\":4,\"speed\":\"2\","
                + "\"distribution\":\"1,1,3\",\"skill\":\"1\",\"behavior\":\"1\",\"materialRating\":3,\"difficulty\":\"2\","
                + "\"requirement\":\"2,Pictures\",\"overallRating\":5,\"connection\":\"3,3\","
                + "\"classmate\":[{\"clientsn\":\"1003\",\"condition\":\"1\",\"performance\":\"3,2\"}]}", "Slower", "Thanks", true));

        MainActivity main = schedule();
        openMonth(main, daysAgo(40));
        row(main, "20:30").findViewById(R.id.buttonSessionEvaluation).performClick();
        View page = shown(main, "ReadFeedback").getView();
        // The page's progress wheel hides once its data has loaded, and only then are its texts
        // checked.
        waitFor(() -> !page.findViewById(R.id.progressWheel).isShown());
        assertEquals("Good", text(page, R.id.consultantRatingStr));
        assertEquals("I spoke too little,The consultant talked too much、Too few questions for me", text(page, R.id.distribution));
        assertEquals("No\nPictures", text(page, R.id.requirement));
        assertEquals("Excellent", text(page, R.id.connectionRatingStr));
        assertEquals("Bad,No video", text(page, R.id.optionConnectState));
        assertEquals("Mia Chen", text(page, R.id.studentName));
        assertEquals("Bad,Disturbed others", text(page, R.id.optionSituation));
        assertEquals("Thanks", text(page, R.id.compliment));
        assertTrue(((CheckBox) page.findViewById(R.id.isContactClient)).isChecked());
        // The contact box shows the stored choice but cannot be changed.
        assertFalse(page.findViewById(R.id.isContactClient).isEnabled());
    }

    @Test
    public void tooEarlyExpiredOrAbsentShowsItsTip() throws Exception {
        ok(10, AccountInfo.class, l -> api.login(l, "classmate@example.com", "secret3"));
        long now = System.currentTimeMillis();
        // The classmate account's session within the last hour is the one under way. Its formatted
        // time identifies its row in the schedule.
        String underWay = ok(18, VideoList.class, l -> api.fetchVideoRecords(l, now - 3600000L, now)).getVideoInfo().get(0).getSessionTimeText();
        signIn(launch(), "classmate@example.com", "secret3");
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.tabScheduleText).performClick();
        // The tab is ready once the list exists, the under-way row is in it, and the activity is
        // idle.
        waitFor(() -> main.findViewById(R.id.recyclerViewSchedule) != null && row(main, underWay) != null && idle(main));
        row(main, underWay).findViewById(R.id.buttonSessionInfo).performClick();
        sessionPage(main).findViewById(R.id.sessionEvaluationrl).performClick();
        assertEquals("You can rate this session after it ends.", message());
        press(R.id.positiveButton);
        openMonth(main, daysAgo(100));
        row(main, "09:00").findViewById(R.id.buttonSessionEvaluation).performClick();
        assertEquals("The time to rate this session is over.", message());
        press(R.id.positiveButton);
        openMonth(main, daysAgo(2));
        row(main, "13:30").findViewById(R.id.buttonSessionEvaluation).performClick();
        assertEquals("You did not attend this session.", message());
    }

    /** The lobby session of 40 days ago, as the API lists it. */
    private String lobby() throws InterruptedException {
        long now = System.currentTimeMillis();
        // The two-day window from 41 to 39 days ago is expected to hold the lobby session first.
        // Its serial is what the rating calls take.
        return ok(18, VideoList.class, l -> api.fetchVideoRecords(l, now - 41 * DAY, now - 39 * DAY)).getVideoInfo().get(0).getSessionSn();
    }

    /** The rating form, once its questions and classmates have loaded. */
    private static View form(MainActivity main) throws InterruptedException {
        View page = shown(main, "Feedback").getView();
        waitFor(() -> page.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The sub-item popup that a choice opened. */
    private static View popup(MainActivity main, View form) throws Exception {
        // Drawing for 100 ms lets the popup fragment be added before it is looked up by its tag.
        draw(form, Duration.ofMillis(100));
        return shown(main, "FeedbackSubItemsFragment").getView();
    }

    /** Row n of the consultant, material and connection questions, in order. */
    private static View question(View form, int n) {
        // n counts across the sections: each section's child count is subtracted until the index
        // falls inside one. For example, if the consultant section has five rows, n = 6 is row 1
        // of the material section. Past the last section the result is null.
        for (int id : new int[]{R.id.consultantLayout, R.id.materialLayout, R.id.connectionLayout}) {
            ViewGroup section = form.findViewById(id);
            if (n < section.getChildCount()) return section.getChildAt(n);
            n -= section.getChildCount();
        }
        return null;
    }

    /** Taps the option with that label in question n. */
    private static void choose(View form, int n, String option) {
        RadioGroup group = question(form, n).findViewById(R.id.radioGroup);
        // Every option whose label matches exactly is clicked. With no match nothing happens.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((TextView) group.getChildAt(i)).getText().toString().equals(option)) group.getChildAt(i).performClick();
        }
    }

    private static void check(View popup, String item) {
        ViewGroup list = popup.findViewById(R.id.listView);
        // Each row of the popup's list is tested on its checkbox label, and every match is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.checkBox);
            if (box.getText().toString().equals(item)) box.performClick();
        }
    }

    /** The message of the alert on screen, or null. */
    private static String message() {
        // The null check keeps text() from being called when no alert is showing.
        return alert() == null ? null : text(alert(), R.id.msgTextView);
    }

    private static void press(int button) {
        // This needs an alert on screen. alert() is called afresh, so the alert showing now is the
        // one pressed.
        alert().findViewById(button).performClick();
    }
}
