/*
 * Shows full weekday header labels that cannot be clicked or selected. Positions 0 and 6 are
 * coloured gray_ae and every other position gray_82. Each label uses the fixed
 * tg_full_weekday_textview layout regardless of the resource given to the constructor.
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

public class WeekdayColorAdapter extends WeekdayArrayAdapter {

    public WeekdayColorAdapter(Context context, int resource, List<String> objects, int themeResource) {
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
     * Ignores convertView and inflates a new TextView each call, then colours it by position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        TextView view = (TextView)inflater.inflate(R.layout.tg_full_weekday_textview, null);
        view.setText((String)getItem(position));
        // With seven labels, positions 0 and 6 take gray_ae, while position 3, for example, falls
        // to the else branch and takes gray_82.
        if ((position == 0) || (position == 6)) { // first and last column of the week
            view.setTextColor(getContext().getResources().getColor(R.color.gray_ae));
        } else {
            view.setTextColor(getContext().getResources().getColor(R.color.gray_82));
        }

        return view;
    }
}
