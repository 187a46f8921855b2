package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

/**
 * Confirms submission from the dialog: it closes the dialog first, then calls submitAnswers, which
 * shows progress and sends the answers.
 */
class SubmitConfirmClickListener implements View.OnClickListener {
    final SubmitClickListener submitClickListener;

    SubmitConfirmClickListener(SubmitClickListener submitClickListener) {
        this.submitClickListener = submitClickListener;
    }

    @Override
    public void onClick(View v) {
        submitClickListener.adapter.fragment.getBaseActivity().dismissDialog();
        submitClickListener.adapter.submitAnswers();
    }
}
