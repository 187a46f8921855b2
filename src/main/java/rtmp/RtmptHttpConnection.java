/*
 * RTMPT tunnel built on HttpURLConnection, with one connection per POST. postRequest sends a body
 * and returns the connection with its response unread. connect reads the handshake responses
 * directly. Later responses are stored in currentConnection by TunnelOutputStream and consumed by
 * PollTask or TunnelInputStream. close only sets a flag, and PollTask sends the close command and
 * clears the scheduling fields on its next run.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class RtmptHttpConnection extends BaseConnection implements Connection2 {

  /**
   * Response of the latest request that has not yet been consumed; written by the output stream
   * and cleared by PollTask.
   */
  HttpURLConnection currentConnection = null;
  private TunnelOutputStream output = null;

  ScheduledExecutorService executor = null;
  ScheduledFuture<?> future = null;
  private PollTask pollTask = null;

  private String sessionId = null;
  private int sequence = 0;
  int pollInterval = 100;

  /**
   * Time after which TunnelOutputStream.flush sends an idle request; every request pushes it to
   * now + pollInterval.
   */
  long nextDeadline = 0L;

  volatile boolean closed = false;
  private final String scheme;
  private final String host;
  private final int port;

  public RtmptHttpConnection(ScheduledExecutorService executor, Map<String, Object> params, boolean secure, String host, int port) {
    super(secure ? "rtmps" : "rtmpt", params);
    this.scheme = secure ? "https" : "http";
    this.host = host;
    this.port = port;
    output = new TunnelOutputStream(this);
    this.executor = executor;
  }

  /**
   * Reads and returns the HTTP response.
   *
   * @param conn connection data
   * @param buf  received data
   * @return The {@link String} instance
   */
  private String readResponse(HttpURLConnection conn, byte[] buf) throws IOException {
    return readResponseWithTimeout(conn, buf, 2000);
  }

  private String readResponseWithTimeout(HttpURLConnection conn, byte[] buf, long timeout)
      throws IOException {
    int length = conn.getContentLength();
    InputStream in = meterInput(conn.getInputStream());
    // Counts Content-Length minus one up front, before any byte is read.
    recordRead(length - 1);
    try {
      long poll = timeout / 20;
      // Waits in 20 ms steps, up to 100 of them for 2000 ms, until the whole body is available,
      // then reads it with a single call. The finally block disconnects on success and on timeout
      // alike.
      while (poll > 0) {
        if (in.available() < length) {
          poll--;
          ThreadUtil.sleep(20);
          continue;
        }
        // A body larger than buf gets a new array of exactly its length; the caller's buffer is
        // left as it was.
        if (length > buf.length) {
          buf = new byte[length];
        }
        in.read(buf, 0, length);
        return new String(buf, 0, length).trim();
      }
      throw new IOException("Connection timeout expired!");
    } finally {
      conn.disconnect();
    }
  }

  /**
   * Opens connection to the server and sends RTMPT command.
   *
   * @param command command path
   * @return The {@link HttpURLConnection} instance
   * @throws IOException IOException
   */
  private HttpURLConnection openConnection2(String command) throws IOException {
    return postRequest(command, NUL_BYTE, 0, 1);
  }

  private HttpURLConnection postRequest(String commandPath, byte[] in, int offset, int length) throws IOException {
    // 2000 / 500 gives 4 attempts with 500 ms pauses, and each attempt opens a fresh connection
    // through the configured proxy.
    long wait = 2000 / 500;
    while (wait > 0) {
      URL url = new URL(scheme, getName(), getPort(), commandPath);
      HttpURLConnection conn = (HttpURLConnection) url.openConnection(getProxy());
      conn.setDoInput(true);
      conn.setDoOutput(true);
      try {
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-fcs");
        conn.setRequestProperty("User-Agent", "Shockwave Flash");
        conn.setRequestProperty("Host", getName() + ':' + getPort());
        conn.setRequestProperty("Cache-Control", "no-cache");
        conn.setRequestProperty("Connection", "Keep-Alive");
        final OutputStream out = meterOutput(conn.getOutputStream());
        out.write(in, offset, length);
        out.flush();
        // Each request resets the idle deadline and advances the sequence, so the next path uses
        // the next number.
        nextDeadline = RtmpUtils.now() + pollInterval;
        sequence++;
        if(length > 1) {
          // The one-byte command bodies are not counted; larger bodies count length - 1.
          recordWrite(length - 1);
        }
        return conn;
      } catch (Exception e) {
        conn.disconnect();
        ThreadUtil.sleep(500L);
      }
      wait--;
    }
    throw new IOException("Reconnection timeout is expired");
  }

  HttpURLConnection postData(byte[] in, int offset, int length) throws IOException {
    return postRequest(RtmptUtil.buildPath("send", sessionId, sequence), in, offset, length);
  }

  private HttpURLConnection sendIdent(int subSequence) throws IOException {
    return openConnection2("/fcs/ident" + subSequence);
  }

  private String connect() throws IOException {
    final byte[] temp;
    // computeTimeout(1) gives 20 ms, so the first idle from flush is due 20 ms after the handshake
    // starts.
    pollInterval = RtmptUtil.computeTimeout(1);
    nextDeadline = RtmpUtils.now() + pollInterval;
    temp = new byte[4096];
    try {
      //fcs
      if (isFcsIdentEnabled()) {
        try {
          // A failing ident request is ignored, and the handshake continues with /open/1.
          readResponse(sendIdent(2), temp);
        } catch (Exception e) {
        } //ignored
      }
      //open
      sessionId = readResponse(openSession(), temp);
      sequence = 0;
      //idle
      readResponse(sendIdle(), temp);
      return sessionId;
    } catch (IOException e) {
      // Any later failure is reported with the host, the port and the cause's message.
      throw new IOException("Failed to connect to the '" + getName() + ":" + getPort() + "' (" + e.getMessage() + ")");
    }
  }

  private HttpURLConnection openSession() throws IOException {
    return openConnection2("/open/1");
  }

  final HttpURLConnection sendIdle() throws IOException {
    return openConnection2(RtmptUtil.buildPath("idle", sessionId, sequence));
  }

  final HttpURLConnection sendClose() throws IOException {
    return openConnection2(RtmptUtil.buildPath("close", sessionId, sequence));
  }

  @Override
  public String getName() {
    return host;
  }

  @Override
  public void open(final DataListener listener) throws IOException {
    sessionId = connect();
    pollTask = new PollTask(this, listener);
  }

  /**
   * Setter for field {@code currentConnection}.
   *
   * @param currentConnection a {@link HttpURLConnection} object.
   */
  public void setCurrentConnection(HttpURLConnection currentConnection) {
    this.currentConnection = currentConnection;
  }

  @Override
  public int getPort() {
    return this.port;
  }

  @Override
  public void start() {
    if (getParams().get("__use_encryption__") != null) {
      pollTask.setDecryptor((Rc4Cipher) getParams().get("__encryption_in__"));
      output.setEncryptor((Rc4Cipher) getParams().get("__encryption_out__"));
    }
    // open must come first, since it creates pollTask; the task runs at once and then every
    // IOTimeout milliseconds.
    future = executor.scheduleAtFixedRate(pollTask, 0, getIoTimeout(), TimeUnit.MILLISECONDS);
  }

  @Override
  public InputStream getInputStream() {
    // Each call makes a new stream that reads from currentConnection.
    return new TunnelInputStream(this);
  }

  @Override
  public OutputStream getOutputStream() {
    return output;
  }

  @Override
  public void close() {
    closed = true;
  }
}
