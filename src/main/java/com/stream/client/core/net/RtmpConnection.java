/*
 * Drives an RTMP session through one NetConnectionImpl engine, which streams and shared objects
 * reach through the package-private engine field. connect builds a single-thread scheduled reader
 * pool for socket work and a single-thread dispatcher, hands both to the engine and starts the
 * connect. Status and errors come back through the events adapter and are forwarded with
 * notifyNetStatus and notifyIOError. When the engine reports level 5 after a status, both pools
 * are shut down. The pools exist only after connect has run.
 */
package com.stream.client.core.net;

import com.alvanex.Logger;
import com.stream.client.ResultHandler;
import com.stream.client.RtmpUri;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import rtmp.BaseConnection2;
import rtmp.DefaultConnectionFactory;
import rtmp.NetConnectionImpl;
import rtmp.StreamListenerAdapter;

/**
 * A connection to an RTMP server: connect to an application URL, call its methods, take its
 * calls on the client object, and carry the streams and shared objects made on it.
 */
public class RtmpConnection extends BaseConnection2 {
    /**
     * Port handed to RtmpUri.parse for URLs that name none; 1935 is the standard RTMP port.
     */
    private static final int DEFAULT_PORT = 1935;
    /**
     * Daemon threads, so an open connection does not keep the JVM alive. Threads of both pools
     * share the name rtmp.
     */
    private static final ThreadFactory DAEMON = runnable -> {
        Thread thread = new Thread(runnable, "rtmp");
        thread.setDaemon(true);
        return thread;
    };

    /**
     * Package-private so that RtmpStream and RtmpSharedObject route their commands through this
     * same engine and transport.
     */
    final NetConnectionImpl engine = new NetConnectionImpl();
    /**
     * Both pools are created anew on each connect and shut down together by release.
     */
    private ScheduledThreadPoolExecutor reader;
    private ExecutorService dispatcher;

    /** Status from the engine: connect results, close and failures. */
    private final StreamListenerAdapter events = new StreamListenerAdapter() {
        @Override
        public void onNetStatus(Map<String, Object> info) {
            notifyNetStatus(info);
            // Listeners hear the status first, and only then are the pools shut down, so a status
            // callback still sees them running.
            if (engine.getLevel() == 5) {
                release();
            }
        }

        @Override
        public void onIOError(String message) {
            notifyIOError(message);
        }
    };

    public RtmpConnection() {
        super(null);
    }

    /**
     * Opens the connection to rtmp[t|s|e|te]://host[:port]/app[/instance] and sends the connect
     * command with the arguments; returns when the command is sent, and the result comes to the
     * listeners as a net status.
     */
    public void connect(String url, Object... args) {
        RtmpUri uri = RtmpUri.parse(url, DEFAULT_PORT);
        // A scheduled pool is used because the connection factory is given it for the reading
        // work, and the policy below applies to its periodic tasks.
        reader = new ScheduledThreadPoolExecutor(1, DAEMON);
        // The reading task closes the socket itself after close, so it outlives the shutdown.
        reader.setContinueExistingPeriodicTasksAfterShutdownPolicy(true);
        dispatcher = Executors.newSingleThreadExecutor(DAEMON);
        // Anything the engine submits to the dispatcher runs one task at a time, in submission
        // order, on a daemon thread.
        engine.setDispatcher(dispatcher);
        // The logger is read from the parameters under the key logger. A missing key passes null,
        // and a value of any other type makes this cast throw ClassCastException.
        engine.setLogger((Logger) getParameters().get("logger"));
        // Both the full URL and the path relative to host and port are passed on. The events
        // adapter, not this object, is the engine's listener for connection status.
        engine.connect(this, new DefaultConnectionFactory(reader).createConnection(uri.protocol, uri.host, uri.port, getParameters()),
            url, uri.getRelativeUrl(), events, args);
    }

    public boolean isConnected() {
        // True only while the engine reports level 3; every other level reads as not connected.
        return engine.getLevel() == 3;
    }

    /** Calls a server method; its result goes to the responder, if one is given. */
    public void call(String method, ResultHandler responder, Object... args) {
        engine.invokeMethod(method, responder, args);
    }

    /** Closes the shared objects and streams made on this connection, then the connection. */
    public void close() {
        engine.close(null);
    }

    private void release() {
        // shutdown does not interrupt running work: by the policy set in connect the reader keeps
        // its periodic reading task, and the dispatcher still finishes callbacks already queued.
        reader.shutdown();
        dispatcher.shutdown();
    }
}
