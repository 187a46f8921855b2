/*
 * RTMP over a direct TCP or SSL socket. open creates and connects the socket and wraps its streams
 * with byte accounting. start optionally adds RC4 layers and schedules a ReadTask on the executor.
 * close either closes at once or leaves the teardown to that task. The task reads and clears
 * socket, input, output, future and executor, so those fields are package-visible.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;

public final class RtmpSocketConnection extends BaseConnection implements Connection2 {

    private String host = null;
    private int port = 0;
    private String label = null;
    private int flags = 0;
    private SSLEngine sslEngine = null;

    Socket socket = null;
    InputStream input = null;
    OutputStream output = null;
    private Runnable reader = null;

    ScheduledExecutorService executor = null;
    ScheduledFuture<?> future = null;

    /**
     * Set by close() from any thread and read by the ReadTask on the executor thread, hence
     * volatile.
     */
    volatile boolean closing = false;

    public RtmpSocketConnection(ScheduledExecutorService executor, Map<String, Object> params, String host, int port) {
        super("rtmp", params);
        this.executor = executor;
        this.host = host;
        this.port = port;
    }

    public RtmpSocketConnection(ScheduledExecutorService executor, Map<String, Object> params, SSLEngine sslEngine, String host, int port) {
        this(executor, params, host, port);
        this.sslEngine = sslEngine;
    }

    @Override
    public String getName() {
        return host;
    }

    @Override
    public void open(DataListener listener) throws IOException {
        if (this.socket == null) {
            try {
                // With an SSLEngine the proxy parameter is ignored. The socket is configured
                // before connect so that a bind address can take effect. Any failure in this block
                // becomes one IOException naming the host and port.
                this.socket = this.sslEngine == null ? new Socket(getProxy()) : new SslSocket(sslEngine, (FlowControlImpl) getSession());
                configureSocket(socket);
                socket.connect(new InetSocketAddress(host, port));
            } catch (Exception e) {
                throw new IOException("Failed to connect to the '" + host + ":" + port + "'");
            }
        }
        // Existing streams are wrapped again rather than replaced, so a second open stacks another
        // counting layer.
        this.input = throttleInput(this.input == null ? this.socket.getInputStream() : this.input);
        this.output = throttleOutput(this.output == null ? this.socket.getOutputStream() : this.output);
        if (null != listener) {
            this.reader = new ReadTask(this, listener);
        }
    }

    @Override
    public int getPort() {
        return this.port;
    }

    @Override
    public void start() {
        // The cipher layers go outside the counting wrappers. start must follow open, which sets
        // input and output.
        if (getParams().get("__use_encryption__") != null) {
            this.input = new DecodingInputStream(this.input, (Rc4Cipher) getParams().get("__encryption_in__"));
            this.output = new EncodingOutputStream(this.output, (Rc4Cipher) getParams().get("__encryption_out__"));
        }
        if (this.reader != null) {
            future = this.executor.scheduleAtFixedRate(this.reader, 0, getIoTimeout(), TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public InputStream getInputStream() {
        return input;
    }

    @Override
    public OutputStream getOutputStream() {
        return output;
    }

    @Override
    public void close() {
        // With no reader, no task owns the teardown, so the close happens here. Otherwise the flag
        // lets the ReadTask close everything on its next tick.
        if (this.reader == null) {
            RtmpUtils.closeQuietly(socket, input, output);
        } else {
            this.closing = true;
        }
    }
}
