/*
 * Writes a shared-object event as two consecutive strings, the key then the value, into the buffer
 * given at construction, without a reference table or converter.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a pair of string values.
 */
final class NamedStringWriter implements StreamWritable
{
    NamedStringWriter(BlockOutputBuffer buff, SharedObjectEvent value)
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
        // The value must be a String; otherwise the cast fails after the key is written.
        ValueSerializer.writeString(buffer, (String) value.value);
    }
}
