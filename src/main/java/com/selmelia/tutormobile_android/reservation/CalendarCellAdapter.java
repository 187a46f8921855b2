/*
 * Draws each day cell of a Caldroid month grid from the month, date bounds, disabled dates and
 * selected dates held by CaldroidGridAdapter. Colors are set in steps where later steps win:
 * other-month gray, disabled gray, selected blue, the default weekday or weekend drawable, then
 * the today badge. Under the day number it lists that day's classes from SubscribeClassManager, up
 * to two in a six-row month and three otherwise, plus a "more" line for the rest.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidGridAdapter;
import com.obleno.common.data.SessionSummary;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

import hirondelle.date4j.DateTime;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class CalendarCellAdapter extends CaldroidGridAdapter {

	public CalendarCellAdapter(Context context, int month, int year,
			Map<String, Object> caldroidData,
			Map<String, Object> extraData) {
		super(context, month, year, caldroidData, extraData);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuse cell view
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cal_full_cell, null);
        }
        
        // Padding is saved before any background is set, because setting a drawable background
        // that has padding replaces the view's padding; it is put back just before returning.
        int padTop = convertView.getPaddingTop();
        int padLeft = convertView.getPaddingLeft();
        int padRight = convertView.getPaddingRight();
        int padBottom = convertView.getPaddingBottom();

        // Get cellView widgets
        TextView tv1 = (TextView) convertView.findViewById(R.id.dayTextView);
        TextView tv2 = (TextView) convertView.findViewById(R.id.calText1);
        TextView tv3 = (TextView) convertView.findViewById(R.id.calText2);
        TextView tv4 = (TextView) convertView.findViewById(R.id.calText3);
        TextView tv5 = (TextView) convertView.findViewById(R.id.calText4);
        TextView tv6 = (TextView) convertView.findViewById(R.id.calText1Time);
        TextView tv7 = (TextView) convertView.findViewById(R.id.calText2Time);
        TextView tv8 = (TextView) convertView.findViewById(R.id.calText3Time);
        RelativeLayout row3_ll = (RelativeLayout) convertView.findViewById(R.id.text3LinearLayout);
        // datetimeList holds whole weeks, so dividing by 7 gives the rows shown: 42 dates make 6
        // rows, 35 make 5.
        int row_count = datetimeList.size() / 7;
        //check is row 3 hide or not
        if(row_count == 6){
        	// With six rows the third class line is hidden, which matches the limit of two classes
        	// set below.
        	row3_ll.setVisibility(View.GONE);
        }else{
        	row3_ll.setVisibility(View.VISIBLE);
        }
        
		// Reset first because a recycled cell may still carry gray or blue text from another day.
		tv1.setTextColor(Color.BLACK);

        // Set color of the dates in current month
        DateTime dateTime = datetimeList.get(position);
        Resources resources = context.getResources();

        // Millisecond value in the device time zone; it is compared with today and also used as
        // the key for the day's class lookup.
        long timeInMillis = dateTime.getMilliseconds(TimeZone.getDefault());
        if (dateTime.getMonth() != month) {
			tv1.setTextColor(resources.getColor(R.color.gray_df));
        }

        // Each flag turns true when its styling was not applied, and the default background is set
        // only when both are true.
        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;

        // Check minDateTime
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {
			tv1.setTextColor(resources.getColor(R.color.gray_df));
			// date4j numbers weekdays from 1 for Sunday to 7 for Saturday, so this branch picks
			// weekends.
			if(1 == dateTime.getWeekDay() || 7 == dateTime.getWeekDay()){
				convertView.setBackgroundColor(resources.getColor(R.color.gray_f8));
			}else{
				convertView.setBackgroundColor(resources.getColor(R.color.white));
			}
        } else {
            shouldResetDiabledView = true;
        }

        // Customize for selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {
        	// Runs after the disabled branch, so a date that is both disabled and selected ends up
        	// blue.
        	convertView.setBackgroundColor(resources.getColor(R.color.caldroid_sky_blue));
        } else {
            shouldResetSelectedView = true;
        }

        if (shouldResetDiabledView && shouldResetSelectedView) {
            // Neither disabled nor selected: default weekday/weekend background
			if(1 == dateTime.getWeekDay() || 7 == dateTime.getWeekDay()){
				convertView.setBackgroundResource(R.drawable.tgcalendar_weekend_cellview);
			}else{
				convertView.setBackgroundResource(R.drawable.tgcalendar_weekday_cellview);
			}
        }

        // Exact match on milliseconds, so the badge appears only when DateUtils.today() gives the
        // same instant as this date.
        if (timeInMillis == DateUtils.today().getTime()) {
			tv1.setTextColor(context.getResources().getColor(R.color.rsv_blue));
			tv1.setBackgroundResource(R.drawable.calendar_icon_today);
        }else{
        	tv1.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }

        tv1.setText("" + dateTime.getDay());
        
        // Every class line is blanked so a recycled cell shows none of another day's classes.
        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
        tv5.setText("");
        tv6.setText("");
        tv7.setText("");
        tv8.setText("");
        
        //get class & status
        if(SubscribeClassManager.getInstance(context).getClassesOnDay(timeInMillis) != null){
        	// Reached only when the lookup for this day's key is not null; otherwise the lines
        	// stay blank.
        	List<SessionSummary> classListOnSelectedDay = SubscribeClassManager.getInstance(context).getClassesOnDay(timeInMillis);
        	int class_size = classListOnSelectedDay.size();
        	// The number shown is the smaller of the class count and the row limit: 5 classes in a
        	// six-row month give 2, and 1 class in a five-row month gives 1.
        	int maxCell = (row_count == 6)?2:3;
        	maxCell = (class_size > maxCell)?maxCell:class_size;
        	// There is no break until case 1, so case 3 binds lines three, two and one, and case 2
        	// binds lines two and one; with 0 classes default binds nothing.
        	switch(maxCell){
        	case 3:
        		//row3
        		bindClassInfo(tv4,tv8,classListOnSelectedDay.get(2));
        	case 2:
        		//row2
        		bindClassInfo(tv3,tv7,classListOnSelectedDay.get(1));
    		case 1:
    			//row1
        		bindClassInfo(tv2,tv6,classListOnSelectedDay.get(0));
    			break;
    		default:
    			break;        		
        	}
        	
			// Classes left after the shown lines: 5 classes with maxCell 2 put 3 into the "more"
			// string.
			if((class_size - maxCell) > 0){
				tv5.setText(context.getString(R.string.calendar_more_classes, (class_size - maxCell)));
			}
        }        

        convertView.setPadding( padLeft, padTop, padRight, padBottom );
        return convertView;
	}
	
	/**
	 * Fills one class line with the localized session type in the name view and the start time,
	 * formatted by DateUtils, in the time view.
	 */
	private void bindClassInfo( TextView classView, TextView timeView, SessionSummary sessionSummary )
	{
	    classView.setText( TutorMobileUtils2.getLocalizedText( context, sessionSummary.getSessionType() ) );
	    timeView.setText( DateUtils.formatTime( sessionSummary.getStartTime() ) );
	}
}
