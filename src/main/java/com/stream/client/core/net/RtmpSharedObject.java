/*
 * Ties a named shared object to a connection's engine. connect registers it with the events
 * adapter, whose snapshot callbacks become notifySync calls carrying the list of changes, and
 * close asks the same engine to release it. connect must run before close, because close reads the
 * connection that connect stores.
 */
package com.stream.client.core.net;

import java.util.List;

import rtmp.BaseSharedObject;
import rtmp.StreamListenerAdapter;

/**
 * A remote shared object: its listeners get its slots and their changes, its client object the
 * messages sent on it.
 */
public class RtmpSharedObject extends BaseSharedObject {
    private RtmpConnection connection;

    /** Changes from the engine. */
    private final StreamListenerAdapter events = new StreamListenerAdapter() {
        @Override
        public void onSnapshot(List<SharedObjectChange> changes) {
            notifySync(changes);
        }
    };

    public RtmpSharedObject(String name) {
        // Non-persistent unless the two-argument constructor says otherwise.
        this(name, false);
    }

    public RtmpSharedObject(String name, boolean persistent) {
        super(name, persistent);
    }

    /** Uses the object on the connection; the server answers with its slots. */
    public void connect(RtmpConnection connection, String name) {
        this.connection = connection;
        connection.engine.connectSharedObject(connection, this, name, events);
    }

    /** Releases the object on the server. */
    public void close() {
        connection.engine.releaseSharedObject(this);
    }
}
