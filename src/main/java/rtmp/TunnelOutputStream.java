/*
 * Output side of the HTTP tunnel. Every write becomes one send request, and its response
 * connection is stored on the owner for the poll task. flush sends an idle request once the poll
 * deadline has passed.
 */
package rtmp;

import java.io.IOException;
import java.io.OutputStream;

final class TunnelOutputStream extends OutputStream {
  final RtmptHttpConnection owner;
  private Rc4Cipher encryptor = null;

  /**
   * Constructor.
   *
   * @param conn connection
   */
  public TunnelOutputStream(RtmptHttpConnection conn) {
    super();
    this.owner = conn;
  }

  /**
   * Setter for field {@code encryptor}.
   *
   * @param encryptor a {@link Rc4Cipher} object.
   */
  public void setEncryptor(Rc4Cipher encryptor) {
    this.encryptor = encryptor;
  }

  /**
   * Sends an idle request once the poll deadline has passed.
   */
  @Override
  public void flush() throws IOException {
    final long delay = RtmpUtils.now() - owner.nextDeadline;
    // Sends an idle once the deadline is reached if no response is pending, or once it is 100 ms
    // past regardless. With deadline 1000 and a pending response, it idles at now 1100, not at
    // 1050.
    if(delay >= 0 && (owner.currentConnection == null || delay >= 100)) {
      owner.setCurrentConnection(owner.sendIdle());
    }
  }

  @Override
  public void write(int b) throws IOException {
    // A single byte still costs a whole request.
    write(new byte[] { (byte) b }, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (encryptor != null) {
      // Encrypts in place, so the caller's array holds ciphertext afterwards.
      encryptor.crypt(b, off, b, off, len);
    }
    owner.setCurrentConnection(owner.postData(b, off, len));
  }
}
