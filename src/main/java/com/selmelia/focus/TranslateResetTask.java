/*
 * Makes a settle slide permanent: it sets the view translation to the stored offsets, then clears
 * the animation that held it.
 */
package com.selmelia.focus;

class TranslateResetTask implements Runnable {
	final TranslateAnimationListener listener;

	TranslateResetTask(TranslateAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.zoomLayout.drawArea.setTranslationX(listener.zoomLayout.offsetX);
		listener.zoomLayout.drawArea.setTranslationY(listener.zoomLayout.offsetY);
		listener.zoomLayout.drawArea.clearAnimation();
	}
}
