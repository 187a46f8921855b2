/*
 * Default transport for RtmptConnection: it reports an empty host and port -1, returns request
 * paths unchanged, opens null streams and does nothing on close.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class HttpTransport {

  final RtmptConnection owner;

  public HttpTransport(RtmptConnection owner) {
    this.owner = owner;
  }

  public String getHost() {
    return "";
  }

  public String resolvePath(String path) {
    return path;
  }

  public int getPort() {
    return -1;
  }

  public InputStream openInput() throws IOException {
    return null;
  }

  public OutputStream openOutput() throws IOException {
    return null;
  }

  public void close() {

  }
}
