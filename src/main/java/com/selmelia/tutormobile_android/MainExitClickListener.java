/*
 * Click handler that dismisses the dialog, finishes the main activity and then calls
 * TutorMobileUtils2.exitApp, in that order.
 */
package com.selmelia.tutormobile_android;

import android.view.View;

import com.selmelia.tutormobile_android.util.TutorMobileUtils2;

class MainExitClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainExitClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
        activity.finish();
        TutorMobileUtils2.exitApp();
    }
}
