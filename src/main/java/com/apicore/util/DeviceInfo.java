/*
 * Reads the app's own package info on every call and hands back its version name.
 */
package com.apicore.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceInfo {

	/**
	 * The app's version name, sent to track/2/start for the update check; "" when it cannot be read.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName is null when the package declares none, so callers never receive null.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
