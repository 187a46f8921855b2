/*
 * Told which selected class the user asked to remove.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import com.selmelia.tutormobile_android.reservation.item.PointSubscribeItem;

public interface OnSelectedClassRemoveListener
{
    void onSelectedClassRemove( PointSubscribeItem item );
}
