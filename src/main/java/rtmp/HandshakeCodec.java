package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.util.Map;

/**
 * Client side of the signed handshake: sends a digested packet, checks the server's digest and
 * echoes a signed reply.
 */
public final class HandshakeCodec
  {
  public static final byte[] PROTOCOL_ID;

  static
    {
		byte[] header = CryptoUtil.CLIENT_KEY;

		PROTOCOL_ID = CryptoUtil.deriveKey(header);
    }

  /**
   * Tries digest schemes 1 and 2 against the server key and returns the first that matches, or -1.
   */
  public static int matchVersion(byte[] cipherFormats, int index)
    {
		for (int nTry = 1; nTry < 3; nTry++)
			{
			int digestIndex = CryptoUtil.digestOffset(cipherFormats, index, nTry);
			byte[] digest = CryptoUtil.calculateDigest(CryptoUtil.SERVER_KEY, cipherFormats, index, digestIndex);

			boolean equal = true;
			for (int count = 0; count < digest.length; count++)
				{
				// Stops at the first differing byte; a digest of length zero counts as a match.
				equal = digest[count] == cipherFormats[index + digestIndex + count];
				if (!equal)
					break;
				}

			if (equal)
				return nTry;
			}

		return -1;
    }

  /**
   * @param    encryptConnection    when <tt>true</tt>, this method generates a key pair and configures the ciphers for usage
   * @param    sessionInput    provides input to read session handshake
   * @param    sessionOutput    provides output to write session handshake
   * @param    connectTimeout    sets the amount of time to wait for a read from the connection
   */
  public static DataBlock handshake(
		  boolean encryptConnection,
      InputStream sessionInput,
      OutputStream sessionOutput,
      int connectTimeout,
      Map<String, Object> params)
    throws IOException
      {
		 DataBlock session = null;
		 int[] format = CryptoUtil.getVersion(params, new int[] {0x0A, 0x01, 0x35, 0x40});

		 int requestVersion = CryptoUtil.digestScheme(format);
		 try
		  {
  		KeyPair keys = encryptConnection ? CryptoUtil.generateKeyPair() : null;

  		// 1537 bytes: a leading version byte followed by the 1536-byte handshake block.
  		session = new DataBlock(System.currentTimeMillis(), HandshakeUtil.createRandomBytes(1537));

  		// send a signed request
  		session.data[0] = (byte) (encryptConnection ? 0x06 : 0x03);
  		CryptoUtil.writeVersion(session.data, 1, format);
  		byte[] key1 = encryptConnection ? CryptoUtil.writePublicKey(
  				keys, session.data, 1, CryptoUtil.keyOffset(session.data, 1, requestVersion)) : null;
  		// The digest is written last so that it covers the public key already placed in the block.
  		CryptoUtil.writeDigest(CryptoUtil.CLIENT_KEY, session.data, 1, CryptoUtil.digestOffset(session.data, 1, requestVersion));

  		sessionOutput.write(session.data);
  		sessionOutput.flush();

  		// read the response
  		session.headerBytes = ModifiedUtf8Codec.readBytes(
  				sessionInput, ((1024 * 3) + 1), connectTimeout);
  		session.startOffset = System.currentTimeMillis();

  		// it assumes format is #1 if there are no matches at all
  		int responseVersion = matchVersion(session.headerBytes, 1);

  		// With no matching digest, scheme 1 is used for the key and digest offsets.
  		responseVersion = responseVersion < 1 ? 1 : responseVersion;

  		// create the shared secret
  		if (encryptConnection)
  			{
  			byte[] key2 = CryptoUtil.readPublicKey(session.headerBytes,
  					1, CryptoUtil.keyOffset(session.headerBytes, 1, responseVersion));
  			CryptoUtil.initCiphers(session, CryptoUtil.computeSharedSecret(keys, key2), key2, key1);
  			}

  		session.cachedBytes = CryptoUtil.parseResponse(params, session.headerBytes);
  		session.payloadBytes = HandshakeUtil.fillRandomBytes(1536, 0);
  		session.endOffset = System.currentTimeMillis();

  		// embed a digest in the response
  		switch (session.headerBytes[5])
  			{
  			case 0x00:
  			case 0x01:
  				System.arraycopy(session.headerBytes, 1, session.payloadBytes, 0, session.payloadBytes.length);
  				break;

  			case 0x02:
  			default:
  				byte[] digest = CryptoUtil.hmac(
    				PROTOCOL_ID,
    				session.headerBytes,
    				CryptoUtil.digestOffset(session.headerBytes, 1, responseVersion) + 1, 32);
    			// The last 32 bytes of the reply hold an HMAC over its first 1504 bytes, keyed
    			// with a digest derived from the server's digest.
    			System.arraycopy(
    					CryptoUtil.hmac(digest, session.payloadBytes, 0, (1536 - 32)),
    					0,
    					session.payloadBytes,
    					session.payloadBytes.length - 32,
    					32);
  				}

  		// write the response
  		sessionOutput.write(session.payloadBytes, 0, session.payloadBytes.length);
  		sessionOutput.flush();
		  }
		 catch (Exception ex)
		  {
		  // On any failure the result is null after the error handler runs, unless the handler
		  // throws.
		  session = null;
		  HandshakeUtil.failHandshake(ex);
		  }

    return session;
    }
  }
