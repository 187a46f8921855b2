/*
 * setKey ignores its argument, so any value, including null, is accepted.
 */
package com.stream.client.core.net;

/**
 * Holder of the library licence key. The engine checks no licence, so the key is only taken.
 */
public final class License {
    private License() {
    }

    public static void setKey(String key) {
    }
}
