/*
 * Taps do nothing while the fragment's clickable flag is false. Otherwise they start the exit
 * through animateHide(false).
 */
package com.selmelia.tutormobile_android.base;

import android.view.View;

/**
 * A tap on the background of a full-screen fragment closes it without a result.
 */
class FullScreenClickListener implements View.OnClickListener {

    final BaseFullScreenFragment fragment;

    FullScreenClickListener(BaseFullScreenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.clickable) {
            fragment.animateHide(false);
        }
    }
}
