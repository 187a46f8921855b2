/*
 * One month row: label is the shown text, and yearMonth is the year-month key compared with the
 * fragment's selectedMonth.
 */
package com.selmelia.tutormobile_android.schedule;

public class MonthItem {
    public String label;
    public String yearMonth;

    final ScheduleFragment fragment;

    public MonthItem(ScheduleFragment fragment, String label, String yearMonth){
        this.fragment = fragment;
        this.label = label;
        this.yearMonth = yearMonth;
    }
}
