package com.selmelia.tutormobile_android;

import android.view.View;

import com.selmelia.tutormobile_android.reservation.presenter.SubscribePresenter;

/**
 * Subscribes to the activity's next session, then closes the dialog.
 */
class MainBookingClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainBookingClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        final SubscribePresenter presenter = new SubscribePresenter(activity);
        presenter.subscribeClasses(activity.nextSession.getSessionSn());
        activity.dismissDialog();
    }
}
