/*
 * Callbacks for a connection's status changes, given as info maps keyed by fields such as code,
 * and for I/O failures, given as a message.
 */
package com.stream.client.core.net;

import java.util.Map;

/**
 * Hears a connection's status (code "NetConnection.Connect.Success", "...Closed", "...Failed",
 * "...Rejected", ...) and its I/O errors.
 */
public interface NetConnectionListener {
    void onIOError(NetConnection connection, String message);

    void onNetStatus(NetConnection connection, Map<String, Object> info);
}
