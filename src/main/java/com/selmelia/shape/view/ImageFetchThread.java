/*
 * Runs one image fetch for an ImageElement: fetchBitmap tries the disk cache and then the network
 * on this thread, and the possibly null result goes to a DisplayBitmapTask posted to the caller's
 * handler.
 */
package com.selmelia.shape.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Image fetch thread
 */
class ImageFetchThread extends Thread {
	final ImageElement element;
	final ImageLoader loader;
	final Handler handler;
	final ImageView view;

	ImageFetchThread(ImageElement element, ImageLoader loader, 
			Handler handler, ImageView view) {
		
		this.element = element;
		this.loader = loader;
		this.handler = handler;
		this.view = view;
	}

	@Override
	public void run() {
		// Get image
		Bitmap bmp = loader.fetchBitmap(element.imageUrl);

		// Display bitmap
		DisplayBitmapTask displayTask = new DisplayBitmapTask(
				ImageFetchThread.this, bmp);
		handler.post(displayTask);
	}
}
