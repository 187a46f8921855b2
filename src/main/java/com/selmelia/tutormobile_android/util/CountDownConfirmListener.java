/*
 * Button handler used by the countdown dialog when no OK listener is given; clicking just
 * dismisses the dialog it holds.
 */
package com.selmelia.tutormobile_android.util;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class CountDownConfirmListener implements View.OnClickListener {
    final AlertDialog dialog;

    CountDownConfirmListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
