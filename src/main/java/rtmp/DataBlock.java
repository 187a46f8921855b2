/*
 * Serializable record of a data block's offsets, header and payload bytes, index and data.
 */
package rtmp;

import java.io.Serializable;

public final class DataBlock implements Serializable
{
    public long startOffset;

    public long endOffset;

    public byte[] headerBytes;

    public byte[] payloadBytes;

    public long index;

    public byte[] data;

    /**
     * Transient fields are not serialized and are null after deserialization, as both constructors
     * also set them.
     */
    public transient byte[] cachedBytes;

    public transient Rc4Cipher readState;

    public transient Rc4Cipher writeState;

    public DataBlock()
    {
        this.cachedBytes = null;
        this.readState = null;
        this.writeState = null;
    }

    public DataBlock(long id, byte[] bytes)
    {
        this.cachedBytes = null;
        this.readState = null;
        this.writeState = null;

        this.index = id;
        this.data = bytes;
    }
}
