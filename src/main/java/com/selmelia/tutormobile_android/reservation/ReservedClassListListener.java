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
     * -1 cancels the lesson directly, 1 opens the item and 2 asks for confirmation first. Other
     * ids do nothing.
     */
    @Override
    public void onReserveAction(ReservationClassItem item, int actionId) {
        switch (actionId) {
            case -1:
                fragment.cancelLesson(item);
                break;

            case 1:
                fragment.onItemClicked(item);
                break;

            case 2:
                fragment.showCancelDialog(item);
                break;
        }
    }
}
