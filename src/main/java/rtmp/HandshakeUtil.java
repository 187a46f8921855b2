/*
 * Helpers for the handshake phase: wrapping a failure in an IOException and producing arrays of
 * random bytes.
 */
package rtmp;

import java.io.IOException;
import java.util.Random;

public class HandshakeUtil {
  public static void failHandshake(Exception e) throws IOException {
    throw new IOException("Handshake phase failure: " + e.getMessage());
  }

  public static byte[] createRandomBytes(int length) {
    byte[] bytes = new byte[length];
    Random random = new Random(new Random().nextLong());
    random.nextBytes(bytes);
    return fillRandomBytes(length, 0);
  }

  public static byte[] fillRandomBytes(int length, int buf) {
    byte[] bytes = new byte[length];
    Random random = new Random(new Random().nextLong());
    // Bytes below index buf stay zero. Each other byte is drawn from a Random that was seeded by
    // another Random.
    for (int i = buf; i < length; i++) {
      bytes[i] = (byte) random.nextInt(255);
    }
    return bytes;
  }
}
