/*
 * Implements every RtmpListener callback as an empty method, so registering an instance has no
 * effect and subclasses override only the events they handle.
 */
package rtmp;

import com.stream.client.media.MediaData;

/**
 * No-op base class for RtmpListener.
 * Subclass this and override only the methods you need.
 */
public class EventAdapter implements RtmpListener {

    @Override public void onLog(String message) {}
    @Override public void onLogError(String message, Exception ex) {}
    @Override public void onLogFormat(String format, Object... args) {}
    @Override public void onHeader(RtmpHeader header) {}
    /**
     * Some parameter names here differ from those declared in RtmpListener, for example
     * onStreamError, onUserControl and onSent. Only the argument position matters when overriding.
     */
    @Override public void onStreamError(int channelId, String message, Exception ex) {}
    @Override public void onSharedObject(int channelId, SharedObjectMessage msg) {}
    @Override public void onUserControl(int streamId, UserControlMessage msg) {}
    @Override public void onSetChunkSize(int timestamp, int chunkSize) {}
    @Override public void onAudio(int timestamp, int streamId, MediaData data) {}
    @Override public void onCommand(int channelId, int streamId, CommandMessage result) {}
    @Override public void onDataError(int channelId, int streamId, int length, byte[] data, Exception error) {}
    @Override public void onAcknowledgement(int timestamp, long bytesRead) {}
    @Override public void onBytesSent(long totalBytes) {}
    @Override public void onProgress(long current, long total) {}
    @Override public void onWarning(String message) {}
    @Override public void onSharedObjectChange(int channelId, SharedObjectMessage msg) {}
    @Override public void onSetPeerBandwidth(int timestamp, int bandwidth) {}
    @Override public void onVideo(int timestamp, int streamId, MediaData data) {}
    @Override public void onInvokeResult(int channelId, int streamId, CommandMessage msg) {}
    @Override public void onWindowAck(long receivedBytes) {}
    @Override public void onSent(long bytesSent, long totalBytes) {}
    @Override public void onWindowAckSize(int timestamp, int windowSize) {}
    @Override public void onAggregate(int timestamp, int streamId, MediaData data) {}
    @Override public void onNotify(int channelId, int streamId, CommandMessage result) {}
    @Override public void onAbort(int timestamp, int chunkStreamId) {}
    @Override public void onInvoke(int channelId, int streamId, CommandMessage result) {}
}
