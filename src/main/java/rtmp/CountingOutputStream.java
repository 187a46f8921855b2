/*
 * Wraps an output stream and charges every written byte to a FlowControlImpl twice: once as sent
 * payload for the outbound window, and once as raw transport bytes.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

final public class CountingOutputStream extends OutputStream {
    final FlowControlImpl flowControl;
    private final OutputStream stream;

    public CountingOutputStream(FlowControlImpl flowControl, OutputStream stream) {
        this.flowControl = flowControl;
        this.stream = stream;
    }

    @Override
    public void close() throws IOException {
        stream.close();
    }

    @Override
    public void flush() throws IOException {
        stream.flush();
    }
    @Override
    public void write(int b) throws IOException {
        stream.write(b);
        flowControl.addSent(1);
        flowControl.addTransportBytesWritten(1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Counting happens only after the delegate returns, so a write that throws adds nothing to
        // either counter.
        stream.write(b, off, len);
        flowControl.addSent(len);
        flowControl.addTransportBytesWritten(len);
    }
}
