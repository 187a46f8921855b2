/*
 * Periodic task that marks the enter-session icon and text as selected only while the current time
 * is inside the session window. While the session has not begun, it also refreshes the countdown
 * and reposts fragment.countDownTask one second later.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

class CountdownRunnable implements Runnable {
    final SessionInfoFragment fragment;

    CountdownRunnable(SessionInfoFragment sessionInfoFragment) {
        this.fragment = sessionInfoFragment;
    }

    @Override
    public void run() {
        // Begin and end timestamps are in milliseconds and are divided by 1000, so
        // isInSessionWindow receives seconds.
        if (this.fragment.isInSessionWindow(this.fragment.sessionInfo.getSessionBeginDateTS() / 1000, this.fragment.sessionInfo.getSessionEndDateTS() / 1000)) {
            this.fragment.setSelectedPair(this.fragment.sessionIcon, this.fragment.enterSessionText, true);
        } else {
            this.fragment.setSelectedPair(this.fragment.sessionIcon, this.fragment.enterSessionText, false);
        }
        // Re-schedules itself every second until the countdown runs out
        if (this.fragment.sessionInfo.getSessionBeginDateTS() - (System.currentTimeMillis() - this.fragment.baseTime) >= 0) {
            // The remaining time is begin minus (now minus baseTime). For example, begin 10,000
            // with an adjusted now of 9,500 leaves 500, which is at least 0, so another tick
            // follows, and a result of exactly 0 still ticks once more.
            this.fragment.updateCountDown();
            this.fragment.handler.postDelayed(this.fragment.countDownTask, 1000L);
            return;
        }
        // Once the begin time has passed, the countdown is hidden and nothing is reposted, which
        // ends the loop.
        this.fragment.countDownText.setVisibility(View.GONE);
    }
}
