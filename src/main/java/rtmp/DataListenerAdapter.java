/*
 * No-op DataListener, so subclasses override only the callbacks they use.
 */
package rtmp;

import java.io.InputStream;

public class DataListenerAdapter implements DataListener {

    @Override
    public void onStart() {
        // default: no-op
    }

    @Override
    public void onData(InputStream in, int msgLen) {
        // default: no-op
    }

    @Override
    public void onError(String cause) {
        // default: no-op
    }
}
