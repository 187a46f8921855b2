/*
 * Stand-in for the RTMP media server: a remote shared object of RtmpStandInServer. Clients that
 * use it get its slots, and then every change and every message sent on it.
 */
package com.selmelia.standin.rtmp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import rtmp.SharedObjectEvent;

public final class StandInSharedObject {
    private final String name;
    private final Map<String, Object> slots = new LinkedHashMap<>();
    private final Set<StandInClient> users = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private boolean persistent;
    private int version;

    StandInSharedObject(String name) {
        this.name = name;
    }

    public synchronized Object get(String key) {
        return slots.get(key);
    }

    /** Sets a slot; its users get the change. */
    public synchronized void put(String key, Object value) {
        slots.put(key, value);
        version++;
        broadcast(new SharedObjectEvent(4, key, value));
    }

    /** Removes a slot; its users get the removal. */
    public synchronized void remove(String key) {
        slots.remove(key);
        version++;
        broadcast(new SharedObjectEvent(9, key, null));
    }

    /** Sends a message on the object: its users' clients get the method called. */
    public synchronized void send(String method, Object... args) {
        broadcast(new SharedObjectEvent(6, method, args));
    }

    /** Answers a use with use-success, clear and every slot. */
    synchronized void use(StandInClient client, boolean persistent) throws IOException {
        // The persistent flag is only echoed back in messages, and the last use decides it. Slots
        // never outlive this object, whereas a media server keeps persistent shared objects in
        // storage.
        this.persistent = persistent;
        users.add(client);
        List<SharedObjectEvent> events = new ArrayList<>();
        events.add(new SharedObjectEvent(11));
        events.add(new SharedObjectEvent(8));
        for (Map.Entry<String, Object> slot : slots.entrySet()) {
            events.add(new SharedObjectEvent(4, slot.getKey(), slot.getValue()));
        }
        client.sendSharedObject(name, version, persistent, events);
    }

    void release(StandInClient client) {
        users.remove(client);
    }

    private void broadcast(SharedObjectEvent event) {
        for (StandInClient client : users) {
            try {
                List<SharedObjectEvent> events = new ArrayList<>();
                events.add(event);
                client.sendSharedObject(name, version, persistent, events);
            } catch (IOException e) {
                users.remove(client);
            }
        }
    }
}
