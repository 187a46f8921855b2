/*
 * Close handler for the confirm dialog; the subscribe dialog behind it stays open.
 */
package com.selmelia.tutormobile_android.reservation;

import android.view.View;

/**
 * Set dismiss confirm dialog listener.
 *
 */
class SubscribeClassDismissListener implements View.OnClickListener {

    final SubscribeClassDialogFragment fragment;

    SubscribeClassDismissListener(SubscribeClassDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.confirmDialog.dismiss();
    }
}
