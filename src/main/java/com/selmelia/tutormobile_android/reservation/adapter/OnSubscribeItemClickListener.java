/*
 * Told which subscribable class row the user tapped.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;

public interface OnSubscribeItemClickListener
{
    void onSubscribeClassSelected( SubscribeClassItem item );
}
