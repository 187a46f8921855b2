/*
 * RTMPT tunnel over an HttpTransport that writes raw HTTP POST requests itself. connect runs the
 * handshake: an optional /fcs/ident2, then /open/1 for the session id, then an idle. After that,
 * every request path carries the session id and a sequence number that advances after each
 * successful send. start schedules a StreamPump at the IO-timeout rate. The pump and the channel
 * streams share pollInterval, nextPoll, the scheduling fields and the closed flag with this class.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import com.stream.io.BlockOutputBuffer;

public final class RtmptConnection extends BaseConnection implements Connection2 {

    HttpTransport transport = null;

    private ChannelOutputStream tunnelOutput = null;

    ScheduledExecutorService executor = null;
    ScheduledFuture<?> future = null;
    private StreamPump pollTask = null;

    /**
     * Taken from rtmptReuseSocketConnection; when false, every request reconnects the transport
     * first.
     */
    private boolean reuseSocket = true;
    boolean pipelining = false;

    private String sessionId = null;
    private int sequence = 0;
    int pollInterval = 100;

    /**
     * Set by readServerReply when the server answers Connection: close, so the next request
     * reconnects first.
     */
    private boolean needsReset = false;
    int reconnects = 0;
    long nextPoll = 0L;
    boolean sent = false;
    volatile boolean running = false;
    volatile boolean closed = false;

    final Object lock = new Object();

    byte pendingBuffer[] = new byte[128 * 1024];
    volatile int pendingBytes = 0;

    byte[] headers = null;
    private byte[] headerBuffer = new byte[1024];
    private byte[] writeBuffer = new byte[16*1024];

    public RtmptConnection(ScheduledExecutorService executor, Map<String, Object> params, SSLContext context, String host, int port) {
        super(context == null ? "rtmpt" : "rtmps", params);
        this.transport = new SocketConnection(this, context, host, port);
        this.executor = executor;
        this.tunnelOutput = new ChannelOutputStream(this);
    }

    /**
     * Reads and returns the HTTP response.
     *
     * @param temp received data
     * @return The {@link String} instance
     */
    private String readResponse(byte[] temp) throws IOException {
        return readResponseWithTimeout(temp, 2000);
    }

    private String readResponseWithTimeout(byte[] temp, long timeout) throws IOException {
        // Checks every 20 ms, so 2000 ms gives 100 checks before the timeout; the transport input
        // is fetched anew on each check.
        long poll = timeout / 20;
        while(poll > 0) {
            InputStream in = transport.openInput();
            if(in.available() > 0) {
                int length = HttpHeaders.readContentLength(in, headerBuffer);
                // The body must fit in temp, which is 4096 bytes when called from connect; a
                // longer body is rejected instead of truncated.
                if(length < 0 || length > temp.length) {
                    throw new IOException("Invalid Content-Length: " + length);
                }
                int total = 0;
                // Loops because read may return fewer bytes than asked for.
                while(total < length) {
                    int n = in.read(temp, total, length - total);
                    if(n < 0) {
                        throw new IOException("Connection closed");
                    }
                    total += n;
                }
                return new String(temp, 0, length).trim();
            }
            poll--;
            ThreadUtil.sleep(20);
        }
        throw new IOException("Connection timeout expired!");
    }

    /**
     * Opens connection to the server and sends RTMPT command.
     *
     * @param command command path
     * @throws IOException IOException
     */
    private void sendCommand(String command) throws IOException {
        sendWithRetry(command, NUL_BYTE, 0, 1);
    }

    private void sendWithRetry(String command, byte[] in, int offset, int length) throws IOException {
        //reconnect the http connection
        if(needsReset || !reuseSocket) {
            if(transport instanceof SocketConnection) {
                ((SocketConnection) transport).connect();
            }
            needsReset = false;
        }
        // 2000 / 250 gives 8 attempts 250 ms apart, and each failure is followed by a reconnect.
        long wait = 2000 / 250;
        while (wait > 0) {
            try {
                OutputStream socketOut = transport.openOutput();
                writeRequest(socketOut, transport.resolvePath(command), in, offset, length);
                // Advances only after a write succeeds; the path, already built by the caller,
                // keeps its number across retries.
                sequence++;
                sent = true;
            } catch(Exception e) {
                // Once closed, a failed write is not retried, and the method returns without an
                // error.
                if(!closed) {
                    ThreadUtil.sleep(250L);
                    if(transport instanceof SocketConnection) {
                        ((SocketConnection) transport).connect();
                    }
                    wait--;
                    continue;
                }
            }
            return;
        }
        throw new IOException("Reconnection timeout is expired");
    }

    final void sendData(byte[] in, int offset, int length) throws IOException {
        sendWithRetry(RtmptUtil.buildPath("send", sessionId, sequence), in, offset, length);
    }

    int readServerReply(InputStream in) throws IOException {
        int replyLength = 0;
        int[] headerInfo = HttpHeaders.readConnectionInfo(in, headerBuffer);

        int length = headerInfo[0];
        if (length > 0) {
            // The first body byte is the server's poll hint. For example, Content-Length 5 sets
            // pollInterval from that byte and returns 4 as the payload length still to read. An
            // empty body returns 0 and leaves pollInterval and needsReset unchanged.
            pollInterval = RtmptUtil.computeTimeout(in.read());
            needsReset = headerInfo[1] != 0;
            replyLength = length - 1;
        }
        return replyLength;
    }

    private void writeRequest(OutputStream socketOut, String commandPath, byte[] in, int offset, int length) throws IOException {
        byte[] buffer;
        // The 16 KB writeBuffer is reused when the body is under 15360 bytes, leaving 1024 bytes
        // for the request line and headers. A 20000-byte body gets a fresh 21024-byte array.
        if(length < writeBuffer.length - 1024) {
            buffer = writeBuffer;
        } else {
            buffer = new byte[length + 1024];
        }

        BlockOutputBuffer buf = new BlockOutputBuffer(buffer);
        HttpHeaders.writeRequest(buf, commandPath, headers, length);
        buf.write(in, offset, length);
        buf.flush();
        socketOut.write(buffer, 0, buf.size());
        socketOut.flush();

        // The one-byte command bodies are not counted as sent data.
        if (length > 1) {
            recordWrite(length);
        }
    }

    private void sendIdent(int subSequence) throws IOException {
        sendCommand("/fcs/ident" + subSequence);
    }

    private String connect() throws IOException {
        reuseSocket = getBoolParam("rtmptReuseSocketConnection", true);
        pipelining = getBoolParam("rtmptPipelining", false);

        try {
            final byte[] temp = new byte[4096];
            //fcs
            if (isFcsIdentEnabled()) {
                sendIdent(2);
                readResponse(temp);
            }
            //open
            openSession();
            sessionId = readResponse(temp);
            sequence = 0;
            //idle
            sendIdle();
            readResponse(temp);

            // computeTimeout(1) is 20 ms, so the first poll falls due 20 ms after the handshake.
            this.pollInterval = RtmptUtil.computeTimeout(1);
            nextPoll = RtmpUtils.now() + pollInterval;

            return sessionId;
        } catch (IOException e) {
            // A failure at any handshake step is reported as one IOException naming the transport
            // host and port.
            throw new IOException("Failed to connect to the '" + transport.getHost() + ":" + transport.getPort() + "'");
        }
    }

    private void openSession() throws IOException {
        sendCommand("/open/1");
    }

    final void sendIdle() throws IOException {
        sendCommand(RtmptUtil.buildPath("idle", sessionId, sequence));
    }

    final void sendClose() throws IOException {
        sendCommand(RtmptUtil.buildPath("close", sessionId, sequence));
    }

    @Override
    public String getName() {
        return transport.getHost();
    }

    @Override
    public void open(final DataListener listener) throws IOException {
        connect();
        pollTask = new StreamPump(this, listener);
    }

    @Override
    public int getPort() {
        return transport.getPort();
    }

    @Override
    public void start() {
        if (getParams().get("__use_encryption__") != null) {
            pollTask.setCipher((Rc4Cipher) getParams().get("__encryption_in__"));
            tunnelOutput.setCipher((Rc4Cipher) getParams().get("__encryption_out__"));
        }
        // Requires open to have created pollTask; the task runs at once and then every IOTimeout
        // milliseconds.
        future = executor.scheduleAtFixedRate(pollTask, 0, getIoTimeout(), TimeUnit.MILLISECONDS);
        running = true;
        sent = false;
    }

    @Override
    public InputStream getInputStream() {
        // Each call returns a new stream object over this connection.
        return new CountingInputStream2(this);
    }

    @Override
    public OutputStream getOutputStream() {
        return tunnelOutput;
    }

    @Override
    public void close() {
        // Only sets the flag, which the other tunnel classes read; no request is sent here.
        closed = true;
    }
}
