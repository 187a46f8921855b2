/*
 * Adapts a raw input stream to ObjectInput: primitive reads come from DataInputStream, while
 * readObject hands the same underlying stream, reference table and converter to
 * AmfDecoder.readTypedValue.
 */
package rtmp;

import com.stream.client.amf.AmfConverter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;

/**
 * Implements {@link ObjectInput} by using an {@link AmfDecoder}.
 */
public final class ObjectDataInput extends DataInputStream implements ObjectInput
{
    private final InputStream input;
    private final ReferenceTable table;
    private final AmfConverter resolver;

    public ObjectDataInput
    (
        final InputStream input,
        final ReferenceTable table,
        final AmfConverter resolver
    )
    {
        super(input);
        this.input = input;
        this.table = table;
        this.resolver = resolver;
    }

    @Override
    public Object readObject() throws IOException {
        // Reads from the wrapped stream directly, so primitive and object reads share one read
        // position.
        return AmfDecoder.readTypedValue(this.input, this.table, this.resolver);
    }
}
