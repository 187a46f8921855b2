/*
 * Serializes a Map.Entry into the buffer given at construction. The key is written as a string
 * through ValueSerializer.writeString, then the value through ValueSerializer.writeValue with the
 * shared reference table and AMF converter.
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
final class MapEntryValueWriter implements StreamWritable
{
    MapEntryValueWriter(BlockOutputBuffer buff, Map.Entry value, 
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
        // The entry key must be a String; any other key type throws ClassCastException before
        // anything is written.
        ValueSerializer.writeString(buffer, (String) entry.getKey());
        ValueSerializer.writeValue(
        buffer, 
            entry.getValue(),
            serializer,
            encoder);
    }
}
