/*
 * Keeps only the zoom layout, and when the animation ends it posts a TranslateResetTask that
 * reaches the layout through this listener.
 */
package com.selmelia.focus;

import android.view.animation.Animation;

/**
 * When the move-back animation ends, makes its translation the real one (TranslateResetTask)
 */
class TranslateAnimationListener implements Animation.AnimationListener {
	/**
	 * Also the view the reset task is posted on.
	 */
	final ZoomLayout zoomLayout;

	TranslateAnimationListener(ZoomLayout zoomLayout) {
		this.zoomLayout = zoomLayout;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posted, since the animation ends while the view is being drawn
		zoomLayout.post(new TranslateResetTask(this));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
