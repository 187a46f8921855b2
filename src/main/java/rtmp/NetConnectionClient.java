package rtmp;

import java.util.Map;

import com.stream.client.ProtocolLayerInfo;
import com.stream.client.ResultHandler;
import com.live.client.core.net.FlvListener;
import com.live.client.core.net.Logger;
import com.live.client.core.net.NetStream;
import com.live.client.core.net.SharedObjectDescriptor;
import com.stream.client.media.MediaData;

/**
 * Operations the connection offers to streams, shared objects and remote calls; each stream
 * operation takes the target stream.
 */
public interface NetConnectionClient {
  int getObjectEncoding();
  /**
   * The trailing arguments are passed on as the call's parameters, and the result goes to the
   * listener.
   */
  void callRemote(Logger log, Connection2 connection, String actionType, String id, StreamListener result, Object... args);
  void connectStream(Logger logger, NetStream connection, StreamListener listener);
  void publishStream(Logger logger, SharedObjectDescriptor descriptor, String type, StreamListener listener);
  void closeStream(NetStream stream);
  void setBufferTime(NetStream stream, double time);
  void sendData(NetStream stream, FlvListener listener, Object ... args);
  void sendPacket(NetStream stream, MediaData packet);
  void sendMetadata(NetStream stream, String key, String dataType);
  void setAudioEnabled(NetStream stream, boolean enabled);
  void stopPublish(SharedObjectDescriptor descriptor);
  void invokeMethod(String type, ResultHandler handler, Object... args);
  void dispatchStatus(Map<String, Object> data);
  ProtocolLayerInfo getTransport();
  void pauseStream(NetStream stream);
  void sendVideoPacket(NetStream stream, MediaData data);
  void setVideoEnabled(NetStream stream, boolean enabled);
  void resumeStream(NetStream stream);
}
