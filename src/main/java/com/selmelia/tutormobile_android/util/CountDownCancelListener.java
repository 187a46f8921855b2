/*
 * Button handler used by the countdown dialog when no cancel listener is given; clicking just
 * dismisses the dialog it holds.
 */
package com.selmelia.tutormobile_android.util;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class CountDownCancelListener implements View.OnClickListener {
    final AlertDialog dialog;

    CountDownCancelListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
