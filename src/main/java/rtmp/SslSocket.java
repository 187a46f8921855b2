/*
 * Runs SSL over this socket's own connection using an SSLEngine in client mode. connect opens the
 * TCP connection and drives the handshake by polling in handshake. It then wraps the raw streams
 * in SslInputStream and SslOutputStream, which reuse the same read and write buffers. Until
 * connect completes, getInputStream and getOutputStream return null. Bytes moved on the wire,
 * during the handshake and afterwards, are added to the stats session.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;

/**
 * A socket that implements SSL
 */
public final class SslSocket extends Socket {

    /**
     * The handshake timeout in seconds.
     */
    private int timeoutSeconds = 10;

    /**
     * The wrapped socket, or null to use this socket itself.
     */
    private final Socket socket = null;

    /**
     * The SSL engine.
     */
    final SSLEngine engine;

    /**
     * The session that gets updated with the numbers of written and received bytes.
     */
    final FlowControlImpl stats;

    /**
     * The input stream after SSL handshaking has been accomplished.
     */
    private SslInputStream input;

    /**
     * The output stream after SSL handshaking has been accomplished.
     */
    private SslOutputStream output;

    /**
     * The input buffer.
     */
    private byte[] readBuffer;

    /**
     * The output buffer.
     */
    private byte[] writeBuffer;

    /**
     * Creates the socket with 128 KB buffers.
     * @param engine the SSL engine to be used for handshake
     * @param stats the session that counts the transferred bytes
     */
    public SslSocket(final SSLEngine engine, final FlowControlImpl stats) {
        // Each 128 KB array serves the handshake first and then becomes the decrypted input buffer
        // or the pending output buffer.
        this(engine, stats, new byte[128 * 1024], new byte[128 * 1024]);
    }

    /**
     * Creates the socket with the supplied buffers, putting the engine in client mode.
     * @param engine the SSL engine to be used for handshake
     * @param stats the session that counts the transferred bytes
     * @param readBuffer the input buffer
     * @param writeBuffer the output buffer
     */
    public SslSocket(final SSLEngine engine, final FlowControlImpl stats, final byte [] readBuffer, final byte [] writeBuffer) {
        this.engine = engine;
        this.engine.setUseClientMode(true);
        this.stats = stats;
        this.readBuffer = readBuffer;
        this.writeBuffer = writeBuffer;
    }

    /**
     * Performs a SSL handshake on the supplied streams.
     * @param input the valid input stream from a connected socket
     * @param output the valid output stream from a connected socket
     * @param engine the SSL engine to be used for handshake
     * @param stats the session that counts the transferred bytes
     * @param readBuffer the buffer for received data
     * @param writeBuffer the buffer for produced data
     * @param timeout the timeout (in milliseconds)
     * @throws Exception if there's an engine or I/O failure, or the handshake times out
     */
    public static void handshake(final InputStream input,
                          final OutputStream output,
                          final SSLEngine engine,
                          final FlowControlImpl stats,
                          final byte [] readBuffer,
                          final byte [] writeBuffer,
                          final int timeout) throws Exception {
        // Each round asks the engine for its next step, performs it, and sleeps 10 ms, for at most
        // timeout / 10 rounds. For example, 10000 ms gives 1000 rounds, and the time spent reading
        // and running tasks comes on top.
        engine.beginHandshake();

        int readOffset = 0;
        int readPending = 0;

        // poll every 10 milliseconds
        for (int remaining = timeout / 10, produced, consumed, available; remaining > 0; --remaining) {
            switch (engine.getHandshakeStatus()) {
            case NOT_HANDSHAKING:
            case FINISHED:
                return;
            case NEED_TASK:
                Runnable task;

                // Delegated tasks run on this thread, one per round.
                if ((task = engine.getDelegatedTask()) != null) {
                    task.run();
                }

                break;
            case NEED_WRAP:
                // Wrapping an empty source makes the engine emit only handshake records into
                // writeBuffer, and these are written out at once.
                produced = engine.wrap(EMPTY_BUFFER, ByteBuffer.wrap(writeBuffer)).bytesProduced();
                output.write(writeBuffer, 0, produced);
                output.flush();
                stats.addTransportBytesWritten(produced);
                break;
            case NEED_UNWRAP:
                if ((available = input.available()) > 0) {
                    // Only bytes already available are read, so this never waits for the peer; new
                    // bytes go after those still pending.
                    readPending += input.read(readBuffer, readOffset + readPending, available);
                }

                while (readPending > 0) {
                    // The unwrap output goes into writeBuffer and is not used; bytes are counted
                    // as they are consumed.
                    consumed = engine.unwrap(ByteBuffer.wrap(readBuffer, readOffset, readPending), ByteBuffer.wrap(writeBuffer)).bytesConsumed();

                    // read the remainder later
                    if (consumed == 0) {
                        break;
                    }

                    stats.addTransportBytesRead(consumed);
                    readOffset += consumed;
                    readPending -= consumed;
                }

                break;
            default:
                break;
            }

            // Sleeps after every round, including rounds that made progress.
            Thread.sleep(10);
        }

        // handshake timed out
        throw new Exception("Timeout exception");
    }

    /* (non-Javadoc)
     * @see java.net.Socket#close()
     */
    @Override
    public synchronized void close() throws IOException {
        super.close();

        if (this.socket != null) {
            this.socket.close();
        }
    }

    /* (non-Javadoc)
     * @see java.net.Socket#connect(java.net.SocketAddress)
     */
    @Override
    public void connect(final SocketAddress address) throws IOException {
        InputStream is;
        OutputStream os;

        if (this.socket == null) {
            // The superclass makes the TCP connection, and the handshake uses its plain streams.
            super.connect(address);
            is = super.getInputStream();
            os = super.getOutputStream();
        } else {
            is = this.socket.getInputStream();
            os = this.socket.getOutputStream();
        }

        // potential stall point
        try {
            // Blocks for up to about timeoutSeconds seconds plus work time. A timeout or engine
            // failure becomes an IOException holding only the message, and input and output stay
            // null.
            handshake(is, os, this.engine, this.stats, this.readBuffer, this.writeBuffer, this.timeoutSeconds * 1000);
        } catch (Exception e) {
            // rethrow
            throw new IOException("SSL handshake exception: " + e.getMessage());
        }

        // buffer I/O operations
        this.input = new SslInputStream(this, is, this.readBuffer);
        // The read and write buffers pass to the streams after the handshake, so no further arrays
        // are allocated.
        this.output = new SslOutputStream(this, os, this.writeBuffer);
    }

    /* (non-Javadoc)
     * @see java.net.Socket#getInetAddress()
     */
    @Override
    public InetAddress getInetAddress() {
        return (this.socket == null) ? super.getInetAddress() : this.socket.getInetAddress();
    }

    /* (non-Javadoc)
     * @see java.net.Socket#getInputStream()
     */
    @Override
    public InputStream getInputStream() {
        return this.input;
    }

    /* (non-Javadoc)
     * @see java.net.Socket#getOutputStream()
     */
    @Override
    public OutputStream getOutputStream() {
        return this.output;
    }

    /**
     * An empty buffer.
     */
    private static final ByteBuffer EMPTY_BUFFER = ByteBuffer.wrap(new byte[0]);
}
