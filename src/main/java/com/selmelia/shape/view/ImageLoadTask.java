/*
 * Pool task for one ImageRequest: it loads the bitmap, stores it in the memory cache even if the
 * view has moved on, and posts a BitmapDisplayTask unless the request is stale.
 */
package com.selmelia.shape.view;

import android.graphics.Bitmap;

/**
 * Handles image loading task
 */
class ImageLoadTask implements Runnable {
	final ImageLoader loader;
	ImageRequest request;

	ImageLoadTask(ImageLoader loader, ImageRequest request) {
		this.loader = loader;
		this.request = request;
	}

	@Override
	public void run() {
		try {
			if (loader.isStale(request)) {
				return;
			}
			Bitmap bmp = loader.fetchBitmap(request.url);
			loader.memoryCache.put(request.url, bmp);
			if (loader.isStale(request)) {
				return;
			}
			BitmapDisplayTask bd = new BitmapDisplayTask(loader, bmp, request);
			loader.handler.post(bd);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
