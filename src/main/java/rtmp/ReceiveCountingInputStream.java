/*
 * Wraps an input stream and charges reads and skips only to the transport counter. Unlike
 * CountingInputStream, it leaves the payload counter and its acknowledgement threshold untouched.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;

final public class ReceiveCountingInputStream extends InputStream {
  final FlowControlImpl flowControl;
  private final InputStream stream;

  public ReceiveCountingInputStream(FlowControlImpl flowControl, InputStream stream) {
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
    flowControl.addTransportBytesRead(1);
    return n;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // The counter advances by the delegate's return value after the read completes, so a read that
    // throws counts nothing.
    int n = stream.read(b, off, len);
    flowControl.addTransportBytesRead(n);
    return n;
  }

  @Override
  public long skip(long len) throws IOException {
    long skipped = stream.skip(len);
    flowControl.addTransportBytesRead(skipped);
    return skipped;
  }
}
