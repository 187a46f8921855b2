/*
 * Each click calls dismiss() on the fragment it was built with, whichever view it is attached to.
 */
package com.selmelia.tutormobile_android.base;

import android.view.View;

/**
 * Close button of the notice dialog.
 */
class DialogClickListener implements View.OnClickListener {

    final BaseDialogFragment fragment;

    DialogClickListener(BaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismiss();
    }
}
