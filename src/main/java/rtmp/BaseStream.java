/*
 * Base for NetStream implementations that holds an owner, an encoding, an optional StreamInfo and
 * a listener set. The notify methods fan each kind of event (I/O error, cue point, metadata, net
 * status, play status) out to all listeners, and clear detaches them all.
 */
package rtmp;

import com.stream.client.AmfVersion;
import com.stream.client.core.net.NetStream;
import com.stream.client.core.net.StreamListener;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseStream
  implements NetStream
{
  private Object owner;
  private AmfVersion encoding;
  private Collection<StreamListener> listeners;
  /**
   * Stays null until setStreamInfo is called; both accessors are package-private, so only classes
   * in rtmp can set or read it.
   */
  private StreamInfo streamInfo;
  /**
   * Nothing in this class writes time after the constructor, so getTime returns 0.0.
   */
  private double time;

  public BaseStream()
  {
    this.owner = this;
    this.encoding = AmfVersion.VERSION_0;
    this.listeners = new CopyOnWriteArraySet();
    this.streamInfo = null;
    this.time = 0.0D;
  }

  @Override
  public Object getOwner() {
    return this.owner;
  }

  void setStreamInfo(StreamInfo streamInfo) {
    this.streamInfo = streamInfo;
  }

  public void addListener(StreamListener listener) {
    this.listeners.add(listener);
  }

  public void setOwner(Object owner) {
    this.owner = (owner == null ? this : owner);
  }

  public final void notifyIOError(String message) {
    for (StreamListener listener : this.listeners)
      listener.onIOError(this, message);
  }

  public final void notifyCuePoint(Map<String, Object> params) {
    for (StreamListener listener : this.listeners)
      listener.onCuePoint(this, params);
  }

  @Override
  public double getTime() {
    return this.time;
  }

  public final void notifyMetaData(Map<String, Object> params) {
    for (StreamListener listener : this.listeners)
      listener.onMetaData(this, params);
  }

  /**
   * No buffer time is asked of the server, so the engine sends its 100 ms floor.
   */
  @Override
  public double getBufferLength() {
    return 0.0D;
  }

  @Override
  public void clear() {
    // Only the listeners are dropped; owner, encoding and stream info stay as they were, and later
    // notifications reach no one until new listeners are added.
    this.listeners.clear();
  }

  public final void notifyNetStatus(Map<String, Object> params) {
    for (StreamListener listener : this.listeners)
      listener.onNetStatus(this, params);
  }

  final StreamInfo getStreamInfo() {
    return this.streamInfo;
  }

  public final void notifyPlayStatus(Map<String, Object> params) {
    for (StreamListener listener : this.listeners)
      listener.onPlayStatus(this, params);
  }
}
