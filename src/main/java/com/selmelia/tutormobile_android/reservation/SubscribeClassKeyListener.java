/*
 * Handles the back key for the subscribe dialog. Back is acted on only when the key is released,
 * and postDismiss runs only if the dialog is cancelable and not already dismissing.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Set key listener.
 *
 */
class SubscribeClassKeyListener implements DialogInterface.OnKeyListener {
    final SubscribeClassDialogFragment fragment;

    SubscribeClassKeyListener(SubscribeClassDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // A back key press (ACTION_DOWN) returns false here, and only the release is consumed.
        if (KeyEvent.KEYCODE_BACK == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
            if (fragment.isCancelable() && !fragment.isDismissing()) {
                fragment.postDismiss();
            }
            // The release is consumed even when no dismiss is started, so the dialog never handles
            // back itself.
            return true;
        } else {
            return false;
        }
    }
}
