/*
 * Callbacks from FlowWindow when a payload or transport counter reaches its next threshold.
 */
package rtmp;

public interface FlowListener {
  void onAckInbound(boolean pri, long value);
  void onAckOutbound(boolean pri, long value);
}
