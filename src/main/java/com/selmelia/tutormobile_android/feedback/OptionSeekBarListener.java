/*
 * Mirrors the radio listener from the seek bar side. Progress i checks the group's child at index
 * i and shows the description of item i-1, while progress 0 clears both the check and the text.
 */
package com.selmelia.tutormobile_android.feedback;

import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

class OptionSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final FeedbackFragment fragment;
    final FeedbackQuestion question;
    final RadioGroup group;
    final TextView view;

    OptionSeekBarListener(FeedbackFragment fragment, FeedbackQuestion question, RadioGroup group, TextView view) {
        this.fragment = fragment;
        this.question = question;
        this.group = group;
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Every change is reported to the fragment, including changes made from code, because the
        // fromUser flag b is never checked. The tag is "seekBar_" followed by the question text.
        fragment.onOptionSelected("seekBar_" + question.question, null, null);

        if (i != 0) {
            group.check(group.getChildAt(i).getId());
            view.setText(question.items.get(i - 1).description);
        } else {
            group.clearCheck();
            view.setText("");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
