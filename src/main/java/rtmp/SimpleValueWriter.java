/*
 * Writes only the key of a shared-object event, as a string, into the buffer given at
 * construction; the event's value is not written.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a single value.
 */
final class SimpleValueWriter implements StreamWritable
{
    SimpleValueWriter(BlockOutputBuffer buff, SharedObjectEvent value)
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
