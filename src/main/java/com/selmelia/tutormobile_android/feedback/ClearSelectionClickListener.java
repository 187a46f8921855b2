/*
 * Runs when the user clears the feedback selection. It hides the keyboard, cancels pending
 * feedback requests if the progress wheel is showing, and then dismisses the fragment.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.View;

class ClearSelectionClickListener implements View.OnClickListener {
    final FeedbackFragment fragment;

    ClearSelectionClickListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getBaseActivity().hideKeyboard();
        if (fragment.progressWheel.isShown())
            fragment.feedbackApi.cancelAll();
        fragment.dismiss();
    }
}
