/*
 * Map view over a shared object's data that turns writes into queued events instead of immediate
 * changes. put keeps the value in a pending table and records event 3 on the owner. The value
 * reaches the backing map only when commitPending moves it, which happens when the server's event
 * 5 arrives. Reads go straight to the backing map, and get maps the null marker back to null.
 */
package rtmp;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class SharedObjectMap<K, V> extends AbstractMap {
  final SharedObjectImpl owner;
  private final Map<String, Object> backing;
  private final Map<String, Object> pending;

  @SuppressWarnings("unchecked")
  public SharedObjectMap(SharedObjectImpl owner, Map backing) {
    this.owner = owner;
    this.backing = backing;
    pending = new HashMap<>(16);
  }

  private Object takePending(String name) {
    synchronized (pending) {
      return pending.remove(name);
    }
  }

  private void putPending(String name, Object entry) {
    synchronized (pending) {
      pending.put(name, entry);
    }
  }

  public Object commitPending(String action) {
    Object data = takePending(action);
    backing.put(action, data == null ? SharedObjectImpl.NULL_MARKER : data);
    return data;
  }

  /**
   * Returns the committed value, not the one just queued, and leaves the backing map unchanged.
   */
  public Object setValue(String key, Object value) {
    Object oldValue = backing.get(key);
    putPending(key, value);
    owner.recordChange(new SharedObjectEvent(3, key, value));
    return oldValue;
  }

  public Object removeData(String key) {
    return backing.remove(key);
  }

  public Object putData(String key, Object value) {
    backing.put(key, value == null ? SharedObjectImpl.NULL_MARKER : value);
    return value;
  }

  @Override
  public void clear() {
    // Each remove only queues a removal event, so the backing map keeps every entry until the
    // server answers.
    for (String key : backing.keySet()) {
      remove(key);
    }
  }

  @Override
  public boolean containsKey(Object key) {
    return backing.containsKey(key);
  }

  @Override
  public boolean containsValue(Object value) {
    // A null value is searched for as the marker, matching how nulls are stored.
    return backing.containsValue(value == null ? SharedObjectImpl.NULL_MARKER : value);
  }

  @Override
  public Set<Map.Entry<String, Object>> entrySet() {
    return backing.entrySet();
  }

  @Override
  public Object get(Object key) {
    Object result = backing.get(key);
    return result == SharedObjectImpl.NULL_MARKER ? null : result;
  }

  @Override
  public Set<String> keySet() {
    return backing.keySet();
  }

  @Override
  public Object put(Object key, Object value) {
    return setValue((String) key, value);
  }

  @Override
  public Object remove(Object key) {
    Object result = null;
    final Object oldValue = backing.get(key);
    // A key with no committed entry queues nothing and returns null.
    if (oldValue != null) {
      owner.recordChange(new SharedObjectEvent(10, key.toString(), null));
      result = oldValue;
    }
    return result;
  }

  @Override
  public int size() {
    return backing.size();
  }

  @Override
  public Collection<Object> values() {
    return backing.values();
  }
}
