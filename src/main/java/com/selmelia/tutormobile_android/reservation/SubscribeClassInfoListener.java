/*
 * Opens the lobby dialog of the class info list for the class item that was picked.
 */
package com.selmelia.tutormobile_android.reservation;

import com.selmelia.tutormobile_android.reservation.adapter.OnSubscribeItemClickListener;
import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;

/**
 * Set layout listener.
 *
 */
class SubscribeClassInfoListener implements OnSubscribeItemClickListener {

    final SubscribeClassInfoListFragment fragment;

    SubscribeClassInfoListener(SubscribeClassInfoListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribeClassSelected(SubscribeClassItem item) {
        fragment.showLobbyDialog(item);

    }
}
