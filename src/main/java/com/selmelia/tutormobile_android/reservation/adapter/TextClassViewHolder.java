/*
 * Caches the single time view of a text-only row in SelectedClassAdapter.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.widget.TextView;

class TextClassViewHolder
{
    TextView timeView;

    final SelectedClassAdapter adapter;

    TextClassViewHolder( SelectedClassAdapter adapter )
    {
        this.adapter = adapter;
    }
}
