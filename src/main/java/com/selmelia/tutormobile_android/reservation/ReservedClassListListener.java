package com.selmelia.tutormobile_android.reservation;

import com.selmelia.tutormobile_android.reservation.adapter.OnReserveActionListener;
import com.selmelia.tutormobile_android.reservation.item.ReservationClassItem;

/**
 * Set view action listener.
 *
 */
class ReservedClassListListener implements OnReserveActionListener {

    final ReservedClassListFragment fragment;

    ReservedClassListListener(ReservedClassListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * -1 (the cancel button) asks for confirmation first; 1 (preview) and 2 (enter) open the
     * session. Other ids do nothing.
     */
    @Override
    public void onReserveAction(ReservationClassItem item, int actionId) {
        switch (actionId) {
            case -1:
                fragment.showCancelDialog(item);
                break;

            case 1:
                fragment.onItemClicked(item);
                break;

            case 2:
                fragment.cancelLesson(item);
                break;
        }
    }
}
