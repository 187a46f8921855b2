/*
 * Writes a shared-object event as a string key followed by its value through
 * ValueSerializer.writeValue. It uses the construction-time reference table and AMF converter and
 * appends both to the buffer from construction.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.client.amf.AmfConverter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a string key and associated object value. 
 */
final class PairWriter implements StreamWritable
{
    PairWriter(BlockOutputBuffer buff, SharedObjectEvent value, 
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
        
        // The value goes through writeValue rather than AmfWriter.writeRootValue; NamedValueWriter
        // produces the same sequence.
        ValueSerializer.writeValue(
            buffer, 
            value.value,
            serializer,
            encoder);
    }
}
