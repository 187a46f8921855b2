/*
 * Caches the three text views of one result row, stored as its tag, for ClassResultAdapter
 * rebinding.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.widget.TextView;

class ResultViewHolder {
    final ClassResultAdapter adapter;
    TextView timeView;
    TextView resultView;
    TextView sessionTypeView;

    ResultViewHolder(ClassResultAdapter adapter) {
        this.adapter = adapter;
    }
}
