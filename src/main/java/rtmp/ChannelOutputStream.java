/*
 * Sends outgoing bytes for a tunnelled connection. Each write is RC4-encrypted when a cipher is
 * set, then either appended to the connection's shared pendingBuffer while the connection is
 * running or passed straight to sendData. Queued bytes leave only when pendingBuffer is drained
 * under connection.lock, as StreamPump does, so flush has nothing to do.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

/**
 *  Output stream for RTMPT tunnelling.
 */
final class ChannelOutputStream extends OutputStream {

    /**
     * The associated RTMPT connection.
     */
    final RtmptConnection connection;

    /**
     * The encoding cipher, or null if not needed.
     */
    private Rc4Cipher cipher = null;

    /**
     * Creates the stream on the supplied connection.
     */
    public ChannelOutputStream(final RtmptConnection connection) {
        this.connection = connection;
    }

    /**
     * Encodes with the specified cipher.
     * @param cipher the RC4 cipher used to encode data
     */
    public void setCipher(Rc4Cipher cipher) {
        this.cipher = cipher;
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    @Override
    public void flush() {
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException {
        this.write(new byte[] {(byte) b}, 0, 1);
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (this.cipher != null) {
            // Encrypts in place, so the caller's array is overwritten with ciphertext. The cipher
            // state advances with every byte, so bytes must pass through here in the order they
            // are sent.
            this.cipher.crypt(b, off, b, off, len);
        }

        if (this.connection.running) {
            // queue for later dispatch
            synchronized (this.connection.lock) {
                if (this.connection.pendingBytes + len >= this.connection.pendingBuffer.length) {
                    // Grows to at least double size. For example, a 4096-byte buffer holding 4000
                    // bytes plus a 200-byte write becomes 8192 bytes, with the queued bytes kept
                    // at the front.
                    final byte [] temporary = new byte[Math.max(this.connection.pendingBuffer.length * 2, this.connection.pendingBytes + len)];

                    System.arraycopy(this.connection.pendingBuffer, 0, temporary, 0, this.connection.pendingBytes);
                    this.connection.pendingBuffer = temporary;
                }

                System.arraycopy(b, off, this.connection.pendingBuffer, this.connection.pendingBytes, len);
                this.connection.pendingBytes += len;
            }
        } else {
            // otherwise send the encoded message right away
            this.connection.sendData(b, off, len);
        }
    }
}
