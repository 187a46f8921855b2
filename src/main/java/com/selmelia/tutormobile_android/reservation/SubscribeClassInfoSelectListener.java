package com.selmelia.tutormobile_android.reservation;

import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;

/**
 * Set class selection listener.
 *
 */
class SubscribeClassInfoSelectListener implements OnClassSelectedListener {

    final SubscribeClassInfoListFragment fragment;

    SubscribeClassInfoSelectListener(SubscribeClassInfoListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Opens the lobby dialog, the same as a plain selection.
     */
    @Override
    public void onClassSelected(SubscribeClassItem item) {
        fragment.showLobbyDialog(item);
    }
}
