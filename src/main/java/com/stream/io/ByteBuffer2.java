/*
 * A plain view with no copying and no bounds checks. The constructors store what they are given,
 * so nothing checks that offset and length fit data, and several views and writers may share one
 * array.
 */
package com.stream.io;

/**
 * A range of a byte array: {@code length} bytes of {@code data} from {@code offset}. The AMF3
 * ByteArray type and the engine's encode buffers are held as this.
 */
public final class ByteBuffer2 {
    public final byte[] data;
    public final int offset;
    public final int length;

    public ByteBuffer2(int capacity) {
        this(new byte[capacity]);
    }

    public ByteBuffer2(byte[] data) {
        this(data, 0, data.length);
    }

    public ByteBuffer2(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
