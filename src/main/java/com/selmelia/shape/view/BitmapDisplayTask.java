package com.selmelia.shape.view;

import android.graphics.Bitmap;

/**
 * Handles bitmap display task
 */
class BitmapDisplayTask implements Runnable {
	final ImageLoader loader;
	Bitmap bitmap;
	ImageRequest p;

	public BitmapDisplayTask(ImageLoader il, Bitmap bitmap, ImageRequest p) {
		loader = il;
		this.bitmap = bitmap;
		this.p = p;
	}

	@Override
	public void run() {
		// Run on the main thread; skips results when the view has since been given another URL, so
		// a newer image is not overwritten.
		if (!loader.isStale(p)) {
			if (bitmap != null) {
				p.view.setImageBitmap(bitmap);
			} else {
				p.view.setImageResource(loader.placeholderId);
			}
		}
	}
}
