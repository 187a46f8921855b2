/*
 * Draws each day cell of a Caldroid month grid. The library's state flags come first, then the
 * cell's background is replaced with a class icon. The icon depends on three things: whether the
 * day is selected, whether it is today, and whether SubscribeClassManager returns a class for that
 * day's milliseconds. customizeTextView does the state work and sets the day number, then hands
 * the cell to styleCell for colours and icons. setSquareLayout resizes the cell whenever an icon
 * is used. The cell's padding is saved at the start and restored at the end around all of this.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;
import com.selmelia.tutormobile_android.reservation.SubscribeClassManager;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.vipabc.vipmobile.R;

import hirondelle.date4j.DateTime;

import java.util.Map;
import java.util.TimeZone;

public class CalendarGridAdapter extends CaldroidGridAdapter {
    public CalendarGridAdapter(Context context, int month, int year, Map<String, Object> caldroidData, Map<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    /**
     * Padding is read first because setting a background drawable in styleCell can replace the
     * view's padding. The saved values are put back as the last step.
     */
    @Override
    protected void customizeTextView(int position, CellView cellView) {
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();
        DateTime date = datetimeList.get(position);

        // Clears state flags from an earlier binding of this view, so they do not carry over to
        // the new date.
        cellView.resetCustomStates();
        // Starts from the default text colour; styleCell may override it for selected days and
        // today.
        cellView.setTextColor(defaultTextColorRes);

        if (date.equals(getToday())) {
            cellView.addCustomState(CellView.STATE_TODAY);
        }

        // Days from the previous or next month, which fill the grid's first and last rows, get
        // their own state.
        if (date.getMonth().intValue() != month) {
            cellView.addCustomState(CellView.STATE_PREV_NEXT_MONTH);
        }

        // A day is disabled if it is before minDateTime, after maxDateTime or in the disabled set;
        // a null bound is skipped. With minDateTime on the 5th, the 3rd is disabled and the 5th is
        // not.
        if (((minDateTime != null) && (date.lt(minDateTime)))
                || ((maxDateTime != null) && (date.gt(maxDateTime)))
                || ((disableDates != null) && (disableDatesMap.containsKey(date)))) {
            cellView.addCustomState(CellView.STATE_DISABLED);
        }

        if ((selectedDates != null) && (selectedDatesMap.containsKey(date))) {
            cellView.addCustomState(CellView.STATE_SELECTED);
        }

        // Applies the states added above to the drawable before styleCell may replace the
        // background.
        cellView.refreshDrawableState();
        cellView.setText("" + date.getDay());
        // Runs after the states and text so its colours and icons take precedence.
        styleCell(date, cellView);
        cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Cells found in selectedDatesMap get white text. Today's cell gets blue text. Other cells keep the colour
     * set earlier. In each case, whether a class exists at that date's millis picks the icon.
     */
    private void styleCell(DateTime date, CellView cellView) {
        // Class lookups are keyed by this day's instant in milliseconds, taken in the device's
        // default time zone.
        long dateInMillis = date.getMilliseconds(TimeZone.getDefault());
        // Selected days get white text, with the filled icon when a class exists and the _none
        // icon otherwise.
        if (selectedDates != null && selectedDatesMap.containsKey(date)) {
            if (SubscribeClassManager.getInstance(context).getClassById(dateInMillis) != null) {
                // Without layout params setSquareLayout cannot run, so only a white background is
                // set and the text colour stays as before.
                if (cellView.getLayoutParams() != null) {
                    cellView.setTextColor(context.getResources().getColor(R.color.white));
                    setSquareLayout(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_02);
                } else {
                    cellView.setBackgroundColor(cellView.getResources().getColor(
                            R.color.white));
                }
            } else {
                if (cellView.getLayoutParams() != null) {
                    cellView.setTextColor(context.getResources().getColor(R.color.white));
                    setSquareLayout(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_02_none);
                } else {
                    cellView.setBackgroundColor(cellView.getResources().getColor(
                            R.color.white));
                }
            }
        } else {
            // Today is matched by exact millisecond equality with DateUtils.today(), so both must
            // name the same instant.
            if (dateInMillis == DateUtils.today().getTime()) {
                if (SubscribeClassManager.getInstance(context).getClassById(dateInMillis) != null) {
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_01);
                    if (cellView.getLayoutParams() != null) {
                        cellView.setTextColor(context.getResources().getColor(R.color.rsv_blue));
                        setSquareLayout(cellView);
                        cellView.setBackgroundResource(R.drawable.calendar_icon_class_01);
                    } else {
                        cellView.setBackgroundColor(cellView.getResources().getColor(
                                R.color.white));
                    }
                } else {
                    if (cellView.getLayoutParams() != null) {
                        cellView.setTextColor(context.getResources().getColor(R.color.rsv_blue));
                        setSquareLayout(cellView);
                        cellView.setBackgroundResource(R.drawable.calendar_icon_class_01_none);
                    } else {
                        cellView.setBackgroundColor(cellView.getResources().getColor(
                                R.color.white));
                    }
                }
            } else {
                // Any other day shows the _03 icon only when a class exists and otherwise stays
                // white; its text colour is left unchanged.
                if (SubscribeClassManager.getInstance(context).getClassById(dateInMillis) != null) {
                    if (cellView.getLayoutParams() != null) {
                        setSquareLayout(cellView);
                        cellView.setBackgroundResource(R.drawable.calendar_icon_class_03);
                    } else {
                        cellView.setBackgroundColor(cellView.getResources().getColor(
                                R.color.white));
                    }
                } else {
                    cellView.setBackgroundColor(cellView.getResources().getColor(
                            R.color.white));
                }
            }
        }
    }

    /**
     * Makes the cell a square as wide as its current width; a cell 96 px wide gets params of 96 by
     * 96. Callers check that layout params exist, and the cast assumes the cell sits in an
     * AbsListView such as the grid.
     */
    private void setSquareLayout(CellView cellView) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams)cellView.getLayoutParams();
        params.height = cellView.getWidth();
        params.width = cellView.getWidth();
        cellView.getLayoutParams().height = cellView.getLayoutParams().width;
        cellView.setLayoutParams(params);
    }
}
