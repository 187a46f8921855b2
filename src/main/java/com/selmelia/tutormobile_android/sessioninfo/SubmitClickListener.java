package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Handles the submit row. When checkedStates is empty it asks for confirmation, and
 * SubmitConfirmClickListener then submits. Otherwise it warns that questions are unanswered and
 * scrolls to one of them.
 */
class SubmitClickListener implements View.OnClickListener {
    final HomeworkAdapter adapter;

    SubmitClickListener(HomeworkAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // An empty checkedStates is the case in which the confirm dialog is shown.
        if(adapter.fragment.checkedStates.size() == 0) {
            adapter.fragment.getBaseActivity().showDialogWithOneButton(R.drawable.learning_icon_tips, adapter.fragment.getString(R.string.alertTitle),
                    adapter.fragment.getString(R.string.sessionSubmitTip), adapter.fragment.getString(R.string.confirm),
                    new SubmitConfirmClickListener(this), adapter.fragment.getBaseActivity().getString(R.string.cancel));
        } else {
            // When there are more entries than questions, nothing happens.
            if(adapter.fragment.checkedStates.size() <= adapter.homework.getQuestions().size()) {
                List<Map.Entry<Integer, Boolean>> list = new ArrayList<>(adapter.fragment.checkedStates.entrySet());
                // Keys are sorted by their string form, so positions 10 and 9 sort as 10, then 9.
                Collections.sort(list, new EntryKeyComparator(this));
                for(int i = 0; i < list.size(); ++i) {
                    adapter.fragment.getBaseActivity().showAlertDialog(R.drawable.learning_icon_tips, adapter.fragment.getString(R.string.alertTitle),
                            adapter.fragment.getString(R.string.sessionCheckSubmit), adapter.fragment.getString(R.string.iknown));
                    // Scrolls to the first sorted key's position.
                    adapter.fragment.homeworkRecyclerView.smoothScrollToPosition(list.get(0).getKey());
                }
                adapter.fragment.homeworkItemAdapter.notifyDataSetChanged();
            }
        }
    }
}
