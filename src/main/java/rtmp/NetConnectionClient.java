/*
 * Operations a protocol client offers a NetConnection: connecting the session, its streams and its
 * shared objects; controlling playback, seeking and publishing; sending audio and video packets;
 * invoking remote methods; and closing streams, shared objects or the whole connection. Every
 * stream operation names the NetStream it acts on, so one client serves many streams. The connect
 * calls take a StreamListener through which results and status come back.
 */
package rtmp;

import java.util.Map;

import com.stream.client.ProtocolLayerInfo;
import com.stream.client.ResultHandler;
import com.stream.client.core.net.FlvListener;
import com.stream.client.core.net.NetConnection;
import com.stream.client.core.net.NetStream;
import com.stream.client.core.net.SharedObjectDescriptor;
import com.stream.client.media.MediaData;

public interface NetConnectionClient {
  int getLevel();
  void connect(NetConnection context, Connection2 connection, String tcUrl, String app, StreamListener result, Object... args);
  void connectStream(NetConnection context, NetStream stream, StreamListener listener);
  void connectSharedObject(NetConnection context, SharedObjectDescriptor descriptor, String name, StreamListener listener);
  void pauseStream(NetStream stream);
  void seekStream(NetStream stream, double position);
  void playStream(NetStream stream, FlvListener listener, Object ... args);
  void sendPacket(NetStream stream, MediaData packet);
  void publishStream(NetStream stream, String name, String mode);
  void setAudioEnabled(NetStream stream, boolean enabled);
  void releaseSharedObject(SharedObjectDescriptor descriptor);
  void invokeMethod(String type, ResultHandler handler, Object... args);
  void close(Map<String, Object> data);
  ProtocolLayerInfo getStatus();
  void resumeStream(NetStream stream);
  void sendVideoPacket(NetStream stream, MediaData data);
  void setVideoEnabled(NetStream stream, boolean enabled);
  void closeStream(NetStream stream);
}
