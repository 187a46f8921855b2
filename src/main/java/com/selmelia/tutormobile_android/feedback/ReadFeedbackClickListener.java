/*
 * Click handler that closes the ReadFeedbackFragment it was built with whenever the bound view is
 * tapped.
 */
package com.selmelia.tutormobile_android.feedback;

import android.view.View;

class ReadFeedbackClickListener implements View.OnClickListener{
    final ReadFeedbackFragment fragment;

    ReadFeedbackClickListener(ReadFeedbackFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeFragment();
    }

}
