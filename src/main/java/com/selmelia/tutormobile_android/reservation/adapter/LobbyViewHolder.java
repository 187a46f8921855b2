/*
 * Caches the widgets of one lobby-style subscribe row, so SubscribeClassAdapter fills them once
 * after inflation and recovers them from the view tag on reuse.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class LobbyViewHolder
{
    RelativeLayout backgroundLayout;
    TextView timeView;
    TextView remindView;
    TextView titleView;
    TextView titleENView;
    ImageView classImage;
    ImageView iconImage;
    ImageView tempIcon;

    final SubscribeClassAdapter adapter;

    LobbyViewHolder( SubscribeClassAdapter adapter )
    {
        this.adapter = adapter;
    }
}
