/*
 * Confirm action of the leave-test dialog: stops the recorder and its auto-play, tells the main
 * activity that the environment test ended, then resets the test result.
 */
package com.selmelia.tutormobile_android.setting;

import android.view.View;

class ConfirmLeaveTestListener implements View.OnClickListener {
    final LeaveTestClickListener leaveListener;

    ConfirmLeaveTestListener(LeaveTestClickListener leaveTestClickListener) {
        this.leaveListener = leaveTestClickListener;
    }

    @Override
    public void onClick(View v) {
        this.leaveListener.fragment.recorder.stopRecording();
        this.leaveListener.fragment.recorder.disableAutoPlay();
        this.leaveListener.fragment.mainActivity.onEnvTestEnd();
        this.leaveListener.fragment.resetResult();
    }
}
