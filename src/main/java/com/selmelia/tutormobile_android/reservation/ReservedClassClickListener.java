/*
 * Click handler for confirming the cancellation of one reserved class. Each click builds a new
 * SubscribePresenter, asks it to unsubscribe the class by its start time, and then closes the
 * fragment's cancel dialog.
 */
package com.selmelia.tutormobile_android.reservation;

import android.view.View;

import com.selmelia.tutormobile_android.reservation.item.ReservationClassItem;
import com.selmelia.tutormobile_android.reservation.presenter.SubscribePresenter;

/**
 * Set cancel reservation listener.
 *
 */
class ReservedClassClickListener implements View.OnClickListener {

    final ReservedClassListFragment fragment;
    final ReservationClassItem item;

    ReservedClassClickListener(ReservedClassListFragment fragment, ReservationClassItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        SubscribePresenter subscribePresenter = new SubscribePresenter(fragment.getBaseActivity());
        // The start time of the class is the key sent for unsubscribing.
        subscribePresenter.unsubscribeClass(item.getClassInfo().getStartTime());
        fragment.cancelDialog.dismiss();
    }
}
