/*
 * Writes a shared-object event's key as a single string into the buffer from construction.
 * value.value is not written, as in SimpleValueWriter.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a string value from packet to stream.
 */
final class ValueWriter implements StreamWritable
{
    ValueWriter(BlockOutputBuffer buff, SharedObjectEvent value)
    {
        this.buffer = buff;
        this.value  = value;
    }
    
    final BlockOutputBuffer buffer;
    final SharedObjectEvent value;

    /* (non-Javadoc)
     * @see StreamWritable#writeTo(OutputStream)
     */
    @Override
    public void writeTo(OutputStream stream) throws IOException
    {
        ValueSerializer.writeString(buffer, value.key);
    }
}
