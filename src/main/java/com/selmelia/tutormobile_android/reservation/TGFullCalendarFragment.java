/*
 * Caldroid calendar drawn in the full-screen theme. Like the square one, it hides the title, makes
 * the arrows invisible, adds 10 dp of top padding and returns to today on each resume. It also
 * colours the weekday row with the theme colour. Date cells come from CalendarCellAdapter with an
 * empty extra-data map, and weekday headers use the full names from name_of_week.
 */
package com.selmelia.tutormobile_android.reservation;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.WeekdayArrayAdapter;
import com.selmelia.tutormobile_android.reservation.adapter.WeekdayColorAdapter;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * Calendar fragment in full screen style.
 *
 */
public class TGFullCalendarFragment extends CaldroidFragment {

    @Override
    public void onAttach(Activity activity) {
        // The theme is set on attach, before onCreateView inflates the calendar.
        super.onAttach(activity);

        // Apply the full screen calendar style
        setThemeResource(R.style.CaldroidFullScreen);
    }

    private void hideArrowButtons() {
        // INVISIBLE keeps the arrows' space in the layout, unlike GONE.
        getLeftArrowButton().setVisibility(View.INVISIBLE);
        getRightArrowButton().setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Hide title view
        View titleView = view.findViewById(R.id.calendar_title_view);
        titleView.setVisibility(View.GONE);

        // Gives the weekday header row the theme colour as its background.
        getWeekdayGridView().setBackgroundColor(
                getResources().getColor(R.color.theme_color));

        // Turns 10 dp into pixels for the current screen density, used as the pager's top padding.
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
        // On every resume the calendar returns to today's month.
        moveToDate(DateUtils.today());
    }


    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Each month's grid gets a new empty map from createExtraData, not Caldroid's own extra
        // data.
        return new CalendarCellAdapter(getActivity(), month, year,
                getCaldroidData(), createExtraData());
    }

    @Override
    public WeekdayArrayAdapter getNewWeekdayAdapter(int themeResource) {
        return new WeekdayColorAdapter(getActivity(), android.R.layout.simple_list_item_1, getDaysOfWeek(), themeResource);
    }

    /**
     * Returns a new, empty map on each call.
     */
    public static HashMap<String, Object> createExtraData() {
        return new HashMap<>();
    }

    @Override
    protected ArrayList<String> getDaysOfWeek() {
        String[] week = getResources().getStringArray(R.array.name_of_week);
        ArrayList<String> result = new ArrayList<>();
        // Names are added whole and in array order.
        for (String day : week) {
            result.add(day);
        }
        return result;
    }
}
