/*
 * MediaData over a ByteBuffer2 window: size is the buffer length, writes copy from the window, and
 * the first byte is cached when the object is built.
 */
package com.stream.client.media.rtmp;

import com.stream.io.BufferInputStream;
import com.stream.io.ByteBuffer2;
import com.stream.client.media.MediaData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteBufferMediaData extends MediaData {

    public final ByteBuffer2 buffer;
    public final int firstByte;

    public ByteBufferMediaData(int type, long timestamp, ByteBuffer2 bb) {
        super(type, timestamp);
        this.buffer = bb;
        // Reads eagerly, so the buffer must hold at least one byte at its offset; masking with 255
        // yields 0 to 255.
        this.firstByte = this.buffer.data[this.buffer.offset] & 255;
    }

    public ByteBufferMediaData(int type, ByteBuffer2 bb) {
        super(type);
        this.buffer = bb;
        this.firstByte = this.buffer.data[this.buffer.offset] & 255;
    }

    @Override
    public int getSize() {
        return buffer.length;
    }

    @Override
    public int writeTo(OutputStream out, int offset, int maxLen)
            throws IOException {
        // The offset counts from the start of the window, so length 100, offset 40 and maxLen 100
        // write 60 bytes starting at buffer.offset + 40.
        int written = Math.min(buffer.length - offset, maxLen);
        out.write(buffer.data, buffer.offset + offset, written);
        return written;
    }

    @Override
    public int getFirstByte() {
        return firstByte;
    }

    // InputStream继承类 主要提供对buffer读取
    @Override
    public InputStream openStream() {
        // Each call returns a new stream over the same buffer.
        return new BufferInputStream(buffer);
    }
}
