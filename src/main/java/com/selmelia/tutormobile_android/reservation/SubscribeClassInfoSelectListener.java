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
     * The lobby's select button selects or deselects the class, as a tap on a normal row does.
     */
    @Override
    public void onClassSelected(SubscribeClassItem item) {
        fragment.onItemClick(item);
    }
}
