package rtmp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface Connection2 {

    String getName();

    void setListener(DataListener listener) throws IOException;

    int getPort();

    FlowControl getSession();

    Map<String, Object> getParams();

    void close();

    InputStream getInputStream();

    OutputStream getOutputStream();

    void flush();
}
