/*
 * Reports whether this call came within 500 ms of the previous one; every call, rapid or not,
 * resets the timestamp.
 */
package com.selmelia.tutormobile_android.util;

public class ClickGuard {
    private static long lastCallTime = 0;
    public static synchronized boolean isRapidRepeat(){
        boolean result;
        long currentTime = System.currentTimeMillis();
        result = (currentTime - lastCallTime) <= 500L;
        lastCallTime = currentTime;
        return result;
    }

}
