/*
 * Holds the layout and the pivot of the scale animation, so the task posted when it ends can
 * settle the scale about the same point.
 */
package com.selmelia.focus;

import android.view.animation.Animation;

/**
 * When the scale-back animation ends, makes its scale the real one (ScaleSettleTask)
 */
class ScaleAnimationListener implements Animation.AnimationListener {
	final ZoomLayout zoomLayout;
	/**
	 * The pivot fields are read by ScaleSettleTask through the listener handed to it.
	 */
	final float pivotX;
	final float pivotY;

	ScaleAnimationListener(ZoomLayout zoomLayout, float pivotX, float pivotY) {
		this.zoomLayout = zoomLayout;
		this.pivotX = pivotX;
		this.pivotY = pivotY;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posted, since the animation ends while the view is being drawn
		zoomLayout.post(new ScaleSettleTask(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
