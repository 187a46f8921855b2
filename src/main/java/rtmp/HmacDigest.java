/*
 * Computes an HMAC over any Digest. init feeds the 0x36-padded key into the delegate and the
 * 0x5c-padded key into a copy held in inner. The inherited update adds message bytes to the
 * delegate, and doFinal hashes the delegate's result into inner. Both digests reset themselves on
 * finishing, so init must run again before each new message.
 */
package rtmp;

/**
 * An HMAC digest wrapper.
 * <pre>
 * H(K XOR opad, H(K XOR ipad, M))
 * </pre>
 */
public final class HmacDigest extends DigestDelegate {

    /**
     * The digest keyed with the outer pad.
     */
    private Digest inner = null;

    /**
     * The block size parameter to adjust the shortest possible key padding.
     */
    private final int blockSize;

    /**
    * Creates the HMAC on the specified hash digest.
    * @param h any valid hash digest, e.g. MD5, SHA
    */
    public HmacDigest(final Digest h) {
        this(h, 64);
    }

    /**
     * Creates the HMAC on the specified hash digest.
     * @param h any valid hash digest, e.g. MD5, SHA
     * @param blockSize the block size parameter in bytes
     */
    public HmacDigest(final Digest h, final int blockSize) {
        super(h);
        this.blockSize = blockSize;
    }

    /**
     * Initializes the digests with the supplied key.
     * @param secretKey the secret key
     */
    public void init(byte [] secretKey, int off, int len) {
        final Digest temporary = getDelegate();

        // hash keys longer than the block size
        if (len > this.blockSize) {
            // A key longer than the block size is replaced by its hash. For example, 100 bytes
            // become 32 with SHA-256, which the next step then pads.
            temporary.reset();
            temporary.update(secretKey, off, len);
            secretKey = temporary.digest();
            off = 0;
            len = secretKey.length;
        }

        // copy secret key and zero-fill
        if (len < this.blockSize) {
            // A shorter key is copied into a zero-filled block, so a 20-byte key gets 44 trailing
            // zeros. A key of exactly blockSize bytes is used in place from off.
            final byte[] copy = new byte[this.blockSize];

            System.arraycopy(secretKey, off, copy, 0, Math.min(len, this.blockSize));
            secretKey = copy;
            off = 0;
        }

        // apply the inner and outer pads
        temporary.reset();

        this.inner = temporary.copy();

        for (final int limit = off + this.blockSize; off < limit; ++off) {
            final byte b = secretKey[off];

            temporary.update((byte) (b ^ 0x36));
            this.inner.update((byte) (b ^ 0x5c));
        }
    }

    /**
     * Finishes applying the delegate message digest.
     * @return the HMAC value
     */
    public byte[] doFinal() {
        this.inner.update(getDelegate().digest(), 0, getDigestLength());
        return this.inner.digest();
    }
}
