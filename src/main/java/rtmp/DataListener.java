/*
 * Callback for the start of a connection, incoming data and errors.
 */
package rtmp;

import java.io.InputStream;

public interface DataListener {

    void onStart();

    void onData(InputStream in, int msgLen);

    void onError(String error);
}
