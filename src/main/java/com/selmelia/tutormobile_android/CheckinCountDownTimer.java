/*
 * Countdown timer that logs each tick under its owner's tag and, when the countdown ends, asks the
 * owning CheckinStateControl to fetch the next session again.
 */
package com.selmelia.tutormobile_android;

import android.os.CountDownTimer;

import com.j.b.Logger;

class CheckinCountDownTimer extends CountDownTimer {
    final CheckinStateControl owner;

    CheckinCountDownTimer(CheckinStateControl checkinStateControl, long startTime, long interval) {
        super(startTime, interval);
        owner = checkinStateControl;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        Logger.d(owner.tag, "onTick:" + millisUntilFinished);
    }

    @Override
    public void onFinish() {
        owner.requestNextSession();
    }
}
