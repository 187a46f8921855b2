/*
 * Generates the RC4 keystream and XORs it with data, so the same calls both encrypt and decrypt.
 * setKey, also reached through create, builds the 256-byte permutation from the key, and each
 * nextByte call advances i, j and the permutation by one step. The state moves with every byte, so
 * both ends must process the same bytes in the same order to stay in step.
 */
package rtmp;

/**
 * The RC4 stream cipher.
 */
public final class Rc4Cipher {

    /**
     * The internal state array.
     */
    private byte[] state;

    /**
     * The "i" index.
     */
    private int i;

    /**
     * The "j" index.
     */
    private int j;

    /**
     * Creates a new instance.
     */
    public Rc4Cipher() {
        this.state = new byte[1 << 8];
    }

    /**
     * Generates the next byte to be used.
     * @return the next byte
     */
    private final int nextByte() {
        final int i = (this.i + 1) & 0xff;
        final byte si = this.state[i];
        // The state holds signed bytes, but masking the sum with 0xff still gives the index modulo
        // 256.
        final int j = (this.j + si) & 0xff;
        final byte sj = this.state[j];

        this.i = i;
        this.j = j;
        this.state[j] = (byte) (si & 0xff);
        this.state[i] = (byte) (sj & 0xff);
        return this.state[(si + sj) & 0xff];
    }

    /**
     * The identity array.
     */
    private static final byte[] identity = createIdentity();

    /**
     * Creates a cipher with the specified key.
     * Only the first 16 bytes of the key are used.
     * @param key the key to use
     */
    public static Rc4Cipher create(final byte[] key) {
        final Rc4Cipher result = new Rc4Cipher();

        result.setKey(key);
        return result;
    }

    /**
     * Creates the initial state of the internal array.
     * @return the new array
     */
    private static final byte[] createIdentity() {
        final byte[] result = new byte[1 << 8];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte) i;
        }

        return result;
    }

    /**
     * Encrypts or decrypts a single byte.
     * @param b the byte to process
     * @return the processed byte
     */
    public byte crypt(byte b) {
        return (byte) (b ^ this.nextByte() & 0xff);
    }

    /**
     * Encrypts or decrypts an array of bytes.
     * @param source the source array
     * @param sourceOffset the source offset
     * @param target the target array
     * @param targetOffset the target offset
     * @param count the number of bytes
     */
    public void crypt(final byte[] source, int sourceOffset, final byte[] target, int targetOffset, final int count) {
        for (final int limit = sourceOffset + count; sourceOffset < limit; ++sourceOffset, ++targetOffset) {
            // Each source byte is read before its target byte is written, so target may be the
            // same array as source, as ChannelOutputStream uses it.
            target[targetOffset] = (byte) ((source[sourceOffset] ^ this.nextByte()) & 0xff);
        }
    }

    /**
     * Initializes the cipher with the specified key, of which the first 16 bytes are used.
     * @param key the key to use
     */
    public void setKey(final byte[] key) {
        byte temporary;
        int j = 0;

        i = 0;
        this.j = 0;
        // Starts from the identity permutation 0..255 with both indices reset, so a cipher can be
        // rekeyed at any time.
        System.arraycopy(identity, 0, state, 0, 256);

        for (int i = 0; i < 256; ++i) {
            temporary = state[i];
            // The key is read 16 bytes at a time in a cycle, so bytes past index 15 are ignored
            // and a key shorter than 16 bytes throws ArrayIndexOutOfBoundsException.
            j = (j + key[i & 0xf] + temporary) & 0xff;
            state[i] = state[j];
            state[j] = temporary;
        }
    }
}
