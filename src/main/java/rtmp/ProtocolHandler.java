/*
 * Defines the RTMP protocol layer used by a client. Implementations take a Connection2 through
 * connect, run the handshake with parameters, send commands, media, shared objects and control
 * messages, and pass received events to each RtmpListener added with addListener. Chunk sizes can
 * be set on their own for reading and writing. The status and the received-byte count can be
 * queried at any time.
 */
package rtmp;

import com.stream.client.AmfVersion;
import com.stream.client.ProtocolLayerInfo;
import com.stream.client.media.MediaData;

import java.io.IOException;
import java.util.Map;

public interface ProtocolHandler {

    FlowControl getSession();
    
    void sendChunkSize(int size) throws IOException;

    void sendNotify(int channelId, int streamId, CommandMessage cmd, AmfVersion version) throws IOException;

    void sendPayload(int channelId, int streamId, MediaData data) throws IOException;

    void sendAck(long receivedBytes) throws IOException;

    void addListener(RtmpListener listener);

    void connect(Connection2 connection) throws IOException;

    void sendSharedObject(SharedObjectMessage sharedObj, AmfVersion version);

    void sendUserControl(UserControlMessage userCtrl) throws IOException;

    void handshake(boolean reliable, Map<String, Object> params) throws IOException;

    void setMediaBuffer(byte[] buffer);

    ProtocolLayerInfo getStatus();

    void sendWindowAckSize(int size) throws IOException;

    void sendInvoke(int channelId, int streamId, CommandMessage cmd, AmfVersion version) throws IOException;

    void sendMediaPayload(int channelId, int streamId, MediaData data) throws IOException;

    int getReceivedBytes();

    void setReadChunkSize(int size);

    void close();

    void setWriteChunkSize(int size) throws IOException;
}
