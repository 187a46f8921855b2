/*
 * Per-stream record held by the session: its ids, the owning NetStream, its callbacks, the media
 * sink, and an ended flag the message handler checks before touching the sink.
 */
package rtmp;

import java.util.HashMap;
import java.util.Map;

import com.stream.client.core.net.FlvListener;
import com.stream.client.core.net.NetStream;

public final class StreamInfo {
  public boolean ended = false;
  public FlvListener mediaSink = null;
  public Map<String, Object> metadata = new HashMap<>();
  public final int streamId;
  public final int channelId;
  public final NetStream connection;
  public final StreamListener callbacks;
  
  public StreamInfo(int streamId, int channelId, NetStream connection, StreamListener callbacks) {
    this(streamId, channelId, connection, callbacks, null);
  }

  public StreamInfo(int streamId, int channelId, NetStream connection, StreamListener callbacks, FlvListener player) {
    this.streamId = streamId;
    this.channelId = channelId;
    this.connection = connection;
    this.callbacks = callbacks;
    this.mediaSink = player;
  }

  public int getBufferLength() {
    int bufferTime = (int) connection.getBufferLength();
    // Buffer lengths below 100 are raised to 100. For example, 30 gives 100, while 2500 stays
    // 2500.
    return bufferTime >= 100 ? bufferTime : 100;
  }

  @Override
  public boolean equals(Object o) {
    // Equality is identity while the hash comes from the NetStream, so two records for one stream
    // are unequal but share a hash.
    return this == o;
  }

  @Override
  public int hashCode() {
    return connection.hashCode();
  }

  @Override
  public String toString() {
    return "NetStreamInfo [" + streamId + "," + channelId + "," + ended + "]";
  }
}
