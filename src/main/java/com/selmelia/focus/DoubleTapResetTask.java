/*
 * Finishes a double tap after its slide animation. It zeroes the translation and the stored drag
 * offsets, clears the animation, pins the pivot to the top-left corner and toggles the scale.
 */
package com.selmelia.focus;

class DoubleTapResetTask implements Runnable {
	final ZoomGestureListener gestureListener;

	DoubleTapResetTask(ZoomGestureListener gestureListener) {
		this.gestureListener = gestureListener;
	}

	@Override
	public void run() {
		gestureListener.zoomLayout.drawArea.setTranslationX(0);
		gestureListener.zoomLayout.drawArea.setTranslationY(0);
		gestureListener.zoomLayout.offsetX = 0;
		gestureListener.zoomLayout.offsetY = 0;
		gestureListener.zoomLayout.drawArea.clearAnimation();

		gestureListener.zoomLayout.drawArea.setPivotX(0.0f);
		gestureListener.zoomLayout.drawArea.setPivotY(0.0f);

		// This is an exact float match: only a scale equal to baseScale zooms to maxScale. Any
		// other, such as 1.1025 after two pinch steps from 1.0, goes back to baseScale.
		if (gestureListener.zoomLayout.scale == gestureListener.zoomLayout.baseScale) {
			gestureListener.zoomLayout.drawArea.setScaleX(
					gestureListener.zoomLayout.maxScale);
			gestureListener.zoomLayout.drawArea.setScaleY(
					gestureListener.zoomLayout.maxScale);
			gestureListener.zoomLayout.scale =
					gestureListener.zoomLayout.maxScale;
		} else {
			gestureListener.zoomLayout.drawArea.setScaleX(
					 gestureListener.zoomLayout.baseScale);
			gestureListener.zoomLayout.drawArea.setScaleY(
					 gestureListener.zoomLayout.baseScale);
			gestureListener.zoomLayout.scale =
					 gestureListener.zoomLayout.baseScale;
		}
	}
}
