/*
 * Handles the removal of a selected class from the points list. It takes the class out through the
 * fragment's points manager, reloads the list, and broadcasts the removed class so other views can
 * update.
 */
package com.selmelia.tutormobile_android.reservation;

import com.selmelia.tutormobile_android.reservation.adapter.OnSelectedClassRemoveListener;
import com.selmelia.tutormobile_android.reservation.item.PointSubscribeItem;

/**
 * Set cancel action callback.
 *
 */
class SubscribeClassPointsListener implements OnSelectedClassRemoveListener {

    final SubscribeClassPointsFragment fragment;

    SubscribeClassPointsListener(SubscribeClassPointsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelectedClassRemove(PointSubscribeItem item) {
        fragment.getPointsManager()
                .removeSelected(item.getSubscribeInfo());

        // The list is reloaded only after removeSelected has run, so it no longer shows the
        // removed class.
        fragment.reloadClasses();

        fragment.broadcastData(item.getSubscribeInfo());
    }
}
