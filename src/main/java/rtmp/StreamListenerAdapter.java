/*
 * Implements every StreamListener callback with an empty body. A subclass overrides only the
 * events it needs, and every other event is dropped without a trace.
 */
package rtmp;

import java.util.List;
import java.util.Map;

import com.stream.client.core.net.SharedObjectChange;

public class StreamListenerAdapter implements StreamListener {

    @Override
    public void onPeerBandwidth(int bandwidth) {

    }

    @Override
    public void onProgress(long value, long total) {

    }

    /**
     * An I/O error reported to a subclass that does not override this is discarded without any
     * logging.
     */
    @Override
    public void onIOError(String message) {

    }

    @Override
    public void onCommand(String method, Map<String, Object> result) {

    }

    @Override
    public void onSnapshot(List<SharedObjectChange> changes) {

    }

    @Override
    public void onNetStatus(Map<String, Object> info) {

    }

    @Override
    public void onCuePoint(Map<String, Object> data) {

    }

    @Override
    public void onTextData(String msg) {

    }

    @Override
    public void onBandwidth(int bandwidth) {

    }

    @Override
    public void onMetaData(Map<String, Object> metadata) {

    }

    @Override
    public void onPlayStatus(Map<String, Object> data) {

    }
}
