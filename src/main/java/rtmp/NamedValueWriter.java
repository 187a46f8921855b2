/*
 * Writes a shared-object event as a string key followed by its value through
 * ValueSerializer.writeValue. It uses the reference table and AMF converter supplied at
 * construction and appends to the construction-time buffer.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.client.amf.AmfConverter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a string key along with value. 
 */
final class NamedValueWriter implements StreamWritable
{
    NamedValueWriter(BlockOutputBuffer buff, SharedObjectEvent value, 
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
        ValueSerializer.writeString(buffer, value.key);
        // The value takes the writeValue path, not AmfWriter.writeRootValue as in
        // TypedFieldWriter.
        ValueSerializer.writeValue(
            buffer, 
            value.value,
            serializer,
            encoder);
    }
}
