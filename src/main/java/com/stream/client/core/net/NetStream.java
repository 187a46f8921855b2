/*
 * Listener callbacks such as StreamListener's receive a stream through this type, so they see only
 * its owner, its times and these two operations.
 */
package com.stream.client.core.net;

/**
 * A stream as its listeners and the engine see it.
 */
public interface NetStream {
    /** The client object that stream data messages are dispatched to. */
    Object getOwner();

    /** Play time in milliseconds. */
    double getTime();

    /** Drops the stream's listeners. */
    void clear();

    /** Buffer time in milliseconds asked of the server. */
    double getBufferLength();

    void close();
}
