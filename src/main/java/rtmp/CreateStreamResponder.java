/*
 * Handles the reply to the "createStream" call made by connectStream. An Integer reply becomes the
 * channel id of a new StreamInfo. That StreamInfo is stored on the stream handle, which is what
 * waitForStream polls for, and added to the connection's stream list.
 */
package rtmp;

import com.stream.client.ResultHandler;
import com.stream.client.core.net.NetStream;
import java.util.Map;

final class CreateStreamResponder implements ResultHandler {
    final NetConnectionImpl connection;
    private final NetStream connectionRef;
    private final StreamListener callback;

    public CreateStreamResponder(NetConnectionImpl connection, NetStream connectionRef, StreamListener callback) {
        this.connection = connection;
        this.connectionRef = connectionRef;
        this.callback = callback;
    }

    @Override
    public void onResult(Object res) {
        // Any non-Integer reply is logged at level 3 and leaves the handle without stream info, so
        // waitForStream keeps polling.
        if (res instanceof Integer) {
            int channelId = ((Integer) res).intValue();
            // Local stream ids come from a counter that connect resets to 0.
            StreamInfo info = new StreamInfo(this.connection.nextStreamId.getAndIncrement(), channelId, this.connectionRef, this.callback);
            ((BaseStream) this.connectionRef).setStreamInfo(info);
            this.connection.streams.add(info);
            return;
        }
        this.connection.logger.log(3, "Invalid result for 'createStream' action : " + res, null);
    }

    @Override
    public void onStatus(Map<String, Object> map) {
        // IncomingCommand calls this for an "_error" reply, with the error arguments turned into a
        // map.
        this.callback.onNetStatus(map);
    }
}
