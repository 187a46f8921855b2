/*
 * Runs on the executor at the IO-timeout rate for RtmptHttpConnection. Each run consumes the
 * response of the latest request and passes its body to the listener. Once the connection is
 * marked closed, it also finishes the teardown. It shares currentConnection, pollInterval and the
 * scheduling fields with its owner.
 */
package rtmp;

import java.io.InputStream;
import java.net.HttpURLConnection;

final class PollTask implements Runnable {

  final RtmptHttpConnection owner;
  
  private final DataListener handler;

  private Rc4Cipher decryptor;

  /**
   * Constructor.
   *
   * @param handler
   *          handler
   */
  public PollTask(RtmptHttpConnection owner, DataListener handler) {
    this.owner = owner;
    this.decryptor = null;
    this.handler = handler;
    this.handler.onStart();
  }

  /**
   * Setter for field {@code decryptor}.
   *
   * @param decryptor a {@link Rc4Cipher} object.
   */
  public void setDecryptor(Rc4Cipher decryptor) {
    this.decryptor = decryptor;
  }

  @Override
  public void run() {
    final HttpURLConnection conn = owner.currentConnection;
    // Taken and cleared at once, so each response reaches the listener only one time.
    owner.currentConnection = null;
    try {
      int length = conn == null ? 0 : conn.getContentLength();
      if (length <= 0) {
        handler.onData(null,0);
      } else {
        InputStream in = owner.meterInput(conn.getInputStream());
        // The first body byte is the server's poll hint; the rest, length - 1 bytes, is RTMP
        // payload, so Content-Length 101 gives 100 payload bytes.
        owner.pollInterval = RtmptUtil.computeTimeout(in.read());
        if (length == 1) {
          handler.onData(null,0);
        } else {
          owner.recordRead(length - 1);
          handler.onData(new LimitedInputStream(
              decryptor != null ? new DecodingInputStream(in, decryptor) : in, 
              length - 1), length - 1);
        }
      }
      // The close is completed here on the poll thread, after close() only set the flag.
      if (owner.closed) {
        if (owner.future != null) {
          owner.future.cancel(false);
        }
        owner.sendClose();
        owner.currentConnection = null;
        owner.future = null;
        owner.executor = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
