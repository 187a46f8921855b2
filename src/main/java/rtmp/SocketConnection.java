/*
 * Opens the transport's socket lazily: openInput and openOutput call connect when no socket is
 * open, and close drops socket and streams so the next open reconnects. connect counts attempts in
 * the connection's reconnects field, picks a direct, proxied or SSL socket, builds the HTTP
 * headers, and stores streams wrapped by the connection's throttling. With an HTTP proxy, the
 * socket goes to the proxy itself and resolvePath turns request paths into absolute URLs.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.SSLContext;

/**
 * A transport over a plain or SSL socket, optionally through an HTTP proxy.
 */
final class SocketConnection extends HttpTransport {

    /**
     * The associated RTMPT connection.
     */
    final RtmptConnection connection;

    /**
     * The socket bound to the stream.
     */
    private Socket socket = null;

    /**
     * The native socket input stream.
     */
    private InputStream input = null;

    /**
     * The native socket output stream.
     */
    private OutputStream output = null;

    /**
     * The proxy prefix for URL retrieval, or null for no tunneling.
     */
    private String proxyPrefix = null;

    /**
     * The SSL context, or null for a plain socket.
     */
    private final SSLContext sslContext;

    /**
     * The remote host.
     */
    private final String host;

    /**
     * The remote port.
     */
    private final int port;

    /**
     * Prepares the transport.
     * @param host the remote host name
     * @param port the remote port number
     */
    public SocketConnection(RtmptConnection connection, final SSLContext sslContext, final String host, final int port) {
        super(connection);
        this.connection = connection;
        this.sslContext = sslContext;
        this.host = host;
        this.port = port;
    }

    /* (non-Javadoc)
     * @see rtmp.HttpTransport#getHost()
     */
    @Override
    public String getHost() {
        return this.host;
    }

    /* (non-Javadoc)
     * @see rtmp.HttpTransport#resolvePath(java.lang.String)
     */
    @Override
    public String resolvePath(final String path) {
        // Once connect has set a proxy prefix, each path gets the scheme, host and port in front;
        // otherwise it is returned unchanged.
        return (this.proxyPrefix != null) ? (this.proxyPrefix + path) : path;
    }

    /* (non-Javadoc)
     * @see rtmp.HttpTransport#getPort()
     */
    @Override
    public int getPort() {
        return this.port;
    }

    /* (non-Javadoc)
     * @see rtmp.HttpTransport#openInput()
     */
    @Override
    public InputStream openInput() throws IOException {
        if (this.socket == null || !this.socket.isConnected()) {
            this.connect();
        }

        return this.input;
    }

    /* (non-Javadoc)
     * @see rtmp.HttpTransport#openOutput()
     */
    @Override
    public OutputStream openOutput() throws IOException {
        if (this.socket == null || !this.socket.isConnected()) {
            this.connect();
        }

        return this.output;
    }

    /* (non-Javadoc)
     * @see rtmp.HttpTransport#close()
     */
    @Override
    public void close() {
        if (this.socket != null) {
            RtmpUtils.closeQuietly(this.socket, this.input, this.output);
            this.input = null;
            this.output = null;
            this.socket = null;
        }
    }

    /**
     * Connects the socket.
     * @throws IOException if the connection fails or too many reconnections were attempted
     */
    public void connect() throws IOException {
        // keep trials to a minimum
        if (++this.connection.reconnects > 5) {
            // reconnects is reset to 0 only after a successful connect here, or when StreamPump
            // reads a reply. So after five failed attempts in a row, the sixth call throws without
            // trying.
            throw new ConnectionException(this.connection, "Reconnection failure: server connection is lost");
        }

        // Closes any previous socket and streams before they are replaced.
        close();

        InetSocketAddress address = new InetSocketAddress(host, port);
        Proxy proxy = this.connection.getProxy();

        // Headers always name the target host and port, even with a proxy; the last argument
        // passes whether an HTTP proxy is in use.
        this.connection.headers = HttpHeaders.buildHeaders(getHost(), getPort(), "application/x-fcs", "Shockwave Flash",
                                                                (proxy.type() == Proxy.Type.HTTP));

        if (proxy.type() == Proxy.Type.HTTP) {
            // The socket connects to the proxy address directly, with no Java-level proxy, and the
            // prefix is recorded for resolvePath.
            address = (InetSocketAddress) proxy.address();
            proxy = Proxy.NO_PROXY;
            proxyPrefix = ("http://" + host + ":" + port);
        }

        socket = (sslContext == null) ? new Socket(proxy) :
            new SslSocket(sslContext.createSSLEngine(),
                          (FlowControlImpl) this.connection.getSession());

        // Socket options are applied before connect, so they are already in effect when the
        // connection is made.
        this.connection.configureSocket(socket);
        socket.connect(address);
        this.input = this.connection.throttleInput(socket.getInputStream());
        this.output = this.connection.throttleOutput(socket.getOutputStream());
        this.connection.reconnects = 0;
    }
}
