/*
 * Keeps one static flag for the whole process, which Logger reads before every write, so
 * setEnabled affects the next log call.
 */
package com.library.config;

/**
 * Switches the API library's logging on or off; logging is on until the app turns it off.
 */
public class LibraryConfig {
	private static boolean enabled = true;

	public static void setEnabled(boolean enabled) {
		LibraryConfig.enabled = enabled;
	}

	public static boolean isEnabled() {
		return enabled;
	}
}
