package com.selmelia.tutormobile_android.reservation;

import android.view.View;
import android.widget.AdapterView;

import com.selmelia.tutormobile_android.reservation.adapter.SubscribeClassAdapter;
import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;

/**
 * Set item click listener.
 *
 */
class SubscribeClassInfoItemClickListener implements AdapterView.OnItemClickListener {
    final SubscribeClassInfoListFragment fragment;

    SubscribeClassInfoItemClickListener(SubscribeClassInfoListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Status 1 (a normal row) selects or deselects the class and status 2 asks to cancel. Other
     * statuses are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        SubscribeClassItem item = (SubscribeClassItem) ((SubscribeClassAdapter) adapter.getAdapter())
                .getSubscribeItem(position);

        if (1 == item.getStatus()) {
            fragment.onItemClick(item);
        } else if (2 == item.getStatus()) {
            fragment.showCancelDialog(item);
        }
    }
}
