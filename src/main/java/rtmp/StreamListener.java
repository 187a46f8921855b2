/*
 * Callbacks through which a session reports status, bandwidth, progress, commands, metadata, text
 * and shared-object changes to its user.
 */
package rtmp;

import java.util.List;
import java.util.Map;

import com.stream.client.core.net.SharedObjectChange;

public interface StreamListener {
  void onPeerBandwidth(int bandwidth);
  /**
   * AcknowledgementTask passes the acknowledged value here, together with the bytes received so
   * far.
   */
  void onProgress(long value, long total);
  void onIOError(String message);
  void onCommand(String method, Map<String, Object> result);
  void onSnapshot(List<SharedObjectChange> changes);
  void onNetStatus(Map<String, Object> info);
  void onCuePoint(Map<String, Object> data);
  void onTextData(String msg);
  void onBandwidth(int bandwidth);
  void onMetaData(Map<String, Object> metadata);
  void onPlayStatus(Map<String, Object> data);
}
