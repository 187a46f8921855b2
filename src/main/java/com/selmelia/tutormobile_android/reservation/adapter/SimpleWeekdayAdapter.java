/*
 * Shows weekday header labels in square cells that cannot be clicked or selected. Each label is
 * drawn with the fixed cal_square_weekday_cell layout. The resource and theme passed to the
 * constructor only reach the superclass.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.WeekdayArrayAdapter;
import com.vipabc.vipmobile.R;

import java.util.List;

public class SimpleWeekdayAdapter extends WeekdayArrayAdapter {

    public SimpleWeekdayAdapter(Context context, int resource, List<String> objects, int themeResource) {
        super(context, resource, objects, themeResource);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Ignores convertView and inflates a new TextView on every call, so header views are never
     * recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        TextView view = (TextView) inflater.inflate(R.layout.cal_square_weekday_cell, null);
        view.setText((String) getItem(position));

        return view;
    }
}
