/*
 * Drives the homework page of the absent 13:30 session end to end, from the schedule tab through
 * the session page into the homework list. The list has three items: a choice question, then two
 * word-matching questions, the last of which also holds the submit button. Answers are set by
 * clicking option views in each row's selectPredicate group. Every lookup first scrolls to the
 * position and lays out the list, since an off-screen row has no view holder. The test checks the
 * alert for a missing answer and the scroll back to it, the confirm alert, and the score both
 * right after submitting and on reopening.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.schedule.ScheduleTestBase;
import com.vipabc.vipmobile.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The homework of the absent session three days ago: a choice and two words to match with their
 * meanings. Unanswered stops the submit; the scored homework shows read-only with its score.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkFragmentTest extends ScheduleTestBase {

    @Test
    public void answerSubmitAndReadTheScore() throws Exception {
        MainActivity main = schedule();
        // Relies on the 13:30 row being among the sessions of the month the tab opens on, since no
        // openMonth is called.
        row(main, "13:30").findViewById(R.id.buttonSessionInfo).performClick();
        View page = sessionPage(main);
        RecyclerView list = homework(main, page);

        View choice = row(list, 0), ticket = row(list, 1);
        assertEquals("I bought a train ___.", text(choice, R.id.questionText));
        assertEquals("ticket", text(((ViewGroup) choice.findViewById(R.id.selectPredicate)).getChildAt(0), R.id.selectText));
        assertEquals("ticket", ((HomeworkViewHolder) list.getChildViewHolder(ticket)).questionText.getText().toString());
        ViewGroup meanings = ticket.findViewById(R.id.questionLinear);
        assertEquals("A", text(meanings.getChildAt(0), R.id.alphabetText));
        assertEquals("a book that shows who you are", text(meanings.getChildAt(0), R.id.questionText));
        assertEquals("B", text(((ViewGroup) ticket.findViewById(R.id.selectPredicate)).getChildAt(1), R.id.selectTextAlpha));

        // ticket is B, passport wrongly B too; the choice left out stops the submit and the list
        // goes back to it
        answer(list, 1, 1);
        answer(list, 2, 1);
        submit(list);
        // Right after the alert the list still starts at row 1, the last one scrolled to. The move
        // back to row 0 comes only after a second of looper time.
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("Please answer every question first.", text(alert(), R.id.msgTextView));
        pass(Duration.ofSeconds(1));
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        alert().findViewById(R.id.positiveButton).performClick();

        // two of three right once confirmed
        answer(list, 0, 0);
        submit(list);
        assertEquals("Submit your answers?", text(alert(), R.id.msgTextView));
        alert().findViewById(R.id.positiveButton).performClick();
        HomeworkFragment homework = shown(main, "HomeworkFragment");
        waitFor(() -> homework.getView().findViewById(R.id.scoreLayout).isShown());
        assertScored(homework.getView());

        // opened again: read-only, with the score
        homework.getView().findViewById(R.id.backImage).performClick();
        // Waits until the fragment is removed, so the next homework() finds the newly opened page
        // and not the closing one.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("HomeworkFragment") == null);
        list = homework(main, page);
        assertScored(main.getSupportFragmentManager().findFragmentByTag("HomeworkFragment").getView());
    }

    // the homework page of the session page, once its questions show
    private static RecyclerView homework(MainActivity main, View page) throws InterruptedException {
        page.findViewById(R.id.sessionHomeworkrl).performClick();
        // shown() also waits for the progress to go, and the wait below for the questions' rows to
        // be bound.
        HomeworkFragment homework = shown(main, "HomeworkFragment");
        RecyclerView list = homework.getView().findViewById(R.id.homeworkRecyclerView);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static void assertScored(View homework) {
        // The score text carries a space on each side.
        assertEquals(" 67 ", text(homework, R.id.scoreText));
        RecyclerView list = homework.findViewById(R.id.homeworkRecyclerView);
        assertTrue(list.isShown());
        // submit() finds submitText in the last of these three items, so the button belongs to the
        // third question's row.
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 0, answered right, shows the selected checkbox. Row 2, where passport was given B,
        // shows the wrong mark.
        assertEquals(R.drawable.checkbox_selected, mark(row(list, 0)));
        assertEquals(R.drawable.question_wrong, mark(row(list, 2)));
    }

    private static int mark(View row) {
        // getCreatedFromResId gives the resource the ImageView's drawable was loaded from, so
        // marks are compared by resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.numberImage)).getDrawable()).getCreatedFromResId();
    }

    // the list's row of the position, scrolled to as a finger would
    private static View row(RecyclerView list, int position) {
        // scrollToPosition only asks for the scroll; the layout pass that follows binds the row,
        // without which findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void answer(RecyclerView list, int question, int option) {
        ((ViewGroup) row(list, question).findViewById(R.id.selectPredicate)).getChildAt(option).performClick();
        layout(list);
    }

    private static void submit(RecyclerView list) {
        // The submit button is in the list's last row, so that row is scrolled into view first.
        row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.submitText).performClick();
    }
}
