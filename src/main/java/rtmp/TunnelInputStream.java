/*
 * Input stream over the tunnel's current response. available opens the response body, strips the
 * poll byte and reports the payload size; reads then go straight to that body.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;

final class TunnelInputStream extends InputStream {

  final RtmptHttpConnection owner; 
  
  private InputStream stream = null;

  /**
   * Constructor.
   *
   * @param conn connection
   */
  public TunnelInputStream(RtmptHttpConnection conn) {
    super();
    this.owner = conn;
  }

  @Override
  public int available() throws IOException {
    if (stream != null) {
      return stream.available();
    }
    // Once stream is set, later calls stay on this response. Any failure, such as no current
    // connection yet, returns 0 and leaves stream unset, so the next call tries again.
    try {
      int length = owner.currentConnection.getContentLength() - 1;
      stream = owner.meterInput(owner.currentConnection.getInputStream());
      owner.pollInterval = RtmptUtil.computeTimeout(stream.read());
      return length;
    } catch (Exception e) {
      return 0;
    }
  }

  @Override
  public int read() throws IOException {
    return stream.read();
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    // Counts the requested length, not the number of bytes actually read.
    owner.recordRead(len);
    return stream.read(b, off, len);
  }
}
