/*
 * Defines callbacks for a client's RTMP events: logging, protocol control messages, media,
 * commands, shared objects, errors and byte-count progress. EventAdapter provides empty versions
 * of all of them.
 */
package rtmp;

import com.stream.client.media.MediaData;

public interface RtmpListener {

    void onLog(String message);

    void onLogError(String message, Exception error);

    void onLogFormat(String format, Object... args);

    void onHeader(RtmpHeader header);

    void onStreamError(int streamId, String reason, Exception error);

    void onSharedObject(int channelId, SharedObjectMessage obj);

    void onUserControl(int channelId, UserControlMessage userCtrl);

    void onSetChunkSize(int timestamp, int chunkSize);

    void onAudio(int timestamp, int streamId, MediaData data);

    void onCommand(int channelId, int streamId, CommandMessage response);

    void onDataError(int channelId, int streamId, int dataType, byte[] content, Exception error);

    void onAcknowledgement(int timestamp, long bytesRead);

    void onBytesSent(long timestamp);

    void onProgress(long current, long total);

    void onWarning(String message);

    void onSharedObjectChange(int channelId, SharedObjectMessage obj);

    void onSetPeerBandwidth(int timestamp, int bandwidth);

    void onVideo(int timestamp, int streamId, MediaData data);

    void onInvokeResult(int channelId, int streamId, CommandMessage result);

    void onWindowAck(long receivedBytes);

    /**
     * EventAdapter names the second parameter totalBytes.
     */
    void onSent(long bytesSent, long currentTime);

    void onWindowAckSize(int timestamp, int windowSize);

    void onAggregate(int timestamp, int streamId, MediaData data);

    void onNotify(int channelId, int streamId, CommandMessage notify);

    void onAbort(int timestamp, int chunkStreamId);

    void onInvoke(int channelId, int streamId, CommandMessage response);
}
