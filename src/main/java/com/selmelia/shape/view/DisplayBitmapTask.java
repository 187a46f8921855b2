package com.selmelia.shape.view;

import android.graphics.Bitmap;

/**
 * Display bitmap task
 */
class DisplayBitmapTask implements Runnable {
	final ImageFetchThread loadThread;
	final Bitmap bitmap;
	
	DisplayBitmapTask(ImageFetchThread loadThread, Bitmap bitmap) {
		this.loadThread = loadThread;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
		// The view is laid out at the element's position, at the bitmap's natural size; a null
		// bitmap leaves the layout unchanged.
		if (bitmap != null) {
			loadThread.view.layout(loadThread.element.x, loadThread.element.y,
					loadThread.element.x + bitmap.getWidth(), loadThread.element.y + bitmap.getHeight());
		}
		
		// The bitmap is not set directly; this fills the memory cache path or queues another load.
		// The loader serves this one draw, so its pool ends once that load has run.
		loadThread.loader.displayImage(loadThread.element.imageUrl, loadThread.view);
		loadThread.loader.executor.shutdown();
	}
}
