/*
 * Click handler that opens a new EnvTestDialogFragment, under a tag of the same name, through the
 * main activity and then dismisses the activity's current dialog.
 */
package com.selmelia.tutormobile_android;

import android.view.View;

import com.selmelia.tutormobile_android.setting.EnvTestDialogFragment;

class MainEnvTestClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainEnvTestClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        final EnvTestDialogFragment fragment = EnvTestDialogFragment.newInstance();
        activity.showDialogFragment("EnvTestDialogFragment", fragment);
        activity.dismissDialog();
    }
}
