/*
 * Click handler for a reserved class's second button. It forwards its item to the adapter with the
 * item's status code, read at click time, as the action.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.view.View;

import com.selmelia.tutormobile_android.reservation.item.ReservationClassItem;

class CancelButtonClickListener implements View.OnClickListener
{
    final ReservedClassAdapter adapter;
    final ReservationClassItem item;

    CancelButtonClickListener( ReservedClassAdapter adapter, ReservationClassItem item )
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick( View v )
    {
        adapter.dispatchAction( item, item.getStatusCode() );
    }

}
