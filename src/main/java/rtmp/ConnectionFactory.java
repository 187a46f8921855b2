/*
 * Contract for building a transport connection from a protocol name, host, port and options map.
 */
package rtmp;

import java.util.Map;

public interface ConnectionFactory {
    Connection2 createConnection(String protocol, String host, int port, Map<String, Object> params);
}
