package com.selmelia.tutormobile_android.reservation;

import android.view.View;

/**
 * Set confirm click listener in dialog.
 *
 */
class SubscribeClassSaveListener implements View.OnClickListener {

    final SubscribeClassDialogFragment fragment;

    SubscribeClassSaveListener(SubscribeClassDialogFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Closes the subscribe dialog, which drops the selection, then closes the confirm dialog.
     */
    @Override
    public void onClick(View view) {
        fragment.resetResult();
        fragment.confirmDialog.dismiss();
    }
}
