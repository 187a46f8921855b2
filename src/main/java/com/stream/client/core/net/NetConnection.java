package com.stream.client.core.net;

import com.stream.client.AmfVersion;

import java.util.Map;

/**
 * A connection as its listeners and the engine see it.
 */
public interface NetConnection {
    /** The connection parameters (timeouts, buffer sizes, connect command fields, helpers). */
    Map<String, Object> getParameters();

    /** The AMF version of the commands and shared-object messages after connect. */
    AmfVersion getEncoding();

    /** The client object that server-to-client calls are made on. */
    Object getOwner();
}
