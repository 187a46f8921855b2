package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Entry point that runs the handshake only when it is enabled.
 */
public final class HandshakeDispatcher
  {
  /**
   * Performs the handshake when enabled.
   *
   * @throws   IOException    thrown when an IO related failure occurred during the handshake exchange
   */
  public static DataBlock dispatchHandshake(
		  boolean enabled,
		  boolean encryptConnection,
		  InputStream sessionInput,
		  OutputStream sessionOutput,
		  int timeout,
		  Map<String, Object> params
		  ) throws IOException
    {
		// With the handshake disabled no bytes are exchanged and the result is null.
		DataBlock session = enabled ?
				HandshakeCodec.handshake(
						encryptConnection,
						sessionInput,
						sessionOutput,
						timeout,
						params)
				: null;

		return session;
    }
  }
