/*
 * Each method checks LibraryConfig at call time before passing tag and message to
 * android.util.Log, so flipping the flag at runtime affects the very next call.
 */
package com.j.b;

import android.util.Log;

import com.library.config.LibraryConfig;

/**
 * Log wrapper of the API library; writes to android.util.Log while LibraryConfig is enabled.
 */
public class Logger {

	/**
	 * Alias of d, as is debug, and both write at debug level.
	 */
	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (LibraryConfig.isEnabled())
			Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (LibraryConfig.isEnabled())
			Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (LibraryConfig.isEnabled())
			Log.e(tag, msg);
	}
}
