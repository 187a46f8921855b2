/*
 * Click handler that closes first the progress indicator and then the dialog on the main activity.
 */
package com.selmelia.tutormobile_android;

import android.view.View;

class MainDismissClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainDismissClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissProgress();
        activity.dismissDialog();
    }
}
