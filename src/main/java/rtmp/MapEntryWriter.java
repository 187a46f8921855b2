/*
 * Serializes a Map.Entry into the construction-time buffer as a string key followed by the value,
 * written through AmfWriter.writeRootValue with the shared reference table and AMF converter.
 */
package rtmp;

import com.stream.io.BlockOutputBuffer;
import com.stream.client.amf.AmfConverter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes a Map.Entry as a pair of String key and an AMF object value.
 */
final class MapEntryWriter implements StreamWritable
{
    MapEntryWriter(BlockOutputBuffer buff, Map.Entry value, 
        ReferenceTable nameTable, AmfConverter amf)
    {
        this.buffer     = buff;
        this.entry      = value;
        this.serializer = nameTable;
        this.encoder    = amf;
    }

    final BlockOutputBuffer buffer;
    final Map.Entry entry;
    final ReferenceTable serializer;
    final AmfConverter encoder;
    
    /* (non-Javadoc)
     * @see StreamWritable#writeTo(OutputStream)
     */
    @Override
    public void writeTo(OutputStream stream) throws IOException
    {
        // The cast requires a String key; a non-String key throws ClassCastException and nothing
        // of this entry reaches the buffer.
        ValueSerializer.writeString(buffer, (String) entry.getKey());
        
        AmfWriter.writeRootValue(
            buffer, 
            entry.getValue(),
            serializer,
            encoder);
    }
}
