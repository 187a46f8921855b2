/*
 * Performs one polling pass over a tunnelled connection per run call. While the connection is
 * open, it reads every available server reply and hands each payload to the listener as a stream
 * bounded to that reply, decrypted when a cipher is set. Once nextPoll has passed, it sends queued
 * output or an idle request. When closed is set, it cancels the future, sends any queued output
 * and the close request, then releases the transport and executor.
 */
package rtmp;

import java.io.InputStream;

/**
 * Pumps the data received on the connection to the supplied data listener. When the connection
 * is marked as closed, flushes the pending output, sends the close request and releases the transport.
 */
final class StreamPump implements Runnable {

    /**
     * The associated RTMPT connection.
     */
    final RtmptConnection connection;

    /**
     * The data listener.
     */
    private final DataListener listener;

    /**
     * The decoding cipher, or null if not needed.
     */
    private Rc4Cipher cipher;

    /**
     * Creates the pump on the channel using the supplied data listener.
     * @param connection the RTMPT connection to be polled and possibly closed
     * @param listener the data listener
     */
    public StreamPump(RtmptConnection connection, DataListener listener) {
        this.connection = connection;
        this.listener = listener;
        // The listener is told to start as soon as the pump is built, before any run.
        this.listener.onStart();
    }

    /**
     * Decodes with the specified cipher.
     * @param cipher the RC4 cipher used to decode data
     */
    public void setCipher(Rc4Cipher cipher) {
        this.cipher = cipher;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // Read once at the start, so time spent reading replies counts toward the polling deadline
        // below.
        final long now = RtmpUtils.now();

        try {
            if (connection.closed) {
                if (connection.future != null) {
                    // Passing false lets a pass that is already running finish instead of being
                    // interrupted.
                    connection.future.cancel(false);
                    connection.future = null;
                }

                if (connection.pendingBytes > 0) {
                    // Queued output is sent and cleared under the same lock ChannelOutputStream
                    // uses to append, so appends cannot interleave with the send and reset.
                    synchronized (connection.lock) {
                        connection.sendData(connection.pendingBuffer, 0, connection.pendingBytes);
                        connection.pendingBytes = 0;
                    }
                }

                connection.sendClose();

                if (connection.transport != null) {
                    connection.transport.close();
                }

                connection.transport = null;
                connection.executor = null;
            } else {
                final InputStream stream = connection.transport.openInput();
                int available = stream.available();

                // nothing received, notify the listener with no data
                if (available == 0) {
                    listener.onData(null, 0);
                } else {
                    // read all pending RTMPT frames
                    for (int recorded; available > 0; available = stream.available()) {
                        // The next readServerReply starts wherever the listener stopped reading
                        // this payload on the same stream.
                        recorded = connection.readServerReply(stream);

                        // reset the idle and reconnection state
                        connection.sent = false;
                        connection.reconnects = 0;

                        if (recorded == 0) {
                            listener.onData(null, 0);
                        } else {
                            // notify supplied listener, apply cipher if set
                            connection.recordRead(recorded);
                            // The count goes to recordRead here, because the listener reads the
                            // payload directly from the transport stream.
                            listener.onData(new LimitedInputStream((cipher == null) ? stream : new DecodingInputStream(stream, cipher), recorded), recorded);
                        }
                    }
                }

                // send idle request if not pipelining and polling interval reached
                if ((!connection.sent || connection.pipelining) && now > connection.nextPoll) {
                    // A queued write takes the place of the idle request, so sending data also
                    // serves as the poll.
                    if (connection.pendingBytes > 0) {
                        synchronized (connection.lock) {
                            connection.sendData(connection.pendingBuffer, 0, connection.pendingBytes);
                            connection.pendingBytes = 0;
                        }
                    } else {
                        connection.sendIdle();
                    }

                    // reset the next polling deadline
                    connection.nextPoll = (now + connection.pollInterval);
                }
            }
        } catch (ConnectionException ce) {
            listener.onError(ce.getMessage());
        } catch (Exception e) {
            // Other failures only clear sent, so the next pass may send a fresh request.
            connection.sent = false;
        }
    }
}
