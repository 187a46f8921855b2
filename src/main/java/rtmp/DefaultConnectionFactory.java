/*
 * Chooses the Connection2 transport from the protocol name, compared ignoring case. rtmpt and
 * rtmpte get a tunnelling connection, rtmps gets a connection built from the supplied SSLContext,
 * and rtmpe and every other name get a socket connection. Along the way it writes flags such as
 * useTunneling and __use_encryption__ into the options map, so the caller's map is changed and
 * must accept puts.
 */
package rtmp;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.SSLContext;

public final class DefaultConnectionFactory implements ConnectionFactory {
  private final ScheduledExecutorService executor;

  public DefaultConnectionFactory(ScheduledExecutorService executor) {
    this.executor = executor;
  }

  /**
   * Defaults to false, so tunnelling uses RtmptConnection unless this option is set.
   */
  private boolean isHttpUrlConnectionEnabled(Map<String, Object> options) {
    return RtmpUtils.asBoolean(options.get("rtmptUseHttpUrlConnection"), false);
  }

  /**
   * Defaults to true, so rtmps normally runs over a socket with an SSLEngine rather than over
   * tunnelling.
   */
  private boolean isRtmpsOverRtmp(Map<String, Object> options) {
    return RtmpUtils.asBoolean(options.get("rtmpsBasedOnRtmp"), true);
  }

  private SSLContext getSslContext(Map<String, Object> options) {
    return RtmpUtils.asSslContext(options.get("rtmpsSSLContext"));
  }

  @Override
  public Connection2 createConnection(String protocol, String host, int port, Map<String, Object> options) {
    Connection2 tunnel;
    if ("rtmpt".equalsIgnoreCase(protocol)) {
      options.put("useTunneling", true);
      tunnel = isHttpUrlConnectionEnabled(options) ? new RtmptHttpConnection(executor, options, false, host, port)
          : new RtmptConnection(executor, options, null, host, port);
    } else if ("rtmps".equalsIgnoreCase(protocol)) {
      SSLContext sslContext = getSslContext(options);
      // rtmps cannot be built without a context, so a null result fails the call with
      // IllegalArgumentException.
      if (sslContext == null) {
        throw new IllegalArgumentException("Parameter 'rtmpsSSLContext' is null");
      }

      tunnel = isRtmpsOverRtmp(options)
          ? new RtmpSocketConnection(executor, options, sslContext.createSSLEngine(), host, port)
          : new RtmptConnection(executor, options, sslContext, host, port);

    } else if ("rtmpe".equalsIgnoreCase(protocol)) {
      options.put("__use_encryption__", true);
      options.put("useTunneling", false);
      tunnel = new RtmpSocketConnection(executor, options, host, port);
    } else if ("rtmpte".equalsIgnoreCase(protocol)) {
      options.put("__use_encryption__", true);
      options.put("useTunneling", true);

      tunnel = isHttpUrlConnectionEnabled(options) ? new RtmptHttpConnection(executor, options, false, host, port)
          : new RtmptConnection(executor, options, null, host, port);
    } else {
      // Reached by plain rtmp and by any unrecognised name alike: a socket connection with
      // tunnelling switched off.
      options.put("useTunneling", false);
      tunnel = new RtmpSocketConnection(executor, options, host, port);
    }
    return tunnel;
  }
}
