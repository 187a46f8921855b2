/*
 * Holds the views of one month row. ScheduleDateAdapter builds it from item_exp_date_month and on
 * bind sets monthText and a click listener on itemView.
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.vipabc.vipmobile.R;

public class MonthViewHolder extends ChildViewHolder {
    public TextView monthText;

    public View itemView;

    final ScheduleDateAdapter adapter;

    public MonthViewHolder(ScheduleDateAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
        itemView = view;
        monthText = (TextView) view.findViewById(R.id.textMonth);
    }
}
