/*
 * Serializes a shared-object event holding an array into the buffer from construction. The key
 * goes through ValueSerializer.writeValue, then each element through AmfWriter.writeRootValue, so
 * the elements take a different write path than the key.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.client.amf.AmfConverter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an array of AMF objects to stream. 
 */
final class ArrayWriter implements StreamWritable
{
    ArrayWriter(BlockOutputBuffer buff, SharedObjectEvent value, 
        ReferenceTable nameTable, AmfConverter amf)
    {
        this.buffer     = buff;
        this.value      = value;
        this.serializer = nameTable;
        this.encoder    = amf;
    }

    final BlockOutputBuffer buffer;
    final SharedObjectEvent value;
    final ReferenceTable serializer;
    final AmfConverter encoder;
    
    /* (non-Javadoc)
     * @see StreamWritable#writeTo(OutputStream)
     */
    @Override
    public void writeTo(OutputStream stream) throws IOException
    {
        ValueSerializer.writeValue(
            buffer,
            value.key,
            serializer,
            encoder);

        // The value must be an Object[]. A different type fails the cast after the key has been
        // written, and an empty array leaves only the key in the buffer.
        for (Object o2: (Object[]) value.value)
        {
            AmfWriter.writeRootValue(
                buffer, 
                o2, 
                serializer,
                encoder);
        }
    }
}
