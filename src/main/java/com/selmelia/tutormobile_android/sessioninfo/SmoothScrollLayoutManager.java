/*
 * Linear layout manager whose smooth scrolls to a position are driven by a HomeworkSmoothScroller
 * instead of the default scroller, while layout itself is left to LinearLayoutManager.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class SmoothScrollLayoutManager
  extends LinearLayoutManager
{
  public SmoothScrollLayoutManager(Context context)
  {
    // Orientation 1 is LinearLayoutManager.VERTICAL, and items are not laid out in reverse.
    this(context, 1, false);
  }
  
  public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout)
  {
    super(context, orientation, reverseLayout);
  }
  
  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
  {
    RecyclerView.SmoothScroller scroller = new HomeworkSmoothScroller(this, recyclerView.getContext());
    scroller.setTargetPosition(position);
    startSmoothScroll(scroller);
  }
}
