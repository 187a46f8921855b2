/*
 * Receives a batch of queued shared-object changes when SharedObjectImpl flushes them.
 */
package rtmp;

public interface SharedObjectSink {
  void onFlush(SharedObjectMessage obj);
}
