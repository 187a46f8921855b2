/*
 * Abstract class so that a subclass overrides only the callback it needs; each change given to
 * onSync is read by its kind field.
 */
package com.stream.client.core.net;

import java.util.List;
import java.util.Map;

/**
 * Hears a shared object's changes and status; both do nothing until overridden.
 */
public abstract class SharedObjectListener {

    public void onSync(SharedObjectDescriptor sharedObject, List<SharedObjectChange> changes) {
    }

    public void onNetStatus(SharedObjectDescriptor sharedObject, Map<String, Object> info) {
    }
}
