/*
 * Click handler for a reserved class's first button. It always dispatches its item with action -1,
 * which reaches the listener unchanged through the adapter.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.view.View;

import com.selmelia.tutormobile_android.reservation.item.ReservationClassItem;

class ReserveButtonClickListener implements View.OnClickListener
{
    final ReservedClassAdapter adapter;
    final ReservationClassItem item;

    ReserveButtonClickListener( ReservedClassAdapter adapter, ReservationClassItem item )
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick( View v )
    {
        adapter.dispatchAction( item, -1 );
    }

}
