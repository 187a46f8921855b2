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

    void onMessageAck(int channelId, int messageId);

    void onPayload(int channelId, int streamId, MediaData data);

    void onCommand(int channelId, int streamId, CommandMessage response);

    void onDataError(int channelId, int streamId, int dataType, byte[] content, Exception error);

    void onTimestamp(int channelId, long time);

    void onBytesSent(long timestamp);

    void onProgress(long current, long total);

    void onWarning(String message);

    void onSharedObjectChange(int channelId, SharedObjectMessage obj);

    void onStreamBegin(int channelId, int streamId);

    void onChunkPayload(int channelId, int streamId, MediaData data);

    void onInvokeResult(int channelId, int streamId, CommandMessage result);

    void onWindowAck(long receivedBytes);

    void onSent(long bytesSent, long currentTime);

    void onStreamEnd(int channelId, int streamId);

    void onMedia(int channelId, int streamId, MediaData data);

    void onNotify(int channelId, int streamId, CommandMessage notify);

    void onStreamReset(int channelId, int streamId);

    void onInvoke(int channelId, int streamId, CommandMessage response);
}
