/*
 * Caches a session type row's label and check mark, stored as the row's tag, for
 * SessionTypeAdapter.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SessionTypeViewHolder {
    final SessionTypeAdapter adapter;
    TextView nameView;
    ImageView checkImage;

    SessionTypeViewHolder(SessionTypeAdapter adapter) {
        this.adapter = adapter;
    }
}
