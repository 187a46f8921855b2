/*
 * Caldroid calendar drawn in the square theme, with its title hidden, its month arrows made
 * invisible and a 10 dp gap above the date pager. Each resume moves the calendar back to today.
 * Date cells come from CalendarGridAdapter, and weekday headers are cut down from the name_of_week
 * string array.
 */
package com.selmelia.tutormobile_android.reservation;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j.b.a.LanguageSettings;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.WeekdayArrayAdapter;
import com.selmelia.tutormobile_android.reservation.adapter.CalendarGridAdapter;
import com.selmelia.tutormobile_android.reservation.adapter.SimpleWeekdayAdapter;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;

/**
 * Calendar fragment in square style.
 */
public class TGCalendarSquareFragment extends CaldroidFragment {

    /**
     * The theme is set on attach, before Caldroid builds its views in onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Apply the square calendar style
        setThemeResource(R.style.CaldroidSquare);
    }

    private void hideArrowButtons() {
        // INVISIBLE rather than GONE, so the arrows still take their space in the layout.
        getLeftArrowButton().setVisibility(View.INVISIBLE);
        getRightArrowButton().setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Hide title view
        View titleView = view.findViewById(R.id.calendar_title_view);
        titleView.setVisibility(View.GONE);

        // Turns 10 dp into pixels for the current screen density; at density 2.0 that is 20 px of
        // top padding.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10,
                getResources().getDisplayMetrics());
        getDateViewPager().setPadding(0, (int)px, 0, 0);

        hideArrowButtons();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so any month the user had scrolled to is replaced by today's.
        moveToDate(DateUtils.today());
    }


    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Passes Caldroid's own data and extra-data maps on to each month's grid.
        return new CalendarGridAdapter(getActivity(), month, year,
                getCaldroidData(), getExtraData());
    }

    @Override
    public WeekdayArrayAdapter getNewWeekdayAdapter(int themeResource) {
        return new SimpleWeekdayAdapter(getActivity(), android.R.layout.simple_list_item_1, getDaysOfWeek(), themeResource);
    }

    @Override
    protected ArrayList<String> getDaysOfWeek() {
        String[] week = getResources().getStringArray(R.array.name_of_week);
        ArrayList<String> result = new ArrayList<>();
        for (String day : week) {
            // In Chinese the characters from the third one onward are kept; otherwise only the
            // first letter is, so "Sunday" becomes "S".
            if (LanguageSettings.isChineseLanguage(getActivity())) {
                result.add(day.substring(2));
            } else {
                result.add(day.substring(0, 1));
            }
        }
        return result;
    }
}
