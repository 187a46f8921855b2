package com.selmelia.tutormobile_android.reservation.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CellView;
import com.selmelia.tutormobile_android.reservation.SubscribeClassManager;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.vipabc.vipmobile.R;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Calendar cell adapter that adds class markers and square backgrounds on top of the base cell
 * states.
 */
public class CalendarGridAdapter extends CaldroidGridAdapter {
    public CalendarGridAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData, HashMap<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    protected void a(int position, CellView cellView) {
        // Padding is saved first because setting a background resource replaces the view's padding
        // with the drawable's. It is restored at the end.
        int topPadding = cellView.getPaddingTop();
        int leftPadding = cellView.getPaddingLeft();
        int bottomPadding = cellView.getPaddingBottom();
        int rightPadding = cellView.getPaddingRight();
        b.a.a_2 date = a.get(position);

        // Clears the cell's earlier state before the new ones are added, because cells are reused
        // across dates.
        cellView.a();
        cellView.setTextColor(r);

        if (date.equals(d())) {
            cellView.a(CellView.a);
        }

        if (date.b().intValue() != b) {
            cellView.a(CellView.d);
        }

        if (((i != null) && (date.a(i)))
                || ((j_2 != null) && (date.b(j_2)))
                || ((e != null) && (g.containsKey(date)))) {
            cellView.a(CellView.c);
        }

        if ((f_3 != null) && (h_2.containsKey(date))) {
            cellView.a(CellView.b);
        }

        // Redraws after the states are added so the state drawable matches them before the custom
        // background is applied.
        cellView.refreshDrawableState();
        cellView.setText("" + date.c());
        // Styling runs after the base text and state. Its background and text colour override
        // anything set above.
        styleCell(date, cellView);
        cellView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * Cells found in h_2 get white text. Today's cell gets blue text. Other cells keep the colour
     * set earlier. In each case, whether a class exists at that date's millis picks the icon.
     */
    private void styleCell(b.a.a_2 date, CellView cellView) {
        // The date is converted in the device's default time zone. The class lookup and the
        // comparison with today depend on that value being exactly equal.
        long dateInMillis = date.a(TimeZone.getDefault());
        if (f_3 != null && h_2.containsKey(date)) {
            if (SubscribeClassManager.getInstance(d_3).getClassById(dateInMillis) != null) {
                // setSquareLayout casts the layout params, so they are used only when present.
                // Otherwise the cell just gets a white background.
                if (cellView.getLayoutParams() != null) {
                    cellView.setTextColor(d_3.getResources().getColor(R.color.white));
                    setSquareLayout(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_02);
                } else {
                    cellView.setBackgroundColor(cellView.getResources().getColor(
                            R.color.white));
                }
            } else {
                if (cellView.getLayoutParams() != null) {
                    cellView.setTextColor(d_3.getResources().getColor(R.color.white));
                    setSquareLayout(cellView);
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_02_none);
                } else {
                    cellView.setBackgroundColor(cellView.getResources().getColor(
                            R.color.white));
                }
            }
        } else {
            if (dateInMillis == DateUtils.today().getTime()) {
                if (SubscribeClassManager.getInstance(d_3).getClassById(dateInMillis) != null) {
                    cellView.setBackgroundResource(R.drawable.calendar_icon_class_01);
                    if (cellView.getLayoutParams() != null) {
                        cellView.setTextColor(d_3.getResources().getColor(R.color.rsv_blue));
                        setSquareLayout(cellView);
                        cellView.setBackgroundResource(R.drawable.calendar_icon_class_01);
                    } else {
                        cellView.setBackgroundColor(cellView.getResources().getColor(
                                R.color.white));
                    }
                } else {
                    if (cellView.getLayoutParams() != null) {
                        cellView.setTextColor(d_3.getResources().getColor(R.color.rsv_blue));
                        setSquareLayout(cellView);
                        cellView.setBackgroundResource(R.drawable.calendar_icon_class_01_none);
                    } else {
                        cellView.setBackgroundColor(cellView.getResources().getColor(
                                R.color.white));
                    }
                }
            } else {
                if (SubscribeClassManager.getInstance(d_3).getClassById(dateInMillis) != null) {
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
     * Makes the cell as tall as it is wide. Before the cell has been laid out, getWidth returns 0.
     */
    private void setSquareLayout(CellView cellView) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams)cellView.getLayoutParams();
        params.height = cellView.getWidth();
        params.width = cellView.getWidth();
        cellView.getLayoutParams().height = cellView.getLayoutParams().width;
        cellView.setLayoutParams(params);
    }
}
