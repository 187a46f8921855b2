/*
 * Sends an acknowledgement on the wire when the inbound payload counter crosses its window,
 * carrying the byte count reached.
 */
package rtmp;

import java.io.IOException;

final class AckListener implements FlowListener {
  final NetConnectionImpl session;
  public AckListener(NetConnectionImpl session) {
    this.session = session;
  }

  @Override
  public void onAckInbound(boolean pri, long value) {
    // Only the inbound window calls this with true. The outbound window's crossings arrive with
    // false and are ignored. A failed send is reported to the client, not thrown.
    if (pri) {
      try {
        session.connection.sendAck(value);
      } catch (IOException e) {
        session.reportIoError(session.client, "Failed to send 'Acknowledgement' " + value + " event", e);
      }
    }
  }

  @Override
  public void onAckOutbound(boolean mark, long bytes) {
  }
}
