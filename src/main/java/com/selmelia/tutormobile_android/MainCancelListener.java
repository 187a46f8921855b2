/*
 * When the dialog is cancelled, sets suppressDialog on the main activity and calls cancelAll on
 * the activity's API helper.
 */
package com.selmelia.tutormobile_android;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainCancelListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.suppressDialog = true;
        activity.mobileApiHelper.cancelAll();
    }
}
