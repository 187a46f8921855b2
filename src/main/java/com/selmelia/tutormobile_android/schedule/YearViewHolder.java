/*
 * Holds the views of one year header and keeps its arrow in step with the expand state. The
 * expandable-list library calls setExpanded, and the arrow turns to 180 degrees when open and back
 * to 0 when closed.
 */
package com.selmelia.tutormobile_android.schedule;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.vipabc.vipmobile.R;

public class YearViewHolder extends ParentViewHolder {
    public RelativeLayout rootLayout;
    public TextView yearText;
    public ImageView arrowImage;

    final ScheduleDateAdapter adapter;

    public YearViewHolder(ScheduleDateAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;

        // Found once here. ScheduleDateAdapter sets padding and title on each bind.
        rootLayout = (RelativeLayout) view.findViewById(R.id.relativeRoot);
        yearText = (TextView) view.findViewById(R.id.textYear);
        arrowImage = (ImageView) view.findViewById(R.id.imageArrow);
    }

    @Override
    public void setExpanded(boolean expand) {
        super.setExpanded(expand);
        if(expand){
            arrowImage.setRotation(180);
        } else {
            arrowImage.setRotation(0);
        }
    }
}
