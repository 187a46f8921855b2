/*
 * Asks the user to confirm leaving the environment test in a one-button dialog, whose confirm
 * action is a ConfirmLeaveTestListener that reaches the fragment through this listener.
 */
package com.selmelia.tutormobile_android.setting;

import android.view.View;

import com.vipabc.vipmobile.R;

/**
 * 離開 環境測試
 */
class LeaveTestClickListener implements View.OnClickListener {
    final EnvTestDialogFragment fragment;

    LeaveTestClickListener(EnvTestDialogFragment envTestDialogFragment) {
        this.fragment = envTestDialogFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.getBaseActivity().showDialogWithOneButton(R.drawable.learning_icon_tips, this.fragment.getString(R.string.sureLeaveTest), "", this.fragment.getString(R.string.confirm), new ConfirmLeaveTestListener(this), this.fragment.getString(R.string.cancel));
    }
}
