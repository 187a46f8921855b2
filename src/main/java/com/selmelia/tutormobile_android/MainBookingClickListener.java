package com.selmelia.tutormobile_android;

import android.view.View;

import com.selmelia.tutormobile_android.reservation.presenter.SubscribePresenter;

/**
 * Books the instant session offered by the settings result, then closes the dialog.
 */
class MainBookingClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainBookingClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        final SubscribePresenter presenter = new SubscribePresenter(activity);
        presenter.subscribeClass(activity.nextSession.getInstantSessionTime());
        activity.dismissDialog();
    }
}
