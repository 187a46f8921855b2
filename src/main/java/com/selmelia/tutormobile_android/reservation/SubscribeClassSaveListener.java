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
     * Clears the selection, then closes the confirm dialog.
     */
    @Override
    public void onClick(View view) {
        fragment.resetSelection();
        fragment.confirmDialog.dismiss();
    }
}
