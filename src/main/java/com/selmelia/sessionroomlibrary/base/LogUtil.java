/*
 * Wraps android.util.Log so each level's message is written only while the static DEBUG flag is
 * true. The flag is public and mutable, so callers can turn all output off at runtime.
 */
package com.selmelia.sessionroomlibrary.base;

import android.util.Log;

/**
 * Log物件
 **/
public class LogUtil {
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG)
            Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (DEBUG)
            Log.w(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (DEBUG)
            Log.v(tag, msg);
    }
}
