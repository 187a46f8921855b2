/*
 * Client-side model of a named shared object. Local edits through its SharedObjectMap queue events
 * in one pending message, stamped with the last known version. flushPending hands that message to
 * the sink and clears it. Server messages go through convertChanges, which applies them to the
 * map, adopts their version, sends remote calls to the responder and reports the change list to
 * the listener.
 */
package rtmp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.stream.client.core.net.SharedObjectChange;
import com.stream.client.core.net.SharedObjectDescriptor;
import com.stream.client.dispatch.EventDispatcher;

public final class SharedObjectImpl {
  private EventDispatcher responder = null;
  
  private int version = 0;
  private SharedObjectMap<String, Object> data = null;
  /**
   * Volatile and swapped under the object's lock, so a flush takes each batch exactly once and
   * later edits start a fresh message.
   */
  private volatile SharedObjectMessage pendingUpdate = null;
  
  /**
   * Stored in place of null values because the backing ConcurrentHashMap rejects null.
   * SharedObjectMap.get turns it back into null.
   */
  final static Object NULL_MARKER = new Object();
  private final SharedObjectDescriptor descriptor;
  private final String name;
  private final boolean persistent;
  private final StreamListener listener;
  private final SharedObjectSink flushListener;

  public SharedObjectImpl(SharedObjectDescriptor descriptor, StreamListener callbacks, SharedObjectSink flushSink) {
    this.descriptor = descriptor;
    this.name = descriptor.getName();
    this.persistent = descriptor.isPersistent();
    this.listener = callbacks;
    this.flushListener = flushSink;
    this.data = new SharedObjectMap<>(this, new ConcurrentHashMap<>(16));
  }

  public SharedObjectImpl(String name, boolean persistent, StreamListener callbacks, SharedObjectSink flushSink) {
    this.descriptor = null;
    this.name = name;
    this.persistent = persistent;
    this.listener = callbacks;
    this.flushListener = flushSink;
    this.data = new SharedObjectMap<>(this, new ConcurrentHashMap<>(16));
  }
  
  synchronized void recordChange(SharedObjectEvent event) {
    if (pendingUpdate == null) {
      pendingUpdate = new SharedObjectMessage(name, version, persistent);
    }

    // Removing first means an event equal to one already queued replaces it instead of being added
    // twice.
    pendingUpdate.events.remove(event);
    pendingUpdate.events.add(event);
  }

  public final String getName() {
    return name;
  }

  public List<SharedObjectChange> convertChanges(SharedObjectMessage event) {
    List<SharedObjectChange> result;
    // Messages started from now on carry the server's version.
    version = event.version;
    result = new ArrayList<>(event.events.size());
    for (SharedObjectEvent name : event.events) {
      switch (name.eventType) {
      case 4:
        final String key = name.key;
        // Event 4 stores the server's value directly, and the change reports the previous value
        // with the marker read back as null.
        final Object oldValue = data.get(key);
        Object entry = data.putData(key, name.value);
        result.add(new SharedObjectChange(2, key, oldValue, entry));
        break;
      case 5:
        final String key4 = name.key;
        Object oldv = data.get(key4);
        // Event 5 moves the locally pending value for the key into the map, storing the marker
        // when nothing was pending.
        Object entry4 = data.commitPending(key4);
        result.add(new SharedObjectChange(2, key4, oldv, entry4));
        break;
      case 6:
        final String key6 = name.key;
        // Event 6 calls the responder on the descriptor's owner, with the value as arguments, and
        // adds no change entry. Without a responder it is dropped.
        if (responder != null) {
          responder.dispatch(descriptor.getOwner(), key6, null, (Object[]) name.value);
        }
        break;
      case 7:
        final String key7 = name.key;
        Object entryv7 = name.value;
        result.add(new SharedObjectChange(3, key7, entryv7, entryv7));
        break;
      case 8:
        result.add(new SharedObjectChange(1));
        break;
      case 9:
        final String key9 = name.key;
        final Object oldValue9 = data.removeData(key9);
        result.add(new SharedObjectChange(2, key9, oldValue9, null));
        break;
      case 11:
        result.add(new SharedObjectChange(0));
        break;
      default:
        continue;
      }
    }
    if (result != null) {
      listener.onSnapshot(result);
    }
    return result;
  }

  public void setResponder(EventDispatcher callbacks) {
    this.responder = callbacks;
  }
  public void clearData() {
    recordChange(new SharedObjectEvent(1));
  }
  
  public void close() {
    recordChange(new SharedObjectEvent(2));
    // Closing queues event 2 and flushes at once, so it goes out together with any edits still
    // pending.
    flushPending();
  }
  public void flushPending() {
    SharedObjectMessage update;
    synchronized (this) {
      update = pendingUpdate;
      pendingUpdate = null;
    }
    // The sink is called outside the lock, so recordChange is not blocked while the message is
    // delivered.
    if (update != null) {
      flushListener.onFlush(update);
    }
  }
}
