/*
 * Copies each incoming MediaData into one shared byte array and returns a ByteBufferMediaData that
 * points at the copied region. A BlockOutputBuffer writes into the array sequentially. When the
 * next item would not fit, writing starts again at offset 0. Slices returned earlier share the
 * array, so a later wrap overwrites their bytes.
 */
package rtmp;

import com.stream.client.media.MediaData;
import com.stream.client.media.rtmp.ByteBufferMediaData;
import com.stream.io.BlockOutputBuffer;
import com.stream.io.ByteBuffer2;

import java.io.IOException;

/**
 * Manages sequential reads from a pooled byte buffer for media data.
 */
public final class ByteSliceReader {

    /**
     * Shared by every slice that readSlice returns, and never reallocated.
     */
    private byte[] buffer = null;
    private BlockOutputBuffer reader = null;

    /**
     * A null array leaves both fields null.
     */
    public ByteSliceReader(byte[] byteBuffer) {
        this.buffer = byteBuffer;
        this.reader = (byteBuffer != null) ? new BlockOutputBuffer(byteBuffer) : null;
    }

    /** Copies media data into the buffer and returns a slice referencing it. */
    public MediaData readSlice(MediaData source) throws IOException {
        int size = source.getSize();
        int pos = reader.getPosition();
        ByteBufferMediaData result;
        // The check uses >=, so an exact fit also wraps. With a 1000-byte array, position 900 and
        // size 100, the data goes to offset 0 and the slice is (0, 100).
        if (pos + size >= buffer.length) {
            // Reached end of buffer, go back to the beginning
            reader = new BlockOutputBuffer(buffer);
            // The writer was just recreated at the start of the array, so the slice offset is 0.
            source.writeTo(reader, 0, size);
            result = new ByteBufferMediaData(source.type, source.timestamp,
                    new ByteBuffer2(buffer, 0, size));
        } else {
            source.writeTo(reader, 0, size);
            // The slice starts at the position held before the write
            result = new ByteBufferMediaData(source.type, source.timestamp,
                    new ByteBuffer2(buffer, pos, size));
        }
        return result;
    }
}
