/*
 * The lock is a plain flag read on every touch. While it is set the pager neither intercepts nor
 * handles touches, so children such as a zoomed photo get every gesture.
 */
package com.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager for zoomable photos: a locked pager turns pages only through setCurrentItem, and a
 * touch the zoomed photo cannot hand over (pointer index errors) is dropped instead of thrown.
 */
public class PhotoViewPager extends ViewPager {

    private boolean locked;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuit: when locked, the base class never sees the event and false is returned.
        return !locked && super.onTouchEvent(ev);
    }
}
