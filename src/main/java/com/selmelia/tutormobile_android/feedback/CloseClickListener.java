/*
 * Click handler that only hides the soft keyboard through the fragment's base activity. It leaves
 * the fragment open.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FeedbackFragment fragment;

    CloseClickListener(FeedbackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getBaseActivity().hideKeyboard();
    }
}
