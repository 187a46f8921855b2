/*
 * Passed to SharedObjectListener callbacks to tell which object changed; it exposes only the name,
 * the persistence and the client object.
 */
package com.stream.client.core.net;

/**
 * A shared object as its listeners and the engine see it.
 */
public interface SharedObjectDescriptor {
    String getName();

    boolean isPersistent();

    /** The client object that the shared object's "send" messages are dispatched to. */
    Object getOwner();
}
