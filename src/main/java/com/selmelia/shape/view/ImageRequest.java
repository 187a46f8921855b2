/*
 * Pairs a URL with its target view so isStale can compare it with the view's latest URL.
 */
package com.selmelia.shape.view;

import android.widget.ImageView;

/**
 * Handles image request
 */
class ImageRequest {

	final ImageLoader loader;
	public String url;
	public ImageView view;

	public ImageRequest(ImageLoader loader, String url, ImageView view) {
		this.loader = loader;
		this.url = url;
		this.view = view;
	}
}
