/*
 * Holds the six widgets of one reserved-class row, filled after inflation by ReservedClassAdapter
 * and reused through the view tag.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.widget.Button;
import android.widget.TextView;

class ReservedClassViewHolder
{
    TextView timeView;
    TextView classView;
    TextView titleView;
    TextView titleENView;
    Button firstButton;
    Button secondButton;

    final ReservedClassAdapter adapter;

    ReservedClassViewHolder( ReservedClassAdapter adapter )
    {
        this.adapter = adapter;
    }
}
