package rtmp;

/**
 * A cryptographic digest calculator.
 */
public interface Digest {
    /**
     * Obtains the length of produced digest in bytes.
     * @return the digest length
     */
    int getDigestLength();

    /**
     * Updates the digest for a single byte.
     * @param b the byte to use for updating the digest
     */
    void update(byte b);

    /**
     * Updates the digest.
     * @param b the byte array to use for updating the digest
     * @param off the start position
     * @param len the number of bytes
     */
    void update(byte[] b, int off, int len);

    /**
     * Duplicates the message digest.
     * @return the duplicate
     */
    Digest copy();

    /**
     * Resets the digest, and starts a new round.
     * @return this
     */
    Digest reset();

    /**
     * Completes the ongoing computation, and starts a new one.
     * @return the digest
     */
    byte[] digest();
}
