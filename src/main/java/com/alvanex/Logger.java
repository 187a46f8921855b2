/*
 * Defines the log call and four level labels indexed 0 (DEBUG) to 3.
 */
package com.alvanex;

public interface Logger
{
	public static final String[] levelLabels = new String[] {" [DEBUG] ", " [ INFO] ", " [ WARN] ", " [ERROR] "};
	
	public void log(int level, String message, Throwable error, Object... params);
}
