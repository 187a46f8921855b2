package rtmp;

import java.util.List;
import java.util.Map;

import com.stream.client.core.net.SharedObjectChange;

/**
 * Callbacks for status, progress, commands, shared-object changes and metadata of a connection or
 * stream.
 */
public interface StreamListener {
  void onStatusCode(int statusCode);
  void onProgress(long value, long total);
  void onMessage(String method);
  void onCommand(String method, Map<String, Object> result);
  void onSnapshot(List<SharedObjectChange> changes);
  void onMetaData(Map<String, Object> metadata);
  void onStatusEvent(Map<String, Object> data);
  void onTextData(String msg);
  void onBandwidth(int bandwidth);
  void onSharedEvent(Map<String, Object> result);
  void onPlayStatus(Map<String, Object> data);
}
