/*
 * Runs as a self-rescheduling tick on the activity's handler. It reads alertDialog,
 * lastDialogShownTime and the Long tag of the count-down view. It stops posting itself once the
 * dialog is gone, the tag is missing or the time has run out.
 */
package com.selmelia.tutormobile_android.base;

import android.widget.TextView;

import com.vipabc.vipmobile.R;

/**
 * Once a second rewrites the "(mm:ss" count-down of the alert on screen from the remaining time
 * kept in the count-down text's tag, counted from when the dialog was shown; dismisses the alert
 * when the time is up.
 */
class DismissCountDownRunnable implements Runnable {

    final BaseAppCompatActivity activity;

    DismissCountDownRunnable(BaseAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Returning without posting again ends the loop, so a closed dialog gets no further ticks
        // from this runnable.
        if (activity.alertDialog == null || !activity.alertDialog.isShowing()) {
            return;
        }
        TextView textView = (TextView) activity.alertDialog.findViewById(R.id.countDownText);
        if (textView == null || !(textView.getTag() instanceof Long)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first tick comes one second after the dialog was shown.
        if (activity.lastDialogShownTime == Long.MIN_VALUE) {
            activity.lastDialogShownTime = now - 1000;
        }
        // The tag holds the total duration from the time the dialog was shown. Example: a tag of
        // 90000 with 5000 ms elapsed leaves 85000, which is shown as 01:25.
        long remaining = (Long) textView.getTag() - (now - activity.lastDialogShownTime);
        if (remaining <= 0) {
            activity.dismissDialog();
            return;
        }
        int minutes = (int) (remaining / 60000);
        int seconds = (int) ((remaining - minutes * 60000L) / 1000);
        textView.setText(String.format("(%02d:%02d" + activity.getString(R.string.timeAfterStartSession), minutes, seconds));
        activity.handler.postDelayed(this, 1000);
    }
}
