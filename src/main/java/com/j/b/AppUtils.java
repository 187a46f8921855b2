/*
 * Queries the package manager for the running app's own package on every call, and nothing is kept
 * between calls.
 */
package com.j.b;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	/**
	 * The app's version code from its package info, or 1 when the package cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 1;
		}
	}
}
