/*
 * Base type for one RTMP chunk: a header plus a body that subclasses size and write.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Chunk {

    public final int format;
    public final RtmpHeader header;

    public Chunk(RtmpHeader header) {
        // The format is copied once here, so a later change to header.format does not change this
        // field.
        this.format = header.format;
        this.header = header;
    }

    public abstract int getSize();

    public abstract int write(OutputStream output, int start, int length) throws IOException;

    /**
     * Returns null unless a subclass overrides it.
     */
    public InputStream getInputStream() {
        return null;
    }
}
