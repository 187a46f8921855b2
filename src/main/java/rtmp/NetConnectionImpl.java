/*
 * Drives one client session. connect reads settings from the context parameters, builds the
 * protocol session, does the handshake and sends "connect"; after that, stream and shared-object
 * operations become remote commands. Calls with a result handler are registered in the invocation
 * table so IncomingCommand can match their replies. Incoming commands, status notices and I/O
 * errors run on the dispatcher executor through runAsync. Streams are found through the StreamInfo
 * that the createStream reply stores on each NetStream handle. Every close path ends in
 * disconnect, which clears state and reports one final status.
 */
package rtmp;

import com.alvanex.Logger;
import com.stream.client.AmfVersion;
import com.stream.client.ProtocolLayerInfo;
import com.stream.client.ResultHandler;
import com.stream.client.amf.AmfConverter;
import com.stream.client.dispatch.EventDispatcher;
import com.stream.client.media.MediaData;
import com.stream.client.core.net.NetConnection;
import com.stream.client.core.net.FlvListener;
import com.stream.client.core.net.SharedObjectDescriptor;
import com.stream.client.core.net.NetStream;
import com.stream.client.core.flv.rtmp.FlvDataSink;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connection-side client that runs commands, streams and shared objects over one protocol session;
 * the working state is built in connect and cleared by disconnect.
 */
public final class NetConnectionImpl extends BaseLevelObject implements NetConnectionClient {
    /**
     * Placeholder that disconnect installs as the session. getStatus and disconnect compare
     * against it by identity to know that no live session remains.
     */
    private static final ProtocolHandler NULL_CONNECTION = new NoOpListener();
    private static final StreamInfo NULL_STREAM = new StreamInfo(0, 0, new PlainNetConnection(), new StreamListenerAdapter(), new FlvDataSink());
    private static final SharedObjectImpl DUMMY_SHARED_OBJECT = new SharedObjectImpl("test", false, new StreamListenerAdapter(), null);
    private final ProtocolMessageHandler eventHandler = new ProtocolMessageHandler(this);
    /**
     * Null until setDispatcher is called, and null again after disconnect. While it is null,
     * runAsync drops every task, so statuses and I/O errors raised after disconnect are never
     * delivered.
     */
    private ExecutorService dispatcher = null;
    Logger logger = null;
    ProtocolHandler connection = null;
    /**
     * Created in connect. It holds the calls waiting for a _result or _error reply and hands out
     * their invoke ids.
     */
    InvocationTable channels = null;
    AtomicInteger nextStreamId = null;
    List<StreamInfo> streams = null;
    List<SharedObjectImpl> sharedObjects = null;
    private ProtocolLayerInfo cachedConnectionInfo = null;
    NetConnection connectContext = null;
    StreamListener client = null;
    EventDispatcher methodInvoker = null;
    /**
     * Buffer size in bytes (512 KiB) until connect overwrites it from "streamBufSize".
     */
    private int streamBufferSize = 524288;
    int windowAckSize = 128 * 1024;
    int chunkSize = 128;

    public NetConnectionImpl() {
        super("none", false);
    }

    /**
     * Scans by channelId, which is the id the peer returned for createStream, not by the local
     * streamId. Example: with channels 1 and 3 listed, a lookup of 2 logs at level 1 when warn is
     * set and returns NULL_STREAM.
     */
    StreamInfo findStream(int channelId, boolean warn, Object command) {
        StreamInfo info = null;
        Iterator<StreamInfo> infos = streams.iterator();
        while (infos.hasNext()) {
            info = infos.next();
            if (info.channelId == channelId) {
                break;
            }
            // Reset after each miss, so a loop that ends without a match leaves null rather than
            // the last stream seen.
            info = null;
        }
        if (info == null) {
            if (warn) {
                logger.log(1, "Failed to retrieve stream for", null, channelId, command);
            }
            info = NULL_STREAM;
        }
        return info;
    }

    private final SharedObjectImpl findSharedObject(String sharedObjectName) {
        Iterator<SharedObjectImpl> sharedObjects;
        SharedObjectImpl sharedObject;
        // A null name returns the placeholder without logging, and a name with no match is logged
        // at level 2 first. Otherwise the first entry whose getName equals the name is returned.
        if (sharedObjectName != null) {
            sharedObjects = this.sharedObjects.iterator();
            do {
                if (!sharedObjects.hasNext()) {
                    logger.log(2, "Failed to retrieve SharedObject manager for", null, sharedObjectName);
                    return DUMMY_SHARED_OBJECT;
                }
                sharedObject = sharedObjects.next();
            } while (!sharedObjectName.equals(sharedObject.getName()));
            return sharedObject;
        }
        return DUMMY_SHARED_OBJECT;
    }

    private ProtocolHandler createConnection(Map<String, Object> config, FlowListener client) {
        // Each key read here must be present with the right type, or unboxing throws. connect
        // calls this outside its try blocks, so that exception leaves connect after level 0 is
        // set.
        ProtocolSession connection = new ProtocolSession(((Integer) config.get("rcvBufSize")).intValue(), ((Integer) config.get("sndBufSize")).intValue());
        connection.setTimeoutSeconds(((Integer) config.get("handshakeTimeout")).intValue());
        connection.setPendingLimit((Integer) config.get("inactivityTimeout"));
        connection.setMaxPacketSize((Integer) config.get("maxRtmpPacketSize"));
        connection.setCachingEnabled(((Boolean) config.get("enableMediaStreamAbsoluteTimestamp")).booleanValue());
        connection.setUsePrimaryClock(((Boolean) config.get("setFirstMediaFrameRtimeToZero")).booleanValue());
        connection.setEncoder((AmfConverter) config.get("objectCreator"));
        connection.setHandler(client);
        return connection;
    }

    private void invokeRemoteWithAck(int callbackId, int streamId, int channelId, String action, Object command, Object arguments, ResultHandler callbacks, AmfVersion amfVersion) {
        try {
            CommandMessage message = new CommandMessage(callbackId, action, command, arguments);
            // The envelope is registered only after sendInvoke returns, so a failed send leaves no
            // pending entry. reportIoError then also closes the connection.
            this.connection.sendInvoke(streamId, channelId, message, amfVersion);
            if (callbacks != null) {
                this.channels.add(new InvocationEnvelope(message, callbacks));
            }
        } catch (IOException e) {
            reportIoError(this.client, "Failed to invoke '" + action + "' with " + command + "," + arguments + "!", e);
        }
    }

    void invokeRemote(int callbackId, int streamId, int channelId, String action, Object command, Object arguments, ResultHandler callbacks) {
        // The encoding comes from the connect context, which disconnect clears, so this only works
        // between connect and disconnect.
        invokeRemoteWithAck(callbackId, streamId, channelId, action, command, arguments, callbacks, this.connectContext.getEncoding());
    }

    private void notifyRemote(int streamId, int channelId, String action, Object command, Object arguments) {
        try {
            // No invoke id is given and nothing is registered, so a reply to this message cannot
            // be matched to a handler.
            CommandMessage message = new CommandMessage(action, command, arguments);
            this.connection.sendNotify(streamId, channelId, message, this.connectContext.getEncoding());
        } catch (IOException e) {
            reportIoError(this.client, "Failed to notify '" + action + "' with " + command + "," + arguments + "!", e);
        }
    }

    private void notifyStream(int streamId, int channelId, String action, Object command, Object arguments, ResultHandler callbacks) {
        invokeRemote(this.channels.allocateId(), streamId, channelId, action, command, arguments, callbacks);
    }

    private void notifyStreamWithAck(int streamId, int channelId, String action, Object command, Object arguments, ResultHandler callbacks, AmfVersion amfVersion) {
        invokeRemoteWithAck(this.channels.allocateId(), streamId, channelId, action, command, arguments, callbacks, amfVersion);
    }

    void dispatchInvoke(int streamId, Object source, CommandMessage message) {
        runAsync("onInvoke", new IncomingCommand(this, streamId, message, source));
    }

    void reportIoError(StreamListener listener, String message, Exception e) {
        // Logs at level 0 immediately. The queued IoErrorNotifier then informs the listener and
        // closes the whole connection, so a single failed send ends the session.
        this.logger.log(0, message, e);
        runAsync("onIOError", new IoErrorNotifier(this, listener, message, e));
    }

    private void sendStreamCommand(StreamInfo streamInfo, String action, Object value) {
        // Sent with invoke id 0 and no handler, so this stream command is one-way and its replies
        // are never matched.
        invokeRemote(0, streamInfo.streamId, streamInfo.channelId, action, null, value, null);
    }

    private void closeSharedObject(SharedObjectImpl sharedObject) {
        sharedObject.close();
        // Removing entries while close iterates this list is allowed, because the copy-on-write
        // iterator walks a snapshot.
        this.sharedObjects.remove(sharedObject);
    }

    void handleSharedObjectMessage(SharedObjectMessage message) {
        findSharedObject(message.name).convertChanges(message);
    }

    boolean sendSharedObjectMessage(SharedObjectMessage message, StreamListener listener) {
        boolean success = true;
        // Catches any Exception, not only IOException. It reports the failure to the given
        // listener and returns false.
        try {
            this.connection.sendSharedObject(message, this.connectContext.getEncoding());
        } catch (Exception e) {
            success = false;
            reportIoError(listener, "Failed to send SharedObject message: " + message, e);
        }
        return success;
    }

    void sendUserControl(UserControlMessage message) {
        try {
            this.connection.sendUserControl(message);
        } catch (IOException e) {
            reportIoError(this.client, "Failed to send UserControlMessage", e);
        }
    }

    void runAsync(String name, Runnable runnable) {
        if (this.dispatcher != null) {
            this.dispatcher.execute(new TaskRunnable(this, runnable, name));
        }
    }

    void notifyNetStatus(Map<String, Object> info, boolean result) {
        runAsync("onNetStatus", new ConnectNotifier(this, result, info));
    }

    private static void scaleNumericArg(Object[] values, int index, int factor) {
        // Integers stay int, so a value above 2147483 overflows when multiplied by 1000. Other
        // Numbers become Double, and anything else, or an index past the end, is left unchanged.
        if (values.length > index) {
            if ((values[index] instanceof Integer)) {
                values[index] = ((Integer) values[index]) * factor;
            } else if ((values[index] instanceof Number)) {
                values[index] = ((Number) values[index]).doubleValue() * factor;
            }
        }
    }

    private static Object[] toArgs(Object arguments) {
        // A non-array, including null, is wrapped without scaling. An array is copied so the
        // caller's array is untouched, then positions 1 and 2 are scaled by 1000. For example,
        // {"live", 2, -1} becomes {"live", 2000, -1000}.
        if (!(arguments instanceof Object[])) {
            return new Object[]{arguments};
        }
        Object[] values = (Object[]) arguments;
        Object[] objects = new Object[values.length];
        for (int i = 0; i < objects.length; i++) {
            objects[i] = values[i];
        }
        scaleNumericArg(objects, 1, 1000);
        scaleNumericArg(objects, 2, 1000);
        return objects;
    }

    private final SharedObjectImpl findSharedObjectFor(SharedObjectDescriptor sharedObjectDescriptor) {
        return findSharedObject(sharedObjectDescriptor == null ? null : sharedObjectDescriptor.getName());
    }

    /**
     * Runs only once: level 5 marks the closed state, so repeat calls do nothing. Status is cached
     * before close, so getStatus still answers afterwards.
     */
    private synchronized void disconnect(Map<String, Object> result) {
        if (getLevel() != 5) {
            setLevel(5);
            // The null checks let disconnect run even when connect never built these collections.
            if (this.channels != null) {
                this.channels.clear();
            }
            if (this.sharedObjects != null) {
                this.sharedObjects.clear();
            }
            if (this.streams != null) {
                this.streams.clear();
            }
            if (this.connection != NULL_CONNECTION) {
                this.cachedConnectionInfo = this.connection.getStatus();
                this.connection.close();
            }
            this.dispatcher = null;
            this.connectContext = null;
            this.connection = NULL_CONNECTION;
            // The dispatcher is already null, so the final status is delivered directly on the
            // calling thread rather than queued. A null result becomes a default Connect.Closed
            // map.
            if (this.client != null) {
                if (result == null) {
                    result = ResponseMaps.buildStatusMap("NetConnection.Connect.Closed", "NetConnection.Connect.Closed");
                }
                this.client.onNetStatus(result);
            }
        }
    }

    /**
     * connect requires all three beans before it builds any state.
     */
    private final void checkBeans() {
        if (this.dispatcher == null) {
            throw new IllegalArgumentException("Dispatcher bean is null!");
        } else if (this.logger == null) {
            throw new IllegalArgumentException("Logger bean is null!");
        } else if (this.methodInvoker == null) {
            // methodInvoker was read from the "methodInvoker" parameter just before this check, so
            // a missing parameter fails here. dispatcher and logger must already be set through
            // setDispatcher and setLogger.
            throw new IllegalArgumentException("Method Invoker bean is null!");
        }
    }

    // Polls every 10 ms for up to about 30 seconds until the stream has been created, or until
    // the connection has closed (level 5).
    private StreamInfo waitForStream(NetStream handle) {
        // Runs at most 3001 times, as the counter counts from 3000 down to 0.
        for (long i = 30000 / 10; i >= 0 && getLevel() != 5; i--) {
            StreamInfo info = getStream(handle);
            if (info != null) {
                return info;
            }
            ThreadUtil.sleep(10);
        }
        return null;
    }

    private final StreamInfo getStream(NetStream handle) {
        // The handle must be a BaseStream or the cast throws. The value stays null until
        // CreateStreamResponder stores the stream info.
        return ((BaseStream) handle).getStreamInfo();
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void connect(NetConnection connectContext, Connection2 connection, String tcUrl, String app, StreamListener streamListener, Object... arguments) {
        this.methodInvoker = (EventDispatcher) connectContext.getParameters().get("methodInvoker");
        // Unboxing throws if "streamBufSize", "windowAcknowledgementSize" or "chunkSize" is
        // missing, and that happens before checkBeans runs.
        this.streamBufferSize = (Integer) connectContext.getParameters().get("streamBufSize");
        this.windowAckSize = (Integer) connectContext.getParameters().get("windowAcknowledgementSize");
        this.chunkSize = (Integer) connectContext.getParameters().get("chunkSize");
        checkBeans();
        this.channels = new InvocationTable(8);
        this.nextStreamId = new AtomicInteger(0);
        this.streams = new CopyOnWriteArrayList<>();
        this.sharedObjects = new CopyOnWriteArrayList<>();
        this.connectContext = connectContext;
        this.client = streamListener;
        // Levels used here: 0 while the socket opens, 1 during the handshake, 2 once "connect" is
        // sent (not yet answered), and 5 after disconnect. Resetting from 5 lets a later
        // disconnect run again.
        setLevel(0);
        this.connection = createConnection(connectContext.getParameters(), new AckListener(this));
        try {
            this.connection.connect(connection);
        } catch (Exception e) {
            String message = e.getMessage();
            // A connect failure is sent as a status with success=true, so ConnectNotifier calls
            // close and tears the connection down.
            notifyNetStatus(ResponseMaps.buildErrorMap("NetConnection.Connect.Failed", message), true);
            return;
        }
        // The message handler is attached only after the socket connect succeeds and before the
        // handshake starts.
        this.connection.addListener(this.eventHandler);
        try {
            setLevel(1);
            this.connection.handshake(true, connectContext.getParameters());
            // "connect" is always encoded as AMF0, whatever the context's encoding. Null arguments
            // become ResultUtils.EMPTY_ARGS, and the reply goes to ConnectResultHandler.
            notifyStreamWithAck(0, 0, "connect", BaseConnection2.createConnectParams(connectContext, tcUrl, app), arguments == null ? ResultUtils.EMPTY_ARGS : arguments, new ConnectResultHandler(this), AmfVersion.VERSION_0);
            setLevel(2);
        } catch (Exception e2) {
            notifyNetStatus(ResponseMaps.buildErrorMap("NetConnection.Connect.Failed", e2.getMessage()), true);
        }
    }

    @Override
    public void connectStream(NetConnection connectContext, NetStream handle, StreamListener streamListener) {
        // Returns at once. The stream info appears on the handle only when the createStream reply
        // arrives, and playStream and publishStream wait for that.
        invokeMethod("createStream", new CreateStreamResponder(this, handle, streamListener));
    }

    @Override
    public void connectSharedObject(NetConnection connectContext, SharedObjectDescriptor sharedObjectDescriptor, String name, StreamListener streamListener) {
        SharedObjectImpl object = new SharedObjectImpl(sharedObjectDescriptor, streamListener, new ConnectionCallback(this, streamListener));
        object.setResponder(this.methodInvoker);
        sharedObjects.add(object);
        object.clearData();
    }

    @Override
    public void pauseStream(NetStream handle) {
        StreamInfo stream = getStream(handle);
        // publishStream sets ended, so pause is sent only for played streams. Null info means
        // createStream has not been answered yet, and the call does nothing.
        if (stream != null && !stream.ended) {
            // mediaSink must be set, as playStream does, or time() throws.
            sendStreamCommand(stream, "pause", new Object[]{true, stream.mediaSink.time()});
        }
    }

    @Override
    public void seekStream(NetStream handle, double position) {
        StreamInfo info = getStream(handle);
        if (info != null && !info.ended) {
            sendStreamCommand(info, "seek", position);
        }
    }

    /**
     * One buffer per connection, allocated with streamBufSize bytes on the first play and reused
     * by later plays. No buffer is made when the size is 0 or less.
     */
    private byte[] mediaBuffer = null;

    @Override
    public void playStream(NetStream handle, FlvListener listener, Object... objects) {
        // Blocks for up to about 30 seconds. If the stream never appears or the connection closes,
        // nothing is sent.
        StreamInfo info = waitForStream(handle);
        if (info != null) {
            info.ended = false;
            // Setting mediaSink here is what lets pauseStream and resumeStream read the media
            // time.
            info.mediaSink = listener;
            if (mediaBuffer == null && streamBufferSize > 0) {
                mediaBuffer = new byte[streamBufferSize];
                connection.setMediaBuffer(mediaBuffer);
            }
            sendStreamCommand(info, "play", toArgs(objects));
            // The user control message is sent after play and carries the stream's buffer length.
            sendUserControl(new UserControlMessage(3, info.channelId, info.getBufferLength()));
        }
    }

    @Override
    public void sendPacket(NetStream handle, MediaData data) {
        StreamInfo info = getStream(handle);
        // There is no ended check and no wait, so a packet for a stream whose createStream is
        // unanswered is dropped without a report.
        if (info != null) {
            try {
                connection.sendPayload(info.streamId, info.channelId, data);
            } catch (IOException e) {
                reportIoError(info.callbacks, "Failed to send AudioData", e);
            }
        }
    }

    @Override
    public void publishStream(NetStream handle, String publishName, String type) {
        StreamInfo streamInfo = waitForStream(handle);
        if (streamInfo != null) {
            // ended marks a publishing stream. Play-side commands are skipped for it, and
            // closeStream deletes it and reports Unpublish.
            streamInfo.ended = true;
            streamInfo.mediaSink = null;
            // Here the user control message, with length 0, goes before the command, the reverse
            // of the order in playStream.
            sendUserControl(new UserControlMessage(3, streamInfo.channelId, 0));
            sendStreamCommand(streamInfo, "publish", new Object[]{publishName, type});
        }
    }

    @Override
    public void setAudioEnabled(NetStream handle, boolean listener) {
        StreamInfo info = getStream(handle);
        if (info != null && !info.ended) {
            sendStreamCommand(info, "receiveAudio", listener);
        }
    }

    @Override
    public void releaseSharedObject(SharedObjectDescriptor sharedObjectDescriptor) {
        // An unknown descriptor resolves to the placeholder, which gets closed while the list
        // removal finds nothing.
        closeSharedObject(findSharedObjectFor(sharedObjectDescriptor));
    }

    @Override
    public void invokeMethod(String action, ResultHandler handler, Object... objects) {
        // A null handler sends a notify with no invoke id. Otherwise an id is allocated and the
        // handler is registered, as connectStream does for createStream.
        if (handler == null) {
            notifyRemote(0, 0, action, null, objects);
        } else {
            notifyStream(0, 0, action, null, objects, handler);
        }
    }

    @Override
    public void close(Map<String, Object> info) {
        // Shared objects and streams are closed first, because disconnect then clears both lists.
        for (SharedObjectImpl impl : sharedObjects) {
            closeSharedObject(impl);
        }
        for (StreamInfo stream : streams) {
            stream.connection.close();
        }
        disconnect(info);
    }

    public void setDispatcher(ExecutorService dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public ProtocolLayerInfo getStatus() {
        if (this.connection == NULL_CONNECTION) {
            // After disconnect this returns the last snapshot. While connected, each call copies
            // the session's status and caches the copy.
            return this.cachedConnectionInfo;
        }
        ProtocolLayerInfo status = this.connection.getStatus();
        this.cachedConnectionInfo = new ProtocolLayerInfo(status);
        return this.cachedConnectionInfo;
    }

    @Override
    public void resumeStream(NetStream handle) {
        StreamInfo stream = getStream(handle);
        if (stream != null && !stream.ended) {
            sendStreamCommand(stream, "pause", new Object[]{false, stream.mediaSink.time()});
        }
    }

    @Override
    public void sendVideoPacket(NetStream handle, MediaData data) {
        StreamInfo info = getStream(handle);
        if (info != null) {
            try {
                // Video goes through sendMediaPayload and audio through sendPayload. Failures go
                // to the stream's listener and close the connection.
                connection.sendMediaPayload(info.streamId, info.channelId, data);
            } catch (IOException e) {
                reportIoError(info.callbacks, "Failed to send VideoData", e);
            }
        }
    }

    @Override
    public void setVideoEnabled(NetStream handle, boolean flag) {
        StreamInfo info = getStream(handle);
        if (info != null && !info.ended) {
            sendStreamCommand(info, "receiveVideo", flag);
        }
    }

    @Override
    public void closeStream(NetStream handle) {
        StreamInfo info = getStream(handle);
        // The contains check makes a second close of the same handle do nothing, since the first
        // close removes the entry.
        if (info != null && streams.contains(info)) {
            sendStreamCommand(info, "closeStream", null);
            streams.remove(info);
            if (info.ended) {
                // Published streams are also deleted by channel id, as a notify that expects no
                // reply.
                invokeMethod("deleteStream", null, info.channelId);
                // Example: if the peer's last onStatus code was "NetStream.Unpublish.Success",
                // listeners see it only once; after any other code, this locally built status is
                // sent.
                if (!"NetStream.Unpublish.Success".equals(info.metadata.get("code"))) {
                    info.callbacks.onNetStatus(ResponseMaps.buildStatusMap("NetStream.Unpublish.Success", "Stream is closed."));
                }
            } else if (!"NetStream.Play.Stop".equals(info.metadata.get("code"))) {
                info.callbacks.onNetStatus(ResponseMaps.buildStatusMap("NetStream.Play.Stop", "Stream is closed."));
            }
        }
    }
}
