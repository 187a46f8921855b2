/*
 * Smooth scroller for the homework list that asks the shared layout manager for the direction
 * toward a target position.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;

class HomeworkSmoothScroller extends LinearSmoothScroller {
    final SmoothScrollLayoutManager layoutManager;

    public HomeworkSmoothScroller(SmoothScrollLayoutManager layoutManager,Context context){
        super(context);
        this.layoutManager=layoutManager;
    }
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return layoutManager.computeScrollVectorForPosition(targetPosition);
    }

    /**
     * SNAP_TO_START makes the scroll end with the target item's top aligned to the list's top
     * edge.
     */
    @Override
    protected int getVerticalSnapPreference() {
        return LinearSmoothScroller.SNAP_TO_START;

    }

}
