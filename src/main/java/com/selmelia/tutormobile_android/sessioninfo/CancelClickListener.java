/*
 * Click handler for the reservation-cancel dialog that asks a new SubscribePresenter to
 * unsubscribe the class keyed by the session's begin timestamp, then closes the dialog.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.view.View;

import com.selmelia.tutormobile_android.reservation.presenter.SubscribePresenter;

class CancelClickListener implements View.OnClickListener {
    final SessionInfoFragment fragment;

    CancelClickListener(SessionInfoFragment sessionInfoFragment) {
        this.fragment = sessionInfoFragment;
    }

    @Override
    public void onClick(View view) {
        new SubscribePresenter(this.fragment.getBaseActivity()).unsubscribeClass(this.fragment.sessionInfo.getSessionBeginDateTS());
        // Dismissal comes after the unsubscribe request, so reserveCancelDialog must be non-null
        // when this runs.
        this.fragment.reserveCancelDialog.dismiss();
    }
}
