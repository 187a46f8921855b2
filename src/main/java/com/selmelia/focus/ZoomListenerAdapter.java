/*
 * Forwards the soft keyboard manager's layout callbacks to the drawing area's listener: a changing
 * layout shows the keyboard after a delay, and a settled one resets translation.
 */
package com.selmelia.focus;

class ZoomListenerAdapter implements KeyboardLayoutListener {
	final ZoomLayout zoomLayout;

	ZoomListenerAdapter(ZoomLayout zoomLayout) {
		this.zoomLayout = zoomLayout;
	}

	@Override
	public void onLayoutChanging() {
		zoomLayout.drawArea.listener.showKeyboardDelayed();
	}

	@Override
	public void onLayoutSettled() {
		zoomLayout.drawArea.listener.resetTranslation();
	}
}
