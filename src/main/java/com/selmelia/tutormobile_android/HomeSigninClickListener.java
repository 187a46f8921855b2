/*
 * Click handler that shows the sign-in fragment and then dismisses the dialog, both through
 * methods of the sign-in activity.
 */
package com.selmelia.tutormobile_android;

import android.view.View;

class HomeSigninClickListener implements View.OnClickListener {
    final HomeSigninActivity activity;

    HomeSigninClickListener(HomeSigninActivity homeSigninActivity) {
        activity = homeSigninActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showSigninFragment();
        activity.dismissDialog();
    }
}
