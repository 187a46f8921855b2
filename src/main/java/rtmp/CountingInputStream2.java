/*
 * Exposes one server reply at a time from the transport's input. available either sends an idle
 * poll, reports the bytes left in the current reply, or parses the next reply with readServerReply
 * and starts counting its payload. read takes bytes from the stream captured by available, reports
 * them through recordRead and lowers remaining. Since stream starts null, available must have
 * returned a positive value before read is called.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Limits available and read bytes to the current server reply,
 * and records the bytes read on the connection.
 */
final class CountingInputStream2 extends InputStream {

    /**
     * The associated RTMPT connection.
     */
    final RtmptConnection connection;

    /**
     * The current backing object.
     */
    private InputStream stream = null;

    /**
     * The number of bytes left to transmit from received response.
     */
    private int remaining = 0;

    /**
     * Creates the stream on the supplied connection.
     */
    public CountingInputStream2(final RtmptConnection connection) {
        this.connection = connection;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        int result = 0;
        final InputStream source = this.connection.transport.openInput();
        final int available = source.available();

        if (available == 0 && this.remaining == 0) {
            // send an idle request unless one is outstanding
            if (!this.connection.sent) {
                // Nothing is buffered and no reply is in progress: poll the server, but only if no
                // request is already outstanding.
                this.connection.sendIdle();
            }
        } else if (this.remaining > 0) {
            // Capped by remaining, so callers never read past this reply into the next reply's
            // header.
            result = Math.min(this.remaining, available);
        } else {
            this.connection.sent = false;
            this.stream = source;
            this.remaining = result = this.connection.readServerReply(source);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() throws IOException {
        final int result = this.stream.read();

        this.connection.recordRead(1);
        --this.remaining;
        return result;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte [] b, int off, int len) throws IOException {
        final int result = this.stream.read(b, off, len);

        this.connection.recordRead(result);
        this.remaining -= result;
        return result;
    }
}
