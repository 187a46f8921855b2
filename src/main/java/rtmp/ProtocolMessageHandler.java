/*
 * Routes decoded protocol messages for one NetConnectionImpl. Audio, video and aggregate media go
 * to the mediaSink of the stream found by id. Commands and notifications go to the session's
 * dispatchInvoke with the owner of the connect context or of the stream. Shared-object messages go
 * to the session's shared-object handling. Control messages adjust the read chunk size or the
 * acknowledgement window, or answer user-control events. Direct client callbacks are guarded
 * against a session without a client.
 */
package rtmp;

import java.util.Arrays;

import com.stream.client.media.MediaData;

final class ProtocolMessageHandler extends EventAdapter {
  final NetConnectionImpl session;
  public ProtocolMessageHandler(NetConnectionImpl session) {
    this.session = session;
  }

  @Override
  public void onSetChunkSize(int timestamp, int chunkSize) {
    session.logger.log(0, "onSetChunkSize", null, chunkSize);
    // Out-of-range sizes are logged and ignored, so the previous read chunk size stays. 128 and
    // 65536 themselves are accepted.
    if (chunkSize < 128 || chunkSize > 65536) {
      session.logger.log(2, "Invalid chunk size", null, chunkSize);
      return;
    }
    session.connection.setReadChunkSize(chunkSize);
  }

  @Override
  public void onDataError(int messageType, int channelId, int streamId, byte[] data, Exception e) {
    session.logger.log(3, "onUnknownMessage", e, Arrays.toString(data));
  }
  
  @Override
  public void onHeader(RtmpHeader header) {
  }

  @Override
  public void onInvoke(int messageType, int channelId, CommandMessage object) {
    onDataMessage(messageType, channelId, object);
  }

  @Override
  public void onAudio(int timestamp, int streamId, MediaData msg) {
    StreamInfo streamInfo = session.findStream(streamId, false, msg);
    streamInfo.mediaSink.onAudioData(msg);
  }

  @Override
  public void onAcknowledgement(int timestamp, long ts) {
    session.logger.log(0, "onAcknowledgement", null, ts);

    if (session.client != null) {
      // Progress goes through runAsync as an AcknowledgementTask, which reads the received byte
      // count only when it runs.
      session.runAsync("onAcknowledgement", new AcknowledgementTask(this, ts));
    }
  }

  @Override
  public void onSharedObject(int messageType, SharedObjectMessage event) {
    session.handleSharedObjectMessage(event);
  }

  @Override
  public void onUserControl(int messageType, UserControlMessage msg) {
    switch (msg.eventType) {
      // For a stream id above 0 that has not ended, the sink is cleared and the session replies
      // with event 3. The reply carries the stream's channel id and its buffer length, raised to
      // at least 100.
      case 0: {
        int streamId = msg.param1;
        if (streamId > 0) {
          StreamInfo streamInfo = session.findStream(streamId, false, msg);
          if (!streamInfo.ended) {
            streamInfo.mediaSink.clear();
            session.sendUserControl(new UserControlMessage(3, streamInfo.channelId, streamInfo.getBufferLength()));
          }
        }
        break;
      }
      case 1: {
        int streamId = msg.param1;
        if (streamId > 0) {
          StreamInfo streamInfo = session.findStream(streamId, false, null);
          if (!streamInfo.ended) {
            streamInfo.mediaSink.clearPlayBuffer();
          }
        }
        break;
      }
      case 4: {
        int streamId = msg.param1;
        if (streamId > 0) {
          StreamInfo streamInfo = session.findStream(streamId, false, null);
          if (!streamInfo.ended) {
            streamInfo.mediaSink.reset();
          }
        }
        break;
      }
      case 6: {
        // Replies with event 7, echoing the first parameter unchanged.
        UserControlMessage response = new UserControlMessage(7, msg.param1);
        session.sendUserControl(response);
        break;
      }
      case 26: {
        // The reply's data comes from the connection's handshake, so the connection must be a
        // ProtocolSession. When there is no handshake data, nothing is sent.
        UserControlMessage response = new UserControlMessage(27, -1);
        response.data = ((ProtocolSession) session.connection).getHandshake().data;
        if (response.data != null) {
          session.sendUserControl(response);
        }
        break;
      }
      // Any other event type is only logged.
      default:
        session.logger.log(0, "onUserControlMessage", null, msg);
    }
  }

  @Override
  public void onStreamError(int streamId, String action, Exception e) {
    // Only errors on stream ids below 3 are logged; the rest are dropped.
    if (streamId < 3) {
      session.logger.log(3, action, e);
    }
  }

  @Override
  public void onBytesSent(long bytes) {
    // Whenever bytes are reported sent, every registered shared object flushes its pending update,
    // so local changes wait for the next send.
    if (!session.sharedObjects.isEmpty()) {
      for (SharedObjectImpl sharedObject : session.sharedObjects) {
        sharedObject.flushPending();
      }
    }
  }

  @Override
  public void onLog(String msg) {
    // A log message is reported to the session as a closed-connection status.
    session.notifyNetStatus(
      ResponseMaps.buildStatusMap("NetConnection.Connect.Closed", msg), true
    );
  }

  @Override
  public void onLogError(String msg, Exception e) {
    session.reportIoError(session.client, msg, e);
  }

  @Override
  public void onLogFormat(String msg, Object... args) {
    session.logger.log(0, msg, null, args);
  }
  @Override
  public void onSetPeerBandwidth(int timestamp, int bandwidth) {
    session.logger.log(0, "onSetPeerBandwidth", null, bandwidth);

    if (session.client != null) {
      session.client.onPeerBandwidth(bandwidth);
    }
  }

  @Override
  public void onInvokeResult(int messageType, int channelId, CommandMessage object) {
    // Unlike onDataMessage, results always look up a stream by channel id, with no special case
    // for 0.
    StreamInfo streamInfo = session.findStream(channelId, false, null);
    session.dispatchInvoke(channelId, streamInfo.connection.getOwner(), object);
  }

  @Override
  public void onVideo(int timestamp, int streamId, MediaData msg) {
    StreamInfo streamInfo = session.findStream(streamId, false, msg);
    streamInfo.mediaSink.onVideoData(msg);
  }

  @Override
  public void onSharedObjectChange(int messageType, SharedObjectMessage event) {
    session.handleSharedObjectMessage(event);
  }

  @Override
  public void onWarning(String msg) {
    // A warning is reported as a closed-connection status and then also forwarded as text.
    session.notifyNetStatus(
      ResponseMaps.buildStatusMap("NetConnection.Connect.Closed", msg), true
    );

    // Like the other handlers here, this one checks the client for null.
    if (session.client != null) {
      session.client.onTextData(msg);
    }
  }

  @Override
  public void onWindowAckSize(int timestamp, int windowSize) {
    session.logger.log(0, "onWindowAcknowledgementSize", null, windowSize);
    // The inbound window becomes half the announced size, but never below 65536. For example,
    // 2,500,000 gives 1,250,000, while 100,000 gives 65536.
    session.connection.getSession().setWindowAck(true, Math.max(65536, windowSize / 2));

    if (session.client != null) {
      session.client.onBandwidth(windowSize);
    }
  }

  @Override
  public void onNotify(int messageType, int channelId, CommandMessage object) {
    // Notifications always go to the connect context's owner, whatever the channel id.
    session.dispatchInvoke(channelId, session.connectContext.getOwner(), object);
  }

  /** AMF3 commands (message type 17) are dispatched as the AMF0 ones are. */
  @Override
  public void onCommand(int messageType, int channelId, CommandMessage object) {
    onNotify(messageType, channelId, object);
  }

  @Override
  public void onAggregate(int timestamp, int channelId, MediaData msg) {
    StreamInfo streamInfo = session.findStream(channelId, false, msg);
    streamInfo.mediaSink.onFlvData(msg);
  }

  // Stream 0 belongs to the connection itself; other ids go to their stream.
  void onDataMessage(int messageType, int channelId, CommandMessage object) {
    if (channelId == 0) {
      session.dispatchInvoke(channelId, session.connectContext.getOwner(), object);
    } else {
      StreamInfo streamInfo = session.findStream(channelId, false, null);
      session.dispatchInvoke(channelId, streamInfo.connection.getOwner(), object);
    }
  }

}
