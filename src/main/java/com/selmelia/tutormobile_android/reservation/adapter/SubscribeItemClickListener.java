/*
 * Click handler attached to a lobby row's background. It passes the bound SubscribeClassItem to
 * the adapter, which forwards it only if a listener is set.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.view.View;

import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;

class SubscribeItemClickListener implements View.OnClickListener
{
    final SubscribeClassAdapter adapter;
    final SubscribeClassItem item;

    SubscribeItemClickListener( SubscribeClassAdapter adapter, SubscribeClassItem item )
    {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick( View v )
    {
        adapter.notifyItemClicked( item );
    }
}
