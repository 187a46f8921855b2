/*
 * Holds an inbound and an outbound FlowWindow that the stream wrappers feed, and that call the
 * registered listener when a threshold is crossed. Each window counts payload in its received
 * field and transport bytes in its sent field. That is why getSent reads the outbound window's
 * received field.
 */
package rtmp;

public class FlowControlImpl implements FlowControl {
  private final static FlowListener NO_OP_LISTENER = new NoOpFlowListener();

  private final FlowWindow inWindow;
  private final FlowWindow outWindow;

  FlowListener listener = NO_OP_LISTENER;

  public FlowControlImpl() {
    // 128 * 1024 gives both windows 131072 bytes.
    this(128 * 1024, 128 * 1024);
  }

  public FlowControlImpl(int inWindowSize, int outWindowSize) {
    inWindow = new FlowWindow(this, true, inWindowSize);
    outWindow = new FlowWindow(this, false, outWindowSize);
  }

  @Override
  public long getReceived() {
    return inWindow.received;
  }

  public void addReceived(long value) {
    inWindow.trackReceived(value);
  }

  @Override
  public void setListener(FlowListener listener) {
    // A null listener is replaced by the no-op one, so windows can call it without checks.
    this.listener = listener == null ? NO_OP_LISTENER : listener;
  }

  /**
   * The new size applies from the next threshold advance. The threshold already pending stays
   * where it was.
   */
  @Override
  public void setWindowAck(boolean pri, long size) {
    (pri ? inWindow : outWindow).windowSize = size;
  }

  @Override
  public long getSent() {
    return outWindow.received;
  }

  public void addSent(long value) {
    outWindow.trackReceived(value);
  }

  @Override
  public final long getTransportBytesRead() {
    return inWindow.sent;
  }

  public void addTransportBytesRead(long value) {
    inWindow.trackSent(value);
  }

  @Override
  public final long getTransportBytesWritten() {
    return outWindow.sent;
  }

  public void addTransportBytesWritten(long value) {
    outWindow.trackSent(value);
  }
}
