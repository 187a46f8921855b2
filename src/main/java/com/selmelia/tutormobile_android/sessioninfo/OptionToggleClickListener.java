/*
 * Handles a click on a homework option. It reads the question position and option index from the
 * view's "position_index" tag and flips that option. Every other option of the question is
 * cleared, so at most one stays selected. It then updates the fragment's checkedStates for that
 * position and rebinds the whole list.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

import java.util.List;

class OptionToggleClickListener implements View.OnClickListener {
    final HomeworkAdapter adapter;

    OptionToggleClickListener(HomeworkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag must be "position_index"; "3_1" gives position 3 and index 1.
        String[] tag = ((String) v.getTag()).split("_");
        int position = Integer.parseInt(tag[0]);
        int index = Integer.parseInt(tag[1]);
        List<Boolean> qses = adapter.homework.getQuestions().get(position).getQuestionSelected();
        qses.set(index, !qses.get(index));
        int trueCount = 0;
        // After this loop only the clicked index can be true: clicking a selected option leaves
        // none selected, and clicking another option leaves just that one.
        for (int i = 0; i < qses.size(); ++i) {
            if (i != index) {
                qses.set(i, false);
            }
            if (qses.get(i)) {
                trueCount++;
                // A selected option takes the position out of checkedStates, and a position with
                // none selected is put back as false, so SubmitClickListener sees it as
                // unanswered.
                adapter.fragment.checkedStates.remove(position);
            }
        }
        if (trueCount == 0) {
            adapter.fragment.checkedStates.put(position, false);
        }
        adapter.homework.getQuestions().get(position).setQuestionSelected(qses);
        adapter.notifyDataSetChanged();
    }
}
