/*
 * Caches a header row's text view, stored as its tag, for ClassResultAdapter.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.widget.TextView;

class TextItemViewHolder {
    final ClassResultAdapter adapter;
    TextView textView;

    TextItemViewHolder(ClassResultAdapter adapter) {
        this.adapter = adapter;
    }
}
