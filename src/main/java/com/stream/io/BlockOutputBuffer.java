/*
 * A DataOutput over a caller-owned array that writes in place and never grows. position starts at
 * start and only moves forward. writeShort and writeInt check their full width before storing
 * anything, while writeLong, writeBytes and writeChars are built from smaller writes and can stop
 * partway. size, toBuffer and getByteBuffer expose either the written part or the whole range as
 * ByteBuffer2 views over the same array.
 */
package com.stream.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes big-endian values into a fixed byte range. Writing past the range throws
 * IndexOutOfBoundsException, on which the encoders retry with a larger buffer.
 */
public final class BlockOutputBuffer extends OutputStream implements DataOutput {
    private final byte[] data;
    private final int start;
    /**
     * Exclusive end index in data, not a length; through the ByteBuffer2 constructor it is offset
     * + length.
     */
    private final int limit;
    /**
     * Absolute index into data, not relative to start; size subtracts start.
     */
    private int position;

    public BlockOutputBuffer(byte[] data) {
        this(data, 0);
    }

    public BlockOutputBuffer(byte[] data, int start) {
        this(data, start, data.length);
    }

    public BlockOutputBuffer(ByteBuffer2 buffer) {
        // Example: a ByteBuffer2 with offset 10 and length 20 gives start 10 and limit 30, so at
        // most 20 bytes fit.
        this(buffer.data, buffer.offset, buffer.offset + buffer.length);
    }

    private BlockOutputBuffer(byte[] data, int start, int limit) {
        this.data = data;
        this.start = start;
        this.limit = limit;
        this.position = start;
    }

    /** Bytes written so far. */
    public int size() {
        return position - start;
    }

    /** Index in the array where the next byte goes. */
    public int getPosition() {
        return position;
    }

    /** The whole range this buffer writes into. */
    public ByteBuffer2 getByteBuffer() {
        // Both this view and toBuffer share data with the buffer, so later writes show through
        // them.
        return new ByteBuffer2(data, start, limit - start);
    }

    /** The bytes written so far. */
    public ByteBuffer2 toBuffer() {
        return new ByteBuffer2(data, start, size());
    }

    private void ensure(int count) {
        // Example: with start 0, limit 8 and position 6, writeInt needs 4, and 6 + 4 > 8 throws.
        // The message gives the capacity 8, not the free space.
        if (position + count > limit) {
            throw new IndexOutOfBoundsException("Buffer full: " + (limit - start) + " bytes");
        }
    }

    @Override
    public void write(int b) {
        ensure(1);
        data[position++] = (byte) b;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        ensure(len);
        System.arraycopy(b, off, data, position, len);
        position += len;
    }

    @Override
    public void write(byte[] b) {
        write(b, 0, b.length);
    }

    @Override
    public void writeBoolean(boolean v) {
        write(v ? 1 : 0);
    }

    @Override
    public void writeByte(int v) {
        write(v);
    }

    @Override
    public void writeShort(int v) {
        ensure(2);
        // Big-endian, high byte first: 0x1234 stores 0x12 then 0x34. The byte casts drop any bits
        // above the low 16.
        data[position++] = (byte) (v >>> 8);
        data[position++] = (byte) v;
    }

    @Override
    public void writeChar(int v) {
        writeShort(v);
    }

    @Override
    public void writeInt(int v) {
        ensure(4);
        data[position++] = (byte) (v >>> 24);
        data[position++] = (byte) (v >>> 16);
        data[position++] = (byte) (v >>> 8);
        data[position++] = (byte) v;
    }

    @Override
    public void writeLong(long v) {
        // High word first keeps the long big-endian. If the second int does not fit, the first
        // four bytes are already written.
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    @Override
    public void writeFloat(float v) {
        // Floats and doubles go out as their raw IEEE 754 bits through the integer writers.
        writeInt(Float.floatToIntBits(v));
    }

    @Override
    public void writeDouble(double v) {
        writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public void writeBytes(String s) {
        for (int i = 0; i < s.length(); i++) {
            // As DataOutput specifies, only the low eight bits of each char are kept. Each char
            // checks for room separately.
            write(s.charAt(i));
        }
    }

    @Override
    public void writeChars(String s) {
        for (int i = 0; i < s.length(); i++) {
            writeChar(s.charAt(i));
        }
    }

    @Override
    public void writeUTF(String s) throws IOException {
        // A temporary DataOutputStream produces the two-byte length and the modified UTF-8 exactly
        // as DataOutputStream writes them. A string whose encoding exceeds 65535 bytes makes that
        // call throw UTFDataFormatException.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(s);
        write(bytes.toByteArray());
    }
}
