/*
 * Keeps a seek bar and a description text in step with a radio group. The checked button's child
 * index becomes the bar's progress, and index n shows the description of the question's item n-1.
 */
package com.selmelia.tutormobile_android.feedback;

import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

class OptionCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final FeedbackFragment fragment;
    final RadioGroup group;
    final SeekBar bar;
    final TextView view;
    final FeedbackQuestion question;

    OptionCheckedListener(FeedbackFragment fragment, RadioGroup group, SeekBar bar, TextView view, FeedbackQuestion question) {
        this.fragment = fragment;
        this.group = group;
        this.bar = bar;
        this.view = view;
        this.question = question;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        View radioButton = group.findViewById(i);

        int checkId = group.indexOfChild(radioButton);

        Log.i(FeedbackFragment.logTag2, "Check id: " + checkId);
        // Index 0, the first child, counts as no rating and clears the text. For example, index 3
        // sets progress 3 and shows items.get(2). A cleared group passes id -1, which finds no
        // child, so the index is -1 and this else branch runs.
        if (checkId > 0) {
            bar.setProgress(checkId);
            view.setText(question.items.get(checkId - 1).description);
        } else {
            bar.setProgress(checkId);
            view.setText("");
        }
    }
}
