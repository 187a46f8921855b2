/*
 * Forwards a tap on a session-type grid cell to the calendar fragment as the selected slot.
 */
package com.selmelia.tutormobile_android.reservation;

import android.view.View;
import android.widget.AdapterView;

import com.selmelia.tutormobile_android.reservation.adapter.SessionTypeAdapter;

/**
 * Set item click listener.
 *
 */
class SubscribeCalendarItemClickListener implements AdapterView.OnItemClickListener {

    final SubscribeCalendarFragment fragment;

    SubscribeCalendarItemClickListener(SubscribeCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Casts the backing adapter to SessionTypeAdapter and passes the item at the tapped
        // position to selectSlot.
        fragment.selectSlot(((SessionTypeAdapter) adapter.getAdapter()).getItemAt(position));
    }
}
