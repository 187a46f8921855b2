/*
 * Reads the bytes of a ByteBuffer2 straight from its backing array, from offset up to offset +
 * length, so changes to the array show through.
 */
package com.stream.io;

import java.io.ByteArrayInputStream;

/**
 * Reads a byte range without copying it.
 */
public final class BufferInputStream extends ByteArrayInputStream {

    public BufferInputStream(ByteBuffer2 buffer) {
        this(buffer.data, buffer.offset, buffer.length);
    }

    public BufferInputStream(byte[] data, int offset, int length) {
        super(data, offset, length);
    }
}
