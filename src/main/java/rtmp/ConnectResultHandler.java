/*
 * Handles the reply to the connect command. On the success code it raises the session level,
 * announces the window acknowledgement size, announces the chunk size when it is in range, and
 * then forwards the status map to the client. Any other reply goes to the session's status
 * notification instead.
 */
package rtmp;

import java.io.IOException;
import java.util.Map;

import com.stream.client.ResultHandler;

final class ConnectResultHandler implements ResultHandler {
  final NetConnectionImpl session;
  public ConnectResultHandler(NetConnectionImpl session) {
    this.session = session;
  }

  @Override
  public void onResult(Object data) {
    Map<String, Object> map = ResultUtils.toMap(data);
    if ("NetConnection.Connect.Success".equals(map.get("code"))) {
      session.setLevel(3);

      try {
        session.connection.sendWindowAckSize(session.windowAckSize);
      } catch (IOException e) {
        session.logger.log(2, "Failed to send 'WindowAcknowledgementSize' event", e, session.windowAckSize);
      }

      // Sizes of 128 or less, or above 65536, are never announced. The writer switches to the new
      // size only after the peer has been told, so a failed announcement leaves writes at the old
      // size.
      if (session.chunkSize > 128 && session.chunkSize <= 65536) {
        try {
          session.connection.sendChunkSize(session.chunkSize);
          session.connection.setWriteChunkSize(session.chunkSize);
        } catch (IOException e) {
          session.logger.log(2, "Failed to send 'SetChunkSize' event", e, session.windowAckSize);
        }
      }

      onStatus(map);
    } else {
      session.notifyNetStatus(map, true);
    }
  }

  @Override
  public void onStatus(Map<String, Object> data) {
    session.client.onNetStatus(data);
  }
}
