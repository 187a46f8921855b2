/*
 * Turns double taps on the zoom layout into an animated reset. A 200 ms slide moves the drawing
 * area's top-left corner onto the layout's, and a DoubleTapResetTask posted for the same delay
 * then commits the position and toggles the scale.
 */
package com.selmelia.focus;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ZoomLayout zoomLayout;

	ZoomGestureListener(ZoomLayout zoomLayout) {
		this.zoomLayout = zoomLayout;
	}

	/**
	 * Disable caputuring of the onSingleTap event
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * Override double tap gesture method for customized double tap behavior
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		zoomLayout.pivotX = 0.0f;
		zoomLayout.pivotY = 0.0f;

		int drawAreaLocation[] = new int[2];
		int boardLocation[] = new int[2];

		// Get the drawing area location
		zoomLayout.drawArea.getLocationOnScreen(drawAreaLocation);

		// Get the Whiteboard location
		zoomLayout.zoomLayout.getLocationOnScreen(boardLocation);

		Animation animation = null;
		// The deltas are in screen pixels; for example, a drawing area at (-120, 80) under a
		// layout at (0, 80) slides by (120, 0).
		animation = new TranslateAnimation(0, boardLocation[0] - drawAreaLocation[0],
				0, boardLocation[1] - drawAreaLocation[1]);
		animation.setAnimationListener(
			new DoubleTapAnimationListener(ZoomGestureListener.this));

		if (animation != null) {
			// Setup animation and start animating
			animation.setDuration(200);
			animation.setRepeatCount(0);
			animation.setFillEnabled(true);
			animation.setFillBefore(false);
			animation.setFillAfter(true);

			// Handler() binds to the calling thread's looper, and the reset is timed to match the
			// slide's duration.
			new Handler().postDelayed(
				new DoubleTapResetTask(ZoomGestureListener.this),
				animation.getDuration());

			zoomLayout.drawArea.startAnimation(animation);
		}

		return true;
	}
}
