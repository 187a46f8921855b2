package com.selmelia.shape.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles image loading
 */
public class ImageLoader {

	/**
	 * Weak keys let discarded views drop out; each view maps to the last URL asked for it, which
	 * is how stale loads are detected.
	 */
	private Map<ImageView, String> viewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	DiskCache diskCache;
	MemoryCache memoryCache = new MemoryCache();
	ExecutorService executor;
	Handler handler = new Handler();
	final int placeholderId;
	Resources resources;
	Context context;
	final String tag = "ImageLoader";

	/**
	 * Initialization
	 * 
	 * @param context
	 */
	public ImageLoader(Context context) {
		this.context = context;
		resources = this.context.getResources();

		// Initialize disk cache manager
		diskCache = new DiskCache(context);

		// Initialize thread pool size in order to speed up
		executor = Executors.newFixedThreadPool(5);

		// Resource id of default image
		placeholderId = getResourceId("video_empty", "drawable");
	}

	/**
	 * Gets Android resouce id by specified resouce name
	 * 
	 * @param name
	 * @param type
	 * @return resource id
	 */
	private int getResourceId(String name, String type) {
		return this.resources.getIdentifier(name, type,
				this.context.getPackageName());
	}

	/**
	 * Set image for image view object
	 * 
	 * @param url
	 * @param imageView
	 */
	public void displayImage(String url, ImageView imageView) {
		// Stores current view url
		viewUrls.put(imageView, url);

		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			// Load image from memory cache
			imageView.setImageBitmap(bitmap);
		} else {
			// Load image from local disk cache manager or network
			submitLoad(url, imageView);
			// Load default placeholder in the meantime
			imageView.setImageResource(placeholderId);
		}
	}

	/**
	 * Loads images
	 * 
	 * @param url
	 * @param imageView
	 */
	private void submitLoad(String url, ImageView imageView) {
		ImageRequest request = new ImageRequest(this, url, imageView);
		executor.submit(new ImageLoadTask(this, request));
	}

	/**
	 * Get bitmap of a url
	 * 
	 * @param url
	 * @return bitmap
	 */
	public Bitmap fetchBitmap(String url) {

		// A cached file is used when it decodes; otherwise it is fetched again and overwritten.
		File f = diskCache.fileFor(url);

		// Read from disk cache manager
		Bitmap result = decodeFile(f);
		if (result != null) {
			return result;
		}

		// From network
		try {
			Bitmap bitmap = null;
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			// If the copy fails partway, the partial file is deleted below.
			OutputStream os = new FileOutputStream(f);
			try {
				copyStream(is, os);
			} finally {
				os.close();
			}
			conn.disconnect();
			bitmap = decodeFile(f);
			return bitmap;
		} catch (Throwable ex) {
			ex.printStackTrace();
			// Running out of memory empties the memory cache, which frees bitmaps before the next
			// try; null is returned.
			if (ex instanceof OutOfMemoryError) {
				memoryCache.clear();
			} else {
				f.delete();
			}
			return null;
		}
	}

	/**
	 * Decode image from file path
	 * 
	 * @param f
	 * @return bitmap
	 */
	private Bitmap decodeFile(File f)

	{

		try {
			// Just decode image's length and width
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			// The bounds read here are not used; the full decode below uses sample size 1.
			int width_tmp = o.outWidth, height_tmp = o.outHeight;

			// Decode at full size
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = 1;
			FileInputStream stream2 = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
			return bitmap;

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			// fail
		}

		// A missing file gives null without logging; this is the normal cache-miss path.
		return null;
	}

	/**
	 * Check image view url is stale or not.
	 * 
	 * @param request
	 * @return true means stale.
	 */
	boolean isStale(ImageRequest request) {
		String url = viewUrls.get(request.view);
		// A view with no URL counts as stale too.
		return (url == null || !url.equals(request.url));
	}

	/**
	 * Copy input stream data to output stream
	 * 
	 * @param is
	 * @param os
	 */
	private void copyStream(InputStream is, OutputStream os) {
		try {
			byte[] buffer = new byte[1024];
			while (true) {
				// read returns -1 at the end of the stream; errors are passed on to the caller.
				int count = is.read(buffer, 0, buffer.length);
				if (count == -1) {
					break;
				}
				os.write(buffer, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
