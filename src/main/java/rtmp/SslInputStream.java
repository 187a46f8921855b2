/*
 * Turns SSL records from the raw socket stream into plain bytes without blocking. available pulls
 * whatever raw bytes are ready into buffer, unwraps as many complete records as possible through
 * the owner's engine into decrypted, and returns how many plain bytes are waiting. The read
 * methods only hand out bytes already decrypted and never touch source, so callers must call
 * available first. With nothing decoded, read returns -1 and the array read returns 0.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngineResult;

/**
 * The SSL input stream.
 */
class SslInputStream extends InputStream {

    /**
     * The owning socket.
     */
    final SslSocket owner;

    /**
     * The buffer holding received encrypted data.
     */
    private byte[] buffer = new byte[32 * 1024];

    /**
     * The buffer offset.
     */
    private int offset = 0;

    /**
     * The buffer count.
     */
    private int count = 0;

    /**
     * The native stream from which encrypted data is read.
     */
    private final InputStream source;

    /**
     * The buffer holding decrypted data.
     */
    private byte[] decrypted;

    /**
     * The read offset in the decrypted buffer.
     */
    private int readOffset;

    /**
     * The number of available decrypted bytes.
     */
    private int available;

    /**
     * Unwraps here.
     * @param source the native input stream
     * @param decrypted the buffer to hold decrypted data
     */
    public SslInputStream(final SslSocket owner,
                          final InputStream source,
                          final byte [] decrypted) {
        this.owner = owner;
        this.source = source;
        this.decrypted = decrypted;
        this.readOffset = 0;
        this.available = 0;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#available()
     */
    @Override
    public int available() throws IOException {
        final int remaining = this.source.available();

        if (remaining > 0) {
            // Raw bytes are appended after the unconsumed ones, limited to the free space at the
            // end of buffer.
            this.count += this.source.read(this.buffer,
                                                      (this.offset + this.count),
                                                      Math.min(remaining, this.buffer.length - (this.offset + this.count)));

            for (int temporary; this.count > 0; this.count -= temporary) {
                // Plain output goes after the unread decrypted bytes, so earlier output is not
                // overwritten.
                final SSLEngineResult result = this.owner.engine.unwrap(ByteBuffer.wrap(this.buffer, this.offset, this.count),
                                                                        ByteBuffer.wrap(this.decrypted, this.readOffset + this.available, this.decrypted.length - (this.readOffset + this.available)));

                // read the remainder later
                if ((temporary = result.bytesConsumed()) == 0) {
                    break;
                }

                this.offset += temporary;
                this.available += result.bytesProduced();
                // Statistics count raw bytes consumed, not decrypted bytes produced.
                this.owner.stats.addTransportBytesRead(temporary);
            }

            if (this.count == 0) {
                // reset buffer if nothing to compact
                this.offset = 0;
            } else if (this.count < this.offset && this.offset > (this.buffer.length / 2)) {
                // compact buffer when the remainder is smaller than the consumed part
                System.arraycopy(this.buffer, this.offset, this.buffer, 0, this.count);
                // With the 32 KB buffer, offset 20000 and 1000 bytes left, those bytes move to
                // index 0. With offset 10000 nothing moves, since the offset is not past half the
                // buffer.
                this.offset = 0;
            }
        }

        return this.available;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read()
     */
    @Override
    public int read() {
        if (this.available == 0) {
            return -1;
        }

        // Masked so the byte comes back as 0..255, keeping -1 for no data.
        final int result = this.decrypted[this.readOffset] & 0xff;

        if (this.available == 1) {
            // reset buffer if nothing remains
            this.readOffset = 0;
            this.available = 0;
        } else {
            // move work to next
            ++this.readOffset;
            --this.available;
        }

        return result;
    }

    /* (non-Javadoc)
     * @see java.io.InputStream#read(byte[], int, int)
     */
    @Override
    public int read(final byte[] target, final int off, final int count) {
        int total = 0;

        if (this.available != 0) {
            final int outstanding;

            // Returns fewer bytes than asked when fewer are decrypted. For example, 100 requested
            // with 40 available gives 40 and empties the buffer, which resets readOffset to 0 so
            // later output starts at the front.
            total = Math.min(this.available, count);
            outstanding = this.available - total;
            System.arraycopy(this.decrypted, this.readOffset, target, off, total);

            if (outstanding == 0) {
                // reset buffer if nothing remains
                this.readOffset = 0;
                this.available = 0;
            } else {
                // adjust accounting information
                this.readOffset += total;
                this.available = outstanding;
            }
        }

        return total;
    }
}
