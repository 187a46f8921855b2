/*
 * Writes one shared-object field into the construction-time buffer: the key as a plain string via
 * ValueSerializer.writeString, then the value through AmfWriter.writeRootValue with the shared
 * reference table and converter.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.client.amf.AmfConverter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a string key and associated object value. 
 */
final class FieldWriter implements StreamWritable
{
    FieldWriter(BlockOutputBuffer buff, SharedObjectEvent value, 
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
        // Both calls append to the same buffer in call order, so the key must be written before
        // the value.
        ValueSerializer.writeString(buffer, value.key);
        AmfWriter.writeRootValue(
            buffer, 
            value.value, 
            serializer,
            encoder);
    }
}
