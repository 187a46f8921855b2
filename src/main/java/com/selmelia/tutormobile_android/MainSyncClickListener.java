/*
 * Click handler that shows progress, sets enterSessionPending, and asks the API helper for the
 * server time with the main activity as listener, then dismisses the dialog.
 */
package com.selmelia.tutormobile_android;

import android.view.View;

class MainSyncClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainSyncClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showProgress();
        activity.enterSessionPending = true;
        activity.mobileApiHelper.fetchServerTime(activity);
        activity.dismissDialog();
    }
}
