/*
 * Close handler for the cancel dialog of the class info list: it broadcasts the data list and then
 * dismisses the dialog.
 */
package com.selmelia.tutormobile_android.reservation;

import android.view.View;

/**
 * Set dialog close listeners.
 *
 */
class SubscribeClassInfoCloseListener implements View.OnClickListener {

    final SubscribeClassInfoListFragment fragment;

    SubscribeClassInfoCloseListener(SubscribeClassInfoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.broadcastDatalist();
        fragment.cancelDialog.dismiss();
    }
}
