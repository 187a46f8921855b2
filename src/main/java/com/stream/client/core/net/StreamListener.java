/*
 * Every callback gets the stream as a NetStream, so one listener can serve several streams and
 * tell them apart. The info maps carry the fields of the server's messages, such as code for a
 * status.
 */
package com.stream.client.core.net;

import java.util.Map;

/**
 * Hears a stream's status ("NetStream.Play.Start", ...), its metadata, cue points, play status
 * and I/O errors.
 */
public interface StreamListener {
    void onIOError(NetStream stream, String message);

    void onCuePoint(NetStream stream, Map<String, Object> info);

    void onMetaData(NetStream stream, Map<String, Object> info);

    void onNetStatus(NetStream stream, Map<String, Object> info);

    void onPlayStatus(NetStream stream, Map<String, Object> info);
}
