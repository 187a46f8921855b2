/*
 * Stores API response strings on disk through a DiskLruCache so HttpTask can reuse them. One
 * instance per process is created lazily with double-checked locking. Its constructor picks a
 * "data" folder under external or internal cache storage and opens the cache there. get and put
 * hash the key to a hex MD5 name. When the cache failed to open or an I/O error occurs, get
 * returns null and put does nothing.
 */
package com.j.b;

import android.content.Context;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * disk cache of API responses, keyed by request URL
 */
public class DiskCacheManager {
	/**
	 * volatile so that the double-checked lock in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile DiskCacheManager instance = null;

	private Context appContext;
	private DiskLruCache diskCache;

	private DiskCacheManager(Context context) {
		// Only the application context is kept, so the process-wide instance does not hold on to a
		// caller's Activity.
		appContext = context.getApplicationContext();
		initCache(context);
	}

	public static DiskCacheManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DiskCacheManager.class) {
				if (instance == null) {
					instance = new DiskCacheManager(context);
				}
			}
		}
		return instance;
	}

	private void initCache(Context context) {
		File cacheFolder = getCacheFolder(context, "data");
		if (!cacheFolder.exists()) {
			cacheFolder.mkdirs();
		}
		try {
			// Opens with the app version code, one value per entry and a 2 MiB (2,097,152 byte)
			// limit. DiskLruCache drops old entries when that version code changes. On failure
			// diskCache stays null.
			diskCache = DiskLruCache.open(cacheFolder, AppUtils.getVersionCode(context), 1, 1024 * 1024 * 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getCacheFolder(Context context, String uniqueName) {
		String cachePath;
		// External cache is used when storage is mounted or not removable; when getExternalCacheDir
		// still returns null, the internal cache is used instead.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			File externalCacheDir = context.getExternalCacheDir();
			cachePath = externalCacheDir != null ? externalCacheDir.getPath() : context.getCacheDir().getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * The cached text for key, or null when there is none.
	 */
	public String get(String key) {
		if (diskCache == null) {
			return null;
		}
		try {
			DiskLruCache.Snapshot snapshot = diskCache.get(hashKey(key));
			if (snapshot == null) {
				return null;
			}
			try {
				return snapshot.getString(0);
			} finally {
				// Closing the snapshot releases its open file stream, even when reading throws.
				snapshot.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void put(String key, String value) {
		if (diskCache == null) {
			return;
		}
		try {
			// edit returns null while another edit of the same entry is open, and then this value
			// is not written.
			DiskLruCache.Editor editor = diskCache.edit(hashKey(key));
			if (editor != null) {
				editor.set(0, value);
				editor.commit();
				// flush writes the journal at once rather than at the cache's next housekeeping.
				diskCache.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// DiskLruCache keys are limited to [a-z0-9_-]{1,120}, so the URL is hashed
	private static String hashKey(String key) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// %032x pads to 32 hex digits. BigInteger drops leading zero bytes, so a digest
			// starting with 0x00 would otherwise give only 30 digits.
			return String.format("%032x", new BigInteger(1, md5.digest(key.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the key falls back to at most 8 unsigned hex digits, which still fit
			// DiskLruCache's key rules.
			return Integer.toHexString(key.hashCode());
		}
	}
}
