/*
 * Shows a finished load on the handler's thread. It skips the load when the view has since been
 * given another URL, and uses the placeholder image for a null bitmap.
 */
package com.selmelia.shape.view;

import android.graphics.Bitmap;

/**
 * Handles bitmap display task
 */
class BitmapDisplayTask implements Runnable {
	final ImageLoader loader;
	Bitmap bitmap;
	ImageRequest request;

	public BitmapDisplayTask(ImageLoader loader, Bitmap bitmap, ImageRequest request) {
		this.loader = loader;
		this.bitmap = bitmap;
		this.request = request;
	}

	@Override
	public void run() {
		if (!loader.isStale(request)) {
			if (bitmap != null) {
				request.view.setImageBitmap(bitmap);
			} else {
				request.view.setImageResource(loader.placeholderId);
			}
		}
	}
}
