/*
 * Close-button handler that starts dismissing the subscribe dialog through postDismiss.
 */
package com.selmelia.tutormobile_android.reservation;

import android.view.View;

/**
 * Set close click listener.
 */
class SubscribeClassCloseListener implements View.OnClickListener {

    final SubscribeClassDialogFragment fragment;

    SubscribeClassCloseListener(SubscribeClassDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.postDismiss();
    }
}
