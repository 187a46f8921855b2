/*
 * Callback that receives the SubscribeClassItem the user chose.
 */
package com.selmelia.tutormobile_android.reservation;

import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;

public interface OnClassSelectedListener
{
    public void onClassSelected( SubscribeClassItem item );
}
