/*
 * Drives the expandable year/month list through the expandable-list library. ScheduleSection
 * parents become year headers and MonthItem children become month rows, each inflated from its own
 * layout. Binding highlights the month equal to the fragment's selectedMonth and gives each row a
 * MonthClickListener. The loading flag is shared with that listener and the fragment. It is set
 * while records are fetched and blocks month taps until a result or failure clears it. Expanding a
 * year collapses every other year and records its index in the fragment.
 */
package com.selmelia.tutormobile_android.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

import java.util.List;

class ScheduleDateAdapter extends ExpandableRecyclerAdapter {
    final ScheduleFragment fragment;
    /**
     * True from the start of a records request until the fragment's result or failure handling
     * resets it.
     */
    public boolean loading = false;

    public ScheduleDateAdapter(ScheduleFragment fragment, Context context, List list) {
        // The list is handed to the library as the parent items, which are expected to be
        // ScheduleSection instances.
        super(list);
        this.fragment = fragment;
    }

    @Override
    public MonthViewHolder onCreateChildViewHolder(ViewGroup parentViewGroup) {
        return createMonthHolder(parentViewGroup);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder monthViewHolder, int groupPosition, Object monthItem) {
        bindMonthHolder((MonthViewHolder) monthViewHolder, groupPosition, monthItem);
    }

    @Override
    public YearViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        return createYearHolder(parentViewGroup);
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder yearViewHolder, int groupPosition, ParentListItem group) {
        bindYearHolder((YearViewHolder) yearViewHolder, groupPosition, group);
    }


    public YearViewHolder createYearHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exp_date_year, parent, false);
        return new YearViewHolder(this, v);
    }

    public MonthViewHolder createMonthHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exp_date_month, parent, false);
        return new MonthViewHolder(this, v);
    }

    public void bindYearHolder(final YearViewHolder holder, final int flatPosition,
                               final ParentListItem group) {

        // The first header (flat position 0) gets more top space: 50dp on tablets or 25dp on
        // phones. Later headers get 20dp or 10dp. Bottom padding is 5dp in all cases.
        int paddingTop = flatPosition == 0
                ? (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(fragment.getActivity()) ? 50f : 25f, fragment.getActivity())
                : (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(fragment.getActivity()) ? 20f : 10f, fragment.getActivity());

        holder.rootLayout.setPadding(0, paddingTop, 0, (int) TutorMobileUtils2.dpToPx(5f, fragment.getActivity()));
        // The cast requires every parent item to be a ScheduleSection.
        holder.yearText.setText(((ScheduleSection) group).title);
    }

    public void bindMonthHolder(MonthViewHolder holder, final int groupIndex, final Object item) {

        holder.monthText.setText(((MonthItem) item).label);
        // Only the row whose yearMonth equals selectedMonth takes the theme color; the rest get a
        // fixed color. A null selectedMonth highlights none.
        if( ((MonthItem) item).yearMonth.equals(fragment.selectedMonth)){
            holder.monthText.setTextColor(fragment.getResources().getColor(R.color.theme_color));
        }else{
            holder.monthText.setTextColor(Color.parseColor("#4a4a4a"));
        }

        // A new listener on each bind, so a recycled holder acts on the item it now shows.
        holder.itemView.setOnClickListener(new MonthClickListener(this, item));
    }

    // Collapses every other year and remembers the index of the toggled one
    @Override
    public void onParentListItemExpanded(int flatPosition) {
        super.onParentListItemExpanded(flatPosition);

        final List<? extends ParentListItem> groups = getParentItemList();
        // For a header the flat position maps to the library's ParentWrapper; anything else is
        // ignored.
        final Object wrapper = getListItem(flatPosition);
        if (wrapper instanceof ParentWrapper) {
            final ParentListItem group = ((ParentWrapper) wrapper).getParentListItem();
            for (int i = 0; i < groups.size(); i++) {
                final ParentListItem currentGroup = groups.get(i);
                if (!group.equals(currentGroup)) {
                    collapseParent(currentGroup);
                } else {
                    // The fragment keeps this index so a later rebuild of the groups opens the
                    // same section.
                    fragment.selectedGroupIndex = i;
                }
            }
        }
    }

}
