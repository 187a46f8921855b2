/*
 * Installed as a dialog key listener. Keys other than back return false, so the dialog handles
 * them as usual.
 */
package com.selmelia.tutormobile_android.base;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back closes a full-screen fragment through its exit animation, and only when it is cancelable.
 */
class FullScreenKeyListener implements DialogInterface.OnKeyListener {

    final BaseFullScreenFragment fragment;

    FullScreenKeyListener(BaseFullScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && fragment.isCancelable()) {
            fragment.animateHide(false);
        }
        // Back is consumed on both press and release, so the dialog's own back handling never
        // runs. Acting only on ACTION_UP means one press hides the fragment once.
        return true;
    }
}
