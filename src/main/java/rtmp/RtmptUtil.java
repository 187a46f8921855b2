/*
 * Request-line constants, the poll delay mapping and the RTMPT command path format shared by both
 * tunnel connections.
 */
package rtmp;

/**
 * Constants for the RTMP protocol.
 */
public final class RtmptUtil {

  /** POST method */
  public static final byte[] POST_METHOD = "POST".getBytes();
  /** HTTP/1.1 flag */
  public static final byte[] HTTP_VERSION = "HTTP/1.1".getBytes();
  /** crlf */
  public static final byte[] CRLF = ModifiedUtf8Codec.CRLF;

  /**
   * Computes delay for sending requests.
   *
   * @param count execution count
   * @return The integer value of a delay
   */
  public static int computeTimeout(int count) {
    // Maps the server's poll byte to milliseconds: 0 and 1 give 20, and every other value gives
    // count * 20, which the listed cases also equal. For example, 2 gives 40 and 33 gives 660,
    // while -1 from an ended stream gives -20.
    switch(count) {
      case 0:
      case 1:
        return 20;
      case 3:
        return 60;
      case 5:
        return 100;
      case 9:
        return 180;
      case 17:
        return 340;
      case 33:
        return 660;
      default:
        return count * 20;
    }
  }

  /**
   * Returns a path for a command.
   *
   * @param command command name
   * @param id      connection id
   * @param seq     sequence number
   * @return The string value of a path
   */
  public static String buildPath(String command, String id, int seq) {
    // Produces /command/id/seq, so send, abc and 3 give /send/abc/3; a null id appears as the text
    // null.
    StringBuilder result = new StringBuilder();
    result.append("/");
    result.append(command);
    result.append("/");
    result.append(id);
    result.append("/");
    result.append(seq);
    return result.toString();
  }
}
