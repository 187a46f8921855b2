/*
 * Caches the six widgets of a status-3 row, filled once after inflation by SelectedClassAdapter
 * and recovered from the view tag on reuse.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

class SelectedClassViewHolder
{
    TextView timeView;
    TextView costView;
    TextView sessionTypeView;
    Button removeButton;
    LinearLayout backgroundLayout;
    TextView contentView;

    final SelectedClassAdapter adapter;

    SelectedClassViewHolder( SelectedClassAdapter adapter )
    {
        this.adapter = adapter;
    }
}
