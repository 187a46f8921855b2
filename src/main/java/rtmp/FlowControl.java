/*
 * Read side of the byte accounting: payload and transport counters, plus per-direction window
 * settings.
 */
package rtmp;

public interface FlowControl {
  long getReceived();
  void setListener(FlowListener listener);
  void setWindowAck(boolean pri, long windowSize);
  long getSent();
  long getTransportBytesRead();
  long getTransportBytesWritten();
}
