/*
 * Click handler for a selected row's remove button. It hands its PointSubscribeItem to the
 * adapter's notifyRemove, which forwards it only if a listener is set.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.view.View;

import com.selmelia.tutormobile_android.reservation.item.PointSubscribeItem;

class SelectedClassRemoveClickListener implements View.OnClickListener
{
    final SelectedClassAdapter adapter;
    final PointSubscribeItem item;

    SelectedClassRemoveClickListener( SelectedClassAdapter adapter, PointSubscribeItem item )
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick( View v )
    {
        adapter.notifyRemove( item );
    }
}
