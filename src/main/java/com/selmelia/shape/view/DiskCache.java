package com.selmelia.shape.view;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Handle disk caching
 */
public class DiskCache {

	private File cacheDir;

	public DiskCache(Context context) {
		// Find the dir to save cached images
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(
					Environment.getExternalStorageDirectory(), "LazyList");
		} else {
			cacheDir = context.getCacheDir();
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * Gets the cache file for an image url
	 * 
	 * @param url
	 * @return image file
	 */
	public File fileFor(String url) {

		// The file name is the URL's hash, so two URLs with the same hash share one cache file.
		String filename = String.valueOf(url.hashCode());

		return new File(cacheDir, filename);
	}
}
