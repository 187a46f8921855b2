/*
 * Caches the background, time and remind widgets of a normal subscribe row, for reuse by
 * SubscribeClassAdapter.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.widget.RelativeLayout;
import android.widget.TextView;

class NormalViewHolder
{
    RelativeLayout backgroundLayout;
    TextView timeView;
    TextView remindView;

    final SubscribeClassAdapter adapter;

    NormalViewHolder( SubscribeClassAdapter adapter )
    {
        this.adapter = adapter;
    }
}
