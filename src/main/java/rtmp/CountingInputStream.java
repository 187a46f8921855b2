/*
 * Wraps an input stream and charges each read or skip to a FlowControlImpl twice: once as received
 * payload, which can fire inbound acknowledgements, and once as raw transport bytes.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;

final public class CountingInputStream extends InputStream {
  final FlowControlImpl flowControl;
  private final InputStream stream;

  public CountingInputStream(FlowControlImpl flowControl, InputStream stream) {
    this.flowControl = flowControl;
    this.stream = stream;
  }

  @Override
  public int available() throws IOException {
    return stream.available();
  }

  @Override
  public void close() throws IOException {
    stream.close();
  }

  @Override
  public int read() throws IOException {
    int n = stream.read();
    flowControl.addReceived(1);
    flowControl.addTransportBytesRead(1);
    return n;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // The amount charged is whatever the wrapped read returned, so a partial read counts only the
    // bytes it delivered.
    int n = stream.read(b, off, len);
    flowControl.addReceived(n);
    flowControl.addTransportBytesRead(n);
    return n;
  }

  @Override
  public long skip(long len) throws IOException {
    long skipped = stream.skip(len);
    flowControl.addReceived(skipped);
    flowControl.addTransportBytesRead(skipped);
    return skipped;
  }
}
