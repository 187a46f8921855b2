/*
 * Dialog cancel handler that finishes the sign-in activity, so backing out of the dialog also
 * closes the screen.
 */
package com.selmelia.tutormobile_android;

import android.content.DialogInterface;

class HomeSigninCancelListener implements DialogInterface.OnCancelListener {
    final HomeSigninActivity activity;

    HomeSigninCancelListener(HomeSigninActivity homeSigninActivity) {
        activity = homeSigninActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
