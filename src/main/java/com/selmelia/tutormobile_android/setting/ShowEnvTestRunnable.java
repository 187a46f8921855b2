/*
 * When run, asks the base activity to show a new EnvTestDialogFragment under the name
 * "EnvTestDialogFragment".
 */
package com.selmelia.tutormobile_android.setting;

class ShowEnvTestRunnable implements Runnable{
    final SettingFragment fragment;

    ShowEnvTestRunnable(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getBaseActivity().showDialogFragment("EnvTestDialogFragment", EnvTestDialogFragment.newInstance());
    }
}
