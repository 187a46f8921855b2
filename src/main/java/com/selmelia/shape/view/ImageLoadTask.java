package com.selmelia.shape.view;

import android.graphics.Bitmap;

/**
 * Handles image loading task
 */
class ImageLoadTask implements Runnable {
	final ImageLoader loader;
	ImageRequest p;

	ImageLoadTask(ImageLoader il, ImageRequest p) {
		loader = il;
		this.p = p;
	}

	@Override
	public void run() {
		try {
			// Checked before the slow fetch and again after it, since the view can be reused
			// meanwhile. The bitmap is cached even when stale.
			if (loader.isStale(p)) {
				return;
			}
			Bitmap bmp = loader.fetchBitmap(p.url);
			loader.memoryCache.put(p.url, bmp);
			if (loader.isStale(p)) {
				return;
			}
			BitmapDisplayTask bd = new BitmapDisplayTask(loader, bmp, p);
			loader.handler.post(bd);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
