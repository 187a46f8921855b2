/*
 * Receives a reserved class and an action code: -1 from the reserve button, otherwise the item's
 * status code.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import com.selmelia.tutormobile_android.reservation.item.ReservationClassItem;

public interface OnReserveActionListener
{
    void onReserveAction( ReservationClassItem classItem, int action );
}
