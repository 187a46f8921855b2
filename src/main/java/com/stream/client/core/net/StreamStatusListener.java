/*
 * Adapts StreamListener for code that needs only status codes: onNetStatus pulls out two fields,
 * and every other callback is empty.
 */
package com.stream.client.core.net;

import java.util.Map;

/**
 * Stream listener that hears only the status, as its code and description.
 */
public abstract class StreamStatusListener implements StreamListener {

    public abstract void onStatus(String code, String description);

    @Override
    public void onNetStatus(NetStream stream, Map<String, Object> info) {
        // Both fields are cast to String. A missing key gives null, and a value that is not a
        // String throws ClassCastException.
        onStatus((String) info.get("code"), (String) info.get("description"));
    }

    @Override
    public void onIOError(NetStream stream, String message) {
    }

    @Override
    public void onCuePoint(NetStream stream, Map<String, Object> info) {
    }

    @Override
    public void onMetaData(NetStream stream, Map<String, Object> info) {
    }

    @Override
    public void onPlayStatus(NetStream stream, Map<String, Object> info) {
    }
}
