/*
 * Wraps an output stream and charges written bytes only to the transport counter, so the outbound
 * payload window sees none of them.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

final public class SendCountingOutputStream extends OutputStream {
  final FlowControlImpl flowControl;
  private final OutputStream stream;

  public SendCountingOutputStream(FlowControlImpl flowControl, OutputStream stream) {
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
    flowControl.addTransportBytesWritten(1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    // The full len is counted once the delegate write returns without an exception.
    stream.write(b, off, len);
    flowControl.addTransportBytesWritten(len);
  }
}
