/*
 * Holds one collapsible group for an expandable RecyclerView: a title, whether it starts expanded,
 * and a list of child rows that the library reads through getChildItemList(). The children are
 * supplied later through setSessions, so a section can be built before its rows are known.
 */
package com.selmelia.tutormobile_android.schedule;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class ScheduleSection implements ParentListItem {
    /*fields*/
    public String title;
    public boolean expanded;
    /**
     * This stays null until setSessions is called, and getChildItemList() returns it as it is.
     */
    private List<Object> sessions;
    final ScheduleFragment fragment;

    /*constructor*/
    public ScheduleSection(ScheduleFragment fragment, String title, boolean expanded) {
        this.fragment = fragment;
        this.title = title;
        this.expanded = expanded;
    }

    @Override
    public List<Object> getChildItemList() {
        return sessions;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return expanded;
    }

    public void setSessions(List<Object> sessions) {
        this.sessions = sessions;
    }
}
