/*
 * Receives results from child full-screen fragments and opens the subscribe dialog when the
 * reserved-class list asks for it. Closing a child does nothing.
 */
package com.selmelia.tutormobile_android.reservation;

import android.os.Bundle;

import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.selmelia.tutormobile_android.base.FragmentCallback;

/**
 * Set fragment callback of the reserved class list.
 *
 */
class ReservationFragmentListener implements FragmentCallback {

    final ReservationFragment fragment;

    ReservationFragmentListener(ReservationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(BaseFullScreenFragment fragment, Object data) {
        if (fragment instanceof ReservedClassListFragment) {
            if (data instanceof Bundle) {
                // Bundle.getInt returns 0 for a missing key, so only an explicit action of 1 opens
                // the dialog.
                if (1 == ((Bundle) data).getInt("KEY_OF_ACTION")) {
                    this.fragment.showSubscribeDialog();
                }
            }
        }
    }

    @Override
    public void onClose(BaseFullScreenFragment fragment) {
    }
}
