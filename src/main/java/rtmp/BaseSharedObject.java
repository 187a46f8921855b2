/*
 * Base for shared-object descriptors with a name and persistence flag fixed at construction, plus
 * an owner, encoding, attribute map and listener set. notifySync and notifyNetStatus pass a change
 * list or a status message to every registered listener in turn.
 */
package rtmp;

import com.stream.client.AmfVersion;
import com.stream.client.core.net.SharedObjectDescriptor;
import com.stream.client.core.net.SharedObjectListener;
import com.stream.client.core.net.SharedObjectChange;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class BaseSharedObject
  implements SharedObjectDescriptor
{
  private final String name;
  private final boolean persistent;
  private Object owner = this;
  private int timeout = 10;
  private AmfVersion encoding = AmfVersion.VERSION_0;
  private Map<String, Object> attributes = new HashMap(16);
  /**
   * Duplicates are ignored and notification iterates over a snapshot, so a listener added during a
   * callback is first called on the next event.
   */
  private Collection<SharedObjectListener> listeners = new CopyOnWriteArraySet();

  public BaseSharedObject(String name, boolean persistent) {
    this.name = name;
    this.persistent = persistent;
  }

  @Override
  public final String getName() {
    return this.name;
  }
  public void setEncoding(AmfVersion encoding) {
    this.encoding = encoding;
  }
  public void addListener(SharedObjectListener listener) {
    this.listeners.add(listener);
  }
  public void setOwner(Object owner) {
    // Null resets the owner to this object, so getOwner never returns null.
    this.owner = (owner == null ? this : owner);
  }
  public final void notifySync(List<SharedObjectChange> changeList) {
    for (SharedObjectListener listener : this.listeners)
      listener.onSync(this, changeList);
  }

  public final void notifyNetStatus(Map<String, Object> message) {
    for (SharedObjectListener listener : this.listeners)
      listener.onNetStatus(this, message);
  }

  @Override
  public boolean isPersistent() {
    return this.persistent;
  }
  @Override
  public Object getOwner() {
    return this.owner;
  }
}
