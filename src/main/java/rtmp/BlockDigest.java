/*
 * Implements the shared buffering and finalization of a block hash. update stores bytes in block
 * and calls the subclass compressBlock each time a full block of getBlockSize bytes is ready,
 * while bytesProcessed counts every byte fed. digest has appendLength write the subclass padding
 * and length into work, then feeds those bytes back through update so the last compressions happen
 * there. It then reads the result with getHash and calls reset. Subclasses supply the block size,
 * padding layout, compression step and hash output, and keep their own chaining state.
 */
package rtmp;

/**
 * An abstract part of the Merkle-Damgard construction, which works by buffering input into a block and then applying
 * a compression function to it. The finalization requires appending the padding and length encoding and then a last application
 * of the compression step.
 */
public abstract class BlockDigest implements Digest {

    /**
     * A zero-filled array used to clear the buffers.
     */
    private static final byte [] PADDING = new byte[128];

    /**
     * The current block being computed, along with room for the padding and length encoding.
     */
    private final byte[] block;

    /**
     * The work block during finalization.
     */
    private final byte[] work;

    /**
     * The number of bytes fed to this digest.
     */
    private long bytesProcessed = 0;

    /**
     * Creates the digest.
     */
    protected BlockDigest() {
        // getBlockSize is called here, from the superclass constructor, before subclass field
        // initializers run, so it must not depend on subclass fields. The extra 8 bytes let work
        // hold the longest padding appendLength writes: for SHA-256 that is 120 - 56 + 8 = 72
        // bytes, exactly 64 + 8.
        this.block = new byte[getBlockSize() + 2 * 4];
        this.work = new byte[this.block.length];
    }

    /**
     * Duplicates the specified message digest.
     * @param that the object to duplicate
     */
    protected BlockDigest(final BlockDigest that) {
        this.block = PrimitiveArrays.copyBytes(that.block);
        this.work = new byte[this.block.length];
        this.bytesProcessed = that.bytesProcessed;
    }

    /**
     * Obtains the block size in bytes.
     * @return the block size
     */
    protected abstract int getBlockSize();

    /**
     * Appends the length to the buffer.
     * @param buffer the buffer to append to
     * @return the length of the appended field
     */
    protected abstract int appendLength(final byte [] buffer);

    /**
     * Applies the compression function to the specified block.
     * @param buffer the buffer containing the input
     * @param offset the position at which the work page begins
     */
    protected abstract void compressBlock(final byte [] buffer, final int offset);

    /**
     * Obtains the current digest value in bytes
     * @return the hash value
     */
    protected abstract byte [] getHash();

    /* (non-Javadoc)
     * @see rtmp.Digest#update(byte)
     */
    public void update(final byte input) {
        final int position;
        final int length = getBlockSize();

        position = (int) (this.bytesProcessed % length);
        ++this.bytesProcessed;
        this.block[position] = input;

        // apply compression function when indicated
        if (position == (length - 1)) {
            // The byte just stored at index count modulo block size completed the block, so it is
            // compressed now. For example, with 64-byte blocks and 127 bytes already fed, it lands
            // at index 63. The next byte wraps to index 0.
            compressBlock(this.block, 0);
        }
    }

    /* (non-Javadoc)
     * @see rtmp.Digest#update(byte[], int, int)
     */
    public void update(final byte [] buffer, final int offset, final int length) {
        int index = 0;
        final int blockSize = getBlockSize();
        int sixteenPosition = blockSize;
        final int position = (int) (this.bytesProcessed % sixteenPosition);

        this.bytesProcessed += length;

        // complete then process the current work block first
        if (length >= (sixteenPosition -= position)) {
            // Fill the partial block, compress it, then compress whole blocks straight from the
            // caller's array and keep only the tail. Example with 64-byte blocks, 10 bytes
            // buffered and length 150: 54 bytes complete the block, and the loop limit is 150 - 63
            // = 87. One block at input offset 54 is compressed, the offset becomes 118, and the
            // last 32 bytes go to block index 0, matching the new count 160 % 64 = 32.
            System.arraycopy(buffer, offset, this.block, position, sixteenPosition);
            compressBlock(this.block, 0);

            // compress the whole blocks directly from the input
            for (final int limit = length - (blockSize - 1); sixteenPosition < limit; sixteenPosition += blockSize) {
                compressBlock(buffer, offset + sixteenPosition);
            }
        } else {
            // The run is too short to complete the block, so all of it is appended after the
            // buffered bytes, copied from input offset 0.
            index = position;
            sixteenPosition = 0;
        }

        // keep the rest in the work block
        if (sixteenPosition < length) {
            System.arraycopy(buffer, offset + sixteenPosition, this.block, index, length - sixteenPosition);
        }
    }

    /* (non-Javadoc)
     * @see rtmp.Digest#reset()
     */
    public Digest reset() {
        // Copies from the 128-byte zero array, so block and work must not exceed 128 bytes, which
        // means a block size of at most 120.
        System.arraycopy(PADDING, 0, this.block, 0, this.block.length);
        System.arraycopy(PADDING, 0, this.work, 0, this.work.length);
        this.bytesProcessed = 0;
        return this;
    }

    /* (non-Javadoc)
     * @see rtmp.Digest#digest()
     */
    public byte[] digest() {
        final int length;

        // work is cleared first, so every padding byte that appendLength does not set is zero.
        System.arraycopy(PADDING, 0, this.work, 0, this.work.length);
        length = appendLength(this.work);
        // appendLength sizes the padding so the count ends on a block boundary, so update performs
        // the final one or two compressions and leaves no partial block.
        update(this.work, 0, length);

        final byte[] result = getHash();

        // reset is called virtually, so a subclass override also restores its chaining state for
        // the next message.
        reset();
        return result;
    }

    /**
     * Obtains the current number of bytes.
     * @return the number of bytes fed to this digest
     */
    protected final long getBytesProcessed() {
        return this.bytesProcessed;
    }
}
