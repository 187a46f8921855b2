/*
 * Buffers plain bytes and encrypts them only on flush. write appends to pending, growing or
 * compacting it as needed. flush wraps pending bytes through the owner's engine into SSL records
 * in buffer, writes and flushes each record to the raw stream, and adds its size to the owner's
 * statistics. Nothing reaches the socket until flush is called.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngineResult;

/**
 * The SSL output stream.
 */
class SslOutputStream extends OutputStream {

    /**
     * The owning socket.
     */
    final SslSocket owner;

    /**
     * The buffer in which packets are encrypted.
     */
    private byte[] buffer = new byte[32 * 1024];

    /**
     * A single byte buffer.
     */
    private byte[] singleByte = new byte[1];

    /**
     * The native stream to which encrypted data is written.
     */
    private final OutputStream sink;

    /**
     * The buffer of pending plain data.
     */
    private byte[] pending;

    /**
     * The offset of pending data.
     */
    private int offset;

    /**
     * The number of pending bytes.
     */
    private int length;

    /**
     * Wraps here.
     * @param sink the native output stream
     * @param pending the buffer from which the encryption source is read
     */
    public SslOutputStream(final SslSocket owner,
                           final OutputStream sink,
                           final byte [] pending) {
        this.owner = owner;
        this.sink = sink;
        this.pending = pending;
        this.offset = 0;
        this.length = 0;
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() throws IOException {
        if (this.length > 0) {
            final ByteBuffer dst = ByteBuffer.wrap(this.buffer);

            while (this.length > 0) {
                dst.clear();

                final SSLEngineResult result = this.owner.engine.wrap(ByteBuffer.wrap(this.pending, this.offset, this.length), dst);
                final int consumed;
                final int produced;

                // nothing more could be wrapped
                if ((consumed = result.bytesConsumed()) == 0) {
                    // The rest stays in pending and is tried again on the next flush.
                    break;
                }

                produced = result.bytesProduced();
                // Each record is written and flushed before the next wrap reuses buffer.
                this.sink.write(this.buffer, 0, produced);
                this.sink.flush();
                this.offset += consumed;
                this.length -= consumed;
                this.owner.stats.addTransportBytesWritten(produced);
            }

            if (this.length == 0) {
                // reset buffer if nothing to compact
                this.offset = 0;
            }
        }

        this.sink.flush();
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) {
        this.singleByte[0] = (byte) b;
        // Goes through the one-byte field array, so write(int) allocates nothing per call.
        this.write(this.singleByte, 0, 1);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(final byte[] source, final int off, final int count) {
        if ((this.length + count) >= this.pending.length) {
            // Grows to twice the bytes that will be held and moves them to the front. For example,
            // 100000 pending bytes plus a 40000-byte write against a 131072-byte array give a
            // 280000-byte array.
            final byte [] temporary = new byte[(this.length + count) * 2];

            System.arraycopy(this.pending, this.offset, temporary, 0, this.length);
            this.offset = 0;
            this.pending = temporary;
        } else if ((this.offset + this.length + count) >= this.pending.length) {
            // There is room overall but not after offset, so pending data slides to the front. For
            // example, offset 100000, 20000 pending and a 20000-byte write in a 131072-byte array
            // move the data to index 0.
            System.arraycopy(this.pending, this.offset, this.pending, 0, this.length);
            this.offset = 0;
        }

        System.arraycopy(source, off, this.pending, (this.offset + this.length), count);
        this.length += count;
    }
}
