/*
 * Defines a transport connection: it is opened with a DataListener, exposes its streams, port,
 * parameters and FlowControl, and is closed with close.
 */
package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface Connection2 {

    String getName();

    void open(DataListener listener) throws IOException;

    int getPort();

    FlowControl getSession();

    Map<String, Object> getParams();

    void start();

    InputStream getInputStream();

    OutputStream getOutputStream();

    void close();
}
