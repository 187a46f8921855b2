/*
 * One page of ClassAttendance rows with its count, index and size; only the rows have a getter.
 */
package com.obleno.common.data;

import java.util.ArrayList;

public class PagedResult {
    private int dataCount;
    private int pageIndex;
    private int pageSize;
    public ArrayList<ClassAttendance> getRtnData() {
        return rtnData;
    }

    private ArrayList<ClassAttendance> rtnData;
}
