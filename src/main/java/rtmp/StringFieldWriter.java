/*
 * Writes a shared-object event as the key string followed by the value string, both appended to
 * the construction-time buffer; NamedStringWriter writes the same sequence.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes serialized pair of string values.
 */
final class StringFieldWriter implements StreamWritable
{
    StringFieldWriter(BlockOutputBuffer buff, SharedObjectEvent value)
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
        // The value must be a String; a different type fails the cast once the key is already in
        // the buffer.
        ValueSerializer.writeString(buffer, (String) value.value);
    }
}
