/*
 * Shared base for the RTMP socket connection and the RTMPT tunnel connections. It keeps the
 * parameter map, the protocol name and one FlowControlImpl that every stream wrapper and record
 * call updates. Subclasses read typed settings through the param getters and wrap their raw
 * streams with the throttle or meter wrappers. They call configureSocket before connecting a
 * socket. getName and getPort come from the subclass and feed toString.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Basic connection.
 */
public abstract class BaseConnection implements Connection2 {

  /**
   * One-byte body posted with the RTMPT control commands (ident, open, idle, close) by the tunnel
   * subclasses.
   */
  protected static final byte[] NUL_BYTE = { 0 };
  
  private final Map<String, Object> params;
  private final String protocol;

  /**
   * Statistics target for all wrappers and record calls. If the three-argument constructor gets
   * null, the wrap methods fail at once through requireNonNull and the record methods fail on
   * first use.
   */
  private FlowControlImpl stats = null;
  
  public BaseConnection(String protocol, Map<String, Object> params) {
    this(protocol, params, new FlowControlImpl());
  }
  
  /**
   * Connection.
   *
   * @param params
   *          parameters
   * @param stats
   *          connection statistics
   */
  public BaseConnection(String protocol, Map<String, Object> params, FlowControlImpl stats) {
    this.protocol = protocol;
    // A null map is replaced by an empty one, so lookups never fail. A supplied map is kept by
    // reference, so later changes by the caller are seen by every getter.
    this.params = params == null ? new HashMap<String, Object>(4) : params;
    this.stats = stats;
  }

  /**
   * Returns the {@linkplain Map parameters}.
   *
   * @return The {@linkplain Map} object
   */
  @Override
  public final Map<String, Object> getParams() {
    return this.params;
  }

  public final String getProtocol() {
    return protocol;
  }

  /**
   * Returns the FlowControl object.
   */
  @Override
  public final FlowControl getSession() {
    return stats;
  }

  /**
   * Returns the integer value for a parameter.
   *
   * @param key         parameter name
   * @param defaultValue value if parameter is missed
   * @return The integer value for a parameter
   */
  protected final int getIntParam(String key, int defaultValue) {
    return RtmpUtils.asInt(getParams().get(key), defaultValue);
  }

  /**
   * Returns the boolean value for a parameter.
   *
   * @param key               parameter name
   * @param defaultValue      value if parameter is missed
   * @return The boolean value for a parameter
   */
  protected final boolean getBoolParam(String key, boolean defaultValue) {
    return RtmpUtils.asBoolean(getParams().get(key), defaultValue);
  }

  /**
   * Wraps an input stream with the session statistics.
   *
   * @param stream        the original stream
   * @return The wrapped stream.
   */
  protected final InputStream throttleInput(InputStream stream) {
    // Used by the plain socket connection; requireNonNull makes a missing statistics object fail
    // when the stream is wrapped rather than on the first read.
    return new ReceiveCountingInputStream(Objects.requireNonNull(stats), stream);
  }

  /**
   * Wraps an output stream with the session statistics.
   *
   * @param stream
   *          the original stream
   * @return The wrapped stream.
   */
  protected final OutputStream throttleOutput(OutputStream stream) {
    return new SendCountingOutputStream(Objects.requireNonNull(stats), stream);
  }

  protected final InputStream meterInput(InputStream stream) {
    // Used by the HTTP tunnel for each response body and each request body stream.
    return new CountingInputStream(Objects.requireNonNull(stats), stream);
  }

  protected final OutputStream meterOutput(OutputStream stream) {
    return new CountingOutputStream(Objects.requireNonNull(stats), stream);
  }

  protected final void recordRead(int bytes) {
    stats.addReceived(bytes);
  }

  /**
   * Updates session statistics.
   *
   * @param count number of bytes sent
   */
  protected final void recordWrite(int count) {
    stats.addSent(count);
  }

  /**
   * Returns io timeout.
   *
   * @return IO timeout in milliseconds
   */
  protected final int getIoTimeout() {
    // With no "IOTimeout" entry the value is 50 ms. It is the fixed-rate period at which the read
    // and poll tasks are scheduled.
    return getIntParam("IOTimeout", 50);
  }

  /**
   * Returns the {@linkplain Proxy proxy}
   *
   * @return The {@linkplain Proxy} instance
   */
  protected final Proxy getProxy() {
    return RtmpUtils.asProxy(getParams().get("proxy"));
  }

  /**
   * Whether the FCS ident request is enabled.
   *
   * @return boolean flag
   */
  protected final boolean isFcsIdentEnabled() {
    return getBoolParam("rtmptEnableFcsIdent", false);
  }
  
  protected final void configureSocket(Socket socket) throws IOException {
    // All socket options, including the bind address, apply only when socketEnableConfiguration is
    // true; otherwise the socket keeps its defaults. The defaults here are no TCP_NODELAY,
    // 8192-byte buffers and traffic class 0.
    if (getBoolParam("socketEnableConfiguration", false)) {
      socket.setTcpNoDelay(getBoolParam("socketTcpNoDelay", false));
      socket.setReceiveBufferSize(getIntParam("socketSoRcvBuf", 8*1024));
      socket.setSendBufferSize(getIntParam("socketSoSndBuf", 8*1024));
      socket.setTrafficClass(getIntParam("socketTrafficClass", 0));
      
      // Binding must happen before connect, which is why callers configure the socket first.
      // Reuse-address is set before bind so that a recently used local port can be taken again.
      SocketAddress local = getBindAddress();
      if(local != null) {
        socket.setReuseAddress(true);
        socket.bind(local);
      }
    }
  }

  final protected SocketAddress getBindAddress() {
    return RtmpUtils.asSocketAddress(getParams().get("socketBindAddress"));
  }

  @Override
  public String toString() {
    return getProtocol() + "://" + getName() + ":" + getPort();
  }
}
