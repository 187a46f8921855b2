/*
 * Supplies the SHA-256 parts that BlockDigest calls: a 64-byte block, padding with a 0x80 marker
 * and a 64-bit big-endian bit count, and the compression step that updates the eight-word state.
 * getHash writes that state out big-endian. The state is set in the constructor, advanced by
 * compressBlock and restored by reset, which BlockDigest.digest calls after each result.
 */
package rtmp;

/**
 * <pre>
 * 256-bit secure hash algorithm.
 *
 * Output block size = 512 bits.
 * Output digest size = 256 bits.
 * No of words = 8.
 * No of rounds = 64.
 * The word size = 32 bits.
 * </pre>
 */
public final class Sha256Digest extends BlockDigest {

    /**
     * The 64 round constants.
     */
    private static final int[] ROUND_CONSTANTS = {
        0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
        0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
        0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
        0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
        0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
        0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
        0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
        0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
    };

    /**
     * The output buffer for the hash value.
     */
    private byte[] block = new byte[32];

    /**
     * Holds the message schedule.
     */
    private int[] schedule = new int[64];

    /**
     * The internal state that is output to client.
     */
    private final int[] state;

    /**
     * Allocates a new digester.
     */
    public Sha256Digest() {
        this.state = new int[] {
            0x6A09E667, 0xBB67AE85, 0x3C6EF372, 0xA54FF53A,
            0x510E527F, 0x9B05688C, 0x1F83D9AB, 0x5BE0CD19
        };
    }

    /**
     * Duplicates the message digest.
     * @param digest the instance to duplicate
     */
    public Sha256Digest(final Sha256Digest digest) {
        super(digest);
        // schedule is fully rewritten on every compression and the output array is refilled by
        // getHash, so only the chaining state needs copying along with the superclass buffers.
        this.state = PrimitiveArrays.copyInts(digest.state);
    }

    /* (non-Javadoc)
     * @see rtmp.Digest#getDigestLength()
     */
    @Override
    public int getDigestLength() {
        return 32;
    }

    /* (non-Javadoc)
     * @see rtmp.BlockDigest#appendLength(byte[])
     */
    @Override
    protected int appendLength(byte[] buffer) {
        // Runs before the padding is fed, so the count is the message length. With 3 bytes
        // buffered, the length goes at index 53 and 61 is returned, bringing the count to 64. With
        // 60 buffered, it goes at index 60 and 68 is returned, reaching 128 and forcing two
        // compressions.
        int count;
        long limit;

        // pad up to 56 modulo 64, then append the length in bits
        if ((count = (int) (getBytesProcessed() & 63)) < 56) {
            count = 56 - count;
        } else {
            count = 120 - count;
        }

        // the padding starts with a single set bit
        buffer[0] = (byte) 0x80;
        // Bytes are shifted left by 3 to get the bit count. Bytes between the marker and this
        // field stay zero because digest clears the buffer first.
        limit = getBytesProcessed() << 3;
        buffer[count++] = (byte) (limit >>> 56);
        buffer[count++] = (byte) (limit >>> 48);
        buffer[count++] = (byte) (limit >>> 40);
        buffer[count++] = (byte) (limit >>> 32);
        buffer[count++] = (byte) (limit >>> 24);
        buffer[count++] = (byte) (limit >>> 16);
        buffer[count++] = (byte) (limit >>> 8);
        buffer[count++] = (byte) (limit >>> 0);
        return count;
    }

    /* (non-Javadoc)
     * @see rtmp.BlockDigest#compressBlock(byte[], int)
     */
    @Override
    protected void compressBlock(byte [] buffer, int offset) {
        int t, a, b, c, d, e, f, g, h, t1, t2;

        // read 16 big-endian words
        for (t = 0; t < 16; ++t) {
            // The top byte needs no mask because shifting left by 24 drops its sign-extended bits;
            // the lower three bytes are masked to 0..255.
            final int word1 = buffer[offset++] << 24;
            final int word2 = (buffer[offset++] & 0xff) << 16 | word1;
            final int word3 = (buffer[offset++] & 0xff) << 8 | word2;

            schedule[t] = buffer[offset++] & 0xff | word3;
        }

        // expand the message schedule
        for (t = 16; t < 64; ++t) {
            // Each pair such as a >>> 17 | a << 15 is a 32-bit rotate right. The words at t-2 and
            // t-15 are mixed this way and added to the words at t-7 and t-16.
            a = schedule[t - 2];
            b = schedule[t - 15];
            schedule[t] = schedule[t - 7] + ((a >>> 10) ^ ((a >>> 17 | a << 15) ^ (a >>> 19 | a << 13))) +
                              schedule[t - 16] + ((b >>> 3) ^ ((b >>> 7 | b << 25) ^ (b >>> 18 | b << 14)));
        }

        // initialize the working variables
        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];
        e = state[4];
        f = state[5];
        g = state[6];
        h = state[7];

        // main loop
        for (t = 0; t < 64; ++t) {
            // t1 sums h, the rotations of e, the choose function of e, f and g, and the round
            // constant; the schedule word is added in t2.
            t1 = h  +  ((e >>> 6 | e << 26) ^ (e >>> 11 | e << 21) ^ (e >>> 25 | e << 7)) +  (e & f ^ ~e & g) + ROUND_CONSTANTS[t];
            t2 = schedule[t] + t1;
            h = g;
            g = f;
            f = e;
            e = d + t2;
            d = c;
            c = b;
            b = a;
            // After the shift, b, c and d hold the previous a, b and c, so the majority and rotate
            // terms use the values from before this round.
            a = t2 + ((b & c) ^ (b & d) ^ (c & d)) + ((b >>> 2 | b << 30) ^ (b >>> 13 | b << 19) ^ (b >>> 22 | b << 10));
        }

        // compute the intermediate hash value
        state[0] = a + state[0];
        // Adding to the state rather than replacing it chains each block's result into the next.
        state[1] = b + state[1];
        state[2] = c + state[2];
        state[3] = d + state[3];
        state[4] = e + state[4];
        state[5] = f + state[5];
        state[6] = g + state[6];
        state[7] = h + state[7];
    }

    /* (non-Javadoc)
     * @see rtmp.BlockDigest#getBlockSize()
     */
    protected int getBlockSize() {
        return 64;
    }

    /* (non-Javadoc)
     * @see rtmp.Digest#copy()
     */
    public Digest copy() {
        return new Sha256Digest(this);
    }

    /* (non-Javadoc)
     * @see rtmp.BlockDigest#reset()
     */
    public Digest reset() {
        super.reset();
        // Restores the same starting words as the constructor; super.reset has already cleared the
        // buffers and the byte count.
        this.state[0] = 0x6A09E667;
        this.state[1] = 0xBB67AE85;
        this.state[2] = 0x3C6EF372;
        this.state[3] = 0xA54FF53A;
        this.state[4] = 0x510E527F;
        this.state[5] = 0x9B05688C;
        this.state[6] = 0x1F83D9AB;
        this.state[7] = 0x5BE0CD19;
        return this;
    }

    /* (non-Javadoc)
     * @see rtmp.BlockDigest#getHash()
     */
    protected byte[] getHash() {
        return PrimitiveArrays.writeIntsBigEndian(this.block, this.state);
    }
}
