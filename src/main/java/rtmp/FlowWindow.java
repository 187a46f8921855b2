/*
 * Counts bytes against a window size and fires the owner's listener each time a running total
 * reaches the next threshold.
 */
package rtmp;

final class FlowWindow {
  long received;
  long sent;
  final FlowControlImpl owner;
  private final boolean inbound;
  long windowSize;
  private long nextReceiveAck;
  private long nextSendAck;

  public FlowWindow(FlowControlImpl owner, boolean pri, long windowSize) {
    this.owner = owner;
    inbound = pri;
    this.windowSize = windowSize;
    this.nextReceiveAck = this.windowSize;
    this.nextSendAck = this.windowSize;
  }

  public void trackSent(long bytes) {
    sent += bytes;
    // Each call advances the threshold by one step only. With window 100, a jump from 0 to 250
    // fires once and moves the threshold to 200, which is already passed, so the next call fires
    // again.
    if (sent >= nextSendAck) {
      nextSendAck += windowSize;
      owner.listener.onAckOutbound(inbound, sent);
    }
  }

  public void trackReceived(long bytes) {
    received += bytes;
    if (received >= nextReceiveAck) {
      nextReceiveAck += windowSize;
      owner.listener.onAckInbound(inbound, received);
    }
  }
}
