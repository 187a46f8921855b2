/*
 * onSync compares each change with a local copy of every slot: an unseen id is a join, a known id
 * is an update, and a null value for a known id is a departure. Field values are copied into
 * string maps before the connection sees them.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import com.selmelia.sessionroommodule.Connection;
import com.stream.client.core.net.SharedObjectChange;
import com.stream.client.core.net.SharedObjectDescriptor;
import com.stream.client.core.net.SharedObjectListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the users object into user in, update and out calls on the connection. Each user is one
 * slot, keyed by user name, holding the user's fields ("userName", "role", ...); a removed slot is
 * a user who left.
 */
public class UsersSharedObjectListener extends SharedObjectListener {
    private final Connection connection;
    /**
     * Holds the last known fields for each slot id.
     */
    private final HashMap<String, HashMap<String, String>> users = new HashMap<>();

    public UsersSharedObjectListener(Connection connection) {
        this.connection = connection;
    }

    @Override
    public void onSync(SharedObjectDescriptor source, List<SharedObjectChange> changeList) {
        for (SharedObjectChange change : changeList) {
            if (change.kind != 2) {
                continue;
            }
            if (change.value instanceof Map) {
                HashMap<String, String> user = new HashMap<>();
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) change.value).entrySet()) {
                    // String.valueOf turns null values into the text "null" rather than leaving
                    // them out.
                    user.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
                // put returns the previous slot, so one lookup tells a join from an update, and
                // the copy is stored before either callback runs.
                if (users.put(change.id, user) == null) {
                    connection.onUserIn(user);
                } else {
                    connection.onUpdateUser(user);
                }
            } else if (change.value == null && users.containsKey(change.id)) {
                connection.onUserOut(users.remove(change.id));
            }
        }
    }
}
