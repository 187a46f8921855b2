/*
 * Writes RTMPT POST requests and parses the headers of their responses. buildHeaders prepares a
 * header block that ends in an open Content-Length field. writeRequest prefixes the request line
 * and completes that field with the body size. The two readers skip the status line and scan
 * header lines up to the blank line, matching header names by a few fixed byte positions, and
 * appendDigit guards the digit accumulation against overflow.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for RTMPT HTTP requests and responses.
 */
public final class HttpHeaders {


  /**
   * Reads the response headers and decodes the content length.
   *
   * @param stream stream data to decode
   * @param temp   line buffer
   * @return The integer value for a content length
   */
  public static int readContentLength(InputStream stream, byte[] temp) throws IOException {
    // The status code is never checked; only the headers decide the result.
    ModifiedUtf8Codec.readLine(stream, temp); // skip the status line
    int count = 0;
    while(true) {
      int length = ModifiedUtf8Codec.readLine(stream, temp);
      if(length <= 0) { // terminator
        break;
      }
      // Matches "Content-Length" by 'C' at index 0 and 'L','e' at indexes 8 and 9. Parsing starts
      // at index 15, just past the colon, and skips every non-digit, so "Content-Length: 123"
      // builds 1, then 12, then 123.
      if(length > 9 && temp[0] == 'C' && temp[8] == 'L' && temp[9] == 'e') {
        for(int i = "Content-Length".length() + 1, limit = length; i < limit; i++) {
          int ch = temp[i] - '0';
          if(ch < 0 || ch > 9) {
            continue;
          }
          count = appendDigit(count, ch);
        }
      }
    }
    return count;
  }

  /**
   * Generates a RTMPT command.
   *
   * @param out     buffer to write data
   * @param commandPath command value
   * @param headers     connection headers
   * @param contentLength    content length
   */
  public static void writeRequest(OutputStream out, String commandPath, byte[] headers, int contentLength) throws IOException {
    final byte[] LINE_END = ModifiedUtf8Codec.CRLF;
    //write POST line
    out.write(RtmptUtil.POST_METHOD);
    out.write(' ');
    out.write(commandPath.getBytes());
    out.write(' ');
    out.write(RtmptUtil.HTTP_VERSION);
    out.write(RtmptUtil.CRLF);
    //write headers with Content-Length value
    out.write(headers);
    // The header block from buildHeaders ends with "Content-Length: ", so the decimal size goes
    // right after it. The line end and the blank line that closes the headers follow.
    out.write(("" + contentLength).getBytes());
    //write CRLF's and we are done
    out.write(LINE_END);
    out.write(LINE_END);
  }

  /**
   * Builds the RTMPT headers.
   *
   * @param host    server name
   * @param port    server port
   * @param contentType content type
   * @param agent      user agent
   * @param proxy      whether a proxy is used
   * @return The byte array
   */
  public static byte[] buildHeaders(String host, int port, String contentType, String agent, boolean proxy) {
    StringBuffer headers = new StringBuffer(512);

    headers.append("Content-Type").append(": ").append(contentType).append("\r\n");
    headers.append("User-Agent").append(": ").append(agent).append("\r\n");
    headers.append("Host").append(": ").append(host).append(":").append(port).append("\r\n");
    headers.append("Cache-Control").append(": ").append("no-cache").append("\r\n");

    // Proxied requests ask for Proxy-Connection keep-alive instead of sending a Connection header.
    if(proxy) {
      headers.append("Proxy-Connection: keep-alive").append("\r\n");
    } else {
      headers.append("Connection").append(": ").append("Keep-Alive").append("\r\n");
    }

    headers.append("Content-Length").append(": ");
    return headers.toString().getBytes();
  }

  /**
   * Reads the response headers.
   *
   * @param in stream data to decode
   * @param tmp  line buffer
   * @return The content length and a flag (1) when the server closes the connection
   */
  public static int[] readConnectionInfo(InputStream in, byte[] tmp) throws IOException {
    ModifiedUtf8Codec.readLine(in, tmp); // skip the status line
    int count = 0;
    boolean close = false;
    while(true) {
      int length = ModifiedUtf8Codec.readLine(in, tmp);
      if(length <= 0) { // terminator
        break;
      }
      if(length > 9 && tmp[0] == 'C' && tmp[8] == 'L' && tmp[9] == 'e') {
        for(int i = "Content-Length".length() + 1, limit = length; i < limit; i++) {
          int ch = tmp[i] - '0';
          if(ch < 0 || ch > 9) {
            continue;
          }
          count = appendDigit(count, ch);
        }
      } else if(length > "Connection".length() && tmp[0] == 'C' && tmp[9] == 'n') {
        String key = new String(tmp, "Connection".length() + 1, length - ("Connection".length() + 1)).trim();
        if ("close".equals(key)) {
          close = true;
        }
      }
    }
    return new int[] { count, close ? 1 : 0 };
  }

  private static int appendDigit(int count, int digit) throws IOException {
    // Rejects a digit that would push the total past Integer.MAX_VALUE. With count 214748364,
    // digit 7 gives exactly 2147483647, while digit 8 throws.
    if(count > (Integer.MAX_VALUE - digit) / 10) {
      throw new IOException("Invalid Content-Length");
    }
    return digit + count * 10;
  }
}
