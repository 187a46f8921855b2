/*
 * Writes a shared-object event as a string key followed by its value through
 * AmfWriter.writeRootValue. It uses the reference table and AMF converter given at construction
 * and writes into the buffer from construction.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.client.amf.AmfConverter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a key with associated typed object value. 
 */
final class TypedFieldWriter implements StreamWritable
{
    TypedFieldWriter(BlockOutputBuffer buff, SharedObjectEvent value, 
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
        
        // Same sequence as FieldWriter; PairWriter instead routes the value through
        // ValueSerializer.writeValue.
        AmfWriter.writeRootValue(
            buffer, 
            value.value,
            serializer,
            encoder);
    }
}
