/*
 * Adapts an output stream to ObjectOutput: primitive writes come from DataOutputStream, and
 * writeObject passes this stream with the stored reference table and converter to
 * AmfWriter.writeObject.
 */
package rtmp;

import com.stream.client.amf.AmfConverter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;

/**
 * Implements {@link ObjectOutput} by using an {@link AmfWriter}.
 */
public final class ObjectDataOutput extends DataOutputStream implements ObjectOutput
{
    private final ReferenceTable table;
    private final AmfConverter resolver;

    public ObjectDataOutput
    (
        final OutputStream output,
        final ReferenceTable table,
        final AmfConverter resolver
    )
    {
        super(output);
        this.table = table;
        this.resolver = resolver;
    }

    @Override
    public void writeObject(final Object obj) throws IOException {
        // Passing this stream, not the raw output, sends object bytes through the same
        // DataOutputStream as primitive writes.
        AmfWriter.writeObject(this, obj, false, this.table, this.resolver);
    }
}
