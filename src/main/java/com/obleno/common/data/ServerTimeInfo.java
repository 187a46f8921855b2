/*
 * Holds two long values, now and instantSessionTime, exposed only through getters.
 */
package com.obleno.common.data;

public class ServerTimeInfo {

    public long getNow() {
        return now;
    }

    public long getInstantSessionTime() {
        return instantSessionTime;
    }

    private long now;
    private long instantSessionTime;
}
