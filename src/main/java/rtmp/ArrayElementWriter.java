/*
 * Serializes a shared-object event whose value is an array into the buffer given at construction.
 * The key is written first through ValueSerializer.writeValue, then each element in order through
 * the same call. All of them share one reference table and AMF converter.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.client.amf.AmfConverter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an array of value to stream. 
 */
final class ArrayElementWriter implements StreamWritable
{
    ArrayElementWriter(BlockOutputBuffer buff, SharedObjectEvent value, 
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

        // value.value must be an Object[]. Any other type throws ClassCastException after the key
        // bytes are already in the buffer. An empty array writes only the key.
        for (Object o2: (Object[]) value.value)
        {
            ValueSerializer.writeValue(
                buffer, 
                o2, 
                serializer,
                encoder);
        }
    }
}
