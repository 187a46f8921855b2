/*
 * Every callback is empty and the constructor keeps nothing from its argument, so attaching this
 * listener leaves the animation's behaviour unchanged.
 */
package com.selmelia.focus;

import android.view.animation.Animation;

/**
 * Listens to the double-tap move, which needs nothing done at its end: ZoomGestureListener posts
 * the zoom toggle (DoubleTapResetTask) for the animation's length
 */
class DoubleTapAnimationListener implements Animation.AnimationListener {

	DoubleTapAnimationListener(ZoomGestureListener gestureListener) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
