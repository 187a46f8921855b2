/*
 * Immutable value that reaches SharedObjectListener.onSync inside a list. The one-argument
 * constructor leaves id, oldValue and value null, which fits kinds 0 and 1.
 */
package com.stream.client.core.net;

/**
 * One change of a shared object: kind 0 = the server accepted the use of the object, 1 = it was
 * cleared, 2 = slot id changed from oldValue to value (value null when the slot was removed),
 * 3 = a status message (id = code, value = level).
 */
public final class SharedObjectChange {
    public final int kind;
    public final String id;
    public final Object oldValue;
    public final Object value;

    public SharedObjectChange(int kind) {
        this(kind, null, null, null);
    }

    public SharedObjectChange(int kind, String id, Object oldValue, Object value) {
        this.kind = kind;
        this.id = id;
        this.oldValue = oldValue;
        this.value = value;
    }

}
