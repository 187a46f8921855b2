/*
 * Button handler used by the confirm dialog when no OK listener is given; it only dismisses that
 * dialog.
 */
package com.selmelia.tutormobile_android.util;

import android.support.v7.app.AlertDialog;
import android.view.View;

final class ConfirmDismissListener implements View.OnClickListener {
    final AlertDialog dialog;

    ConfirmDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
