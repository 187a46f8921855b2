package com.selmelia.tutormobile_android.sessioninfo;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.cu;
import android.support.v7.widget.cw;

/**
 * Linear layout manager whose smooth scrolls go through HomeworkSmoothScroller instead of the
 * default scroller.
 */
public class SmoothScrollLayoutManager
  extends LinearLayoutManager
{
  public SmoothScrollLayoutManager(Context context)
  {
    // Orientation 1 is vertical, not reversed.
    this(context, 1, false);
  }
  
  public SmoothScrollLayoutManager(Context context, int orientation, boolean reverseLayout)
  {
    super(context, orientation, reverseLayout);
  }
  
  @Override
  public void a(RecyclerView recyclerView, cw state, int position)
  {
    cu scroller = new HomeworkSmoothScroller(this, recyclerView.getContext());
    // The target position must be set before the scroller is started.
    scroller.d(position);
    a(scroller);
  }
}
