/*
 * Base for wrappers that hold one Digest and pass getDigestLength and update straight to it.
 * Subclasses reach the same object through getDelegate to reset, copy or finish it, so their calls
 * and the forwarded updates act on one shared state.
 */
package rtmp;

/**
 * Just forwards input to the specified base function.
 */
public abstract class DigestDelegate {

    /**
     * The object to which message updates get forwarded.
     */
    private Digest digest = null;

    /**
     * Creates the delegate.
     * @param digest the backing digest
     */
    public DigestDelegate(final Digest digest) {
        this.digest = digest;
    }

    /**
     * Obtains the length of produced digest in bytes.
     * @return the digest length
     */
    public int getDigestLength() {
        return this.digest.getDigestLength();
    }

    /**
     * Updates the digest for the specified run of bytes.
     * @param b the byte array to be updated
     * @param off the offset
     * @param len the length
     */
    public void update(byte[] b, int off, int len) {
        this.digest.update(b, off, len);
    }

    /**
     * Obtains the base digest.
     */
    protected final Digest getDelegate() {
        return this.digest;
    }
}
