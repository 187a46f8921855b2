/*
 * CancelableEditText calls this on ACTION_UP, passing itself and the up event.
 */
package com.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Told when a view that already has the focus is touched again.
 */
public interface OnSecondTouchListener {
    public void onSecondTouch(View v, MotionEvent event);
}
