/*
 * Commits the end of a scale-back animation: it sets the real pivot and scale to the gesture's
 * starting scale, records that in scale, then clears the animation that held the look.
 */
package com.selmelia.focus;

class ScaleSettleTask implements Runnable {
	final ScaleAnimationListener animationListener;

	ScaleSettleTask(ScaleAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	@Override
	public void run() {
		animationListener.zoomLayout.drawArea.setPivotX(animationListener.pivotX);
		animationListener.zoomLayout.drawArea.setPivotY(animationListener.pivotY);
		animationListener.zoomLayout.drawArea.setScaleX(
				animationListener.zoomLayout.gestureStartScale);
		animationListener.zoomLayout.drawArea.setScaleY(
				animationListener.zoomLayout.gestureStartScale);
		animationListener.zoomLayout.scale =
				animationListener.zoomLayout.gestureStartScale;
		animationListener.zoomLayout.drawArea.clearAnimation();
	}
}
