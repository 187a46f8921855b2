/*
 * Holds a brand string and a list of year/month strings, and turns those strings into Date values
 * when parseAttendDates is called.
 */
package com.obleno.common.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ClassDateInfo {
    public String Brand;
    public ArrayList<String> classDateList;
    public ArrayList<Date> attendListDate;

    /**
     * parse each yyyy/MM entry of classDateList into attendListDate
     */
    public void parseAttendDates() {
        // The list is rebuilt on each call, so a null classDateList leaves it empty rather than
        // null.
        attendListDate = new ArrayList<>();
        if (classDateList == null) {
            return;
        }
        for (String s : classDateList) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
            try {
                Date date = sdf.parse(s);
                attendListDate.add(date);
            } catch (ParseException e) {
                // An entry that fails to parse is printed and skipped, so attendListDate can be
                // shorter than classDateList.
                e.printStackTrace();
            }
        }
    }
}
