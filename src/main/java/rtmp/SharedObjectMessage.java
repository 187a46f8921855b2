/*
 * Holds a named shared object's version, persistence flag and event list. Equality is delegated to
 * MessageEquality.sameSharedObject.
 */
package rtmp;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class SharedObjectMessage implements Serializable
{
    public String name;

    public int version;

    public boolean persistent;

    public List<SharedObjectEvent> events;

    public SharedObjectMessage()
    {
    }

    public SharedObjectMessage(String name, int version, boolean persistent)
    {
        // Starts with an empty, mutable LinkedList, so events can be added later.
        this(name, version, persistent, new LinkedList());
    }

    public SharedObjectMessage(String name, int version, boolean persistent, List<SharedObjectEvent> events)
    {
        this.name = name;
        this.version = version;
        this.persistent = persistent;
        // The list is stored as given, not copied, so changes made by the caller are visible here.
        this.events = events;
    }

    /**
     * Two messages with names that differ only in case are equal here.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean ret = false;
        if (obj != null)
        {
            if (obj == this) {
                ret = true;
            } else if ((obj instanceof SharedObjectMessage)) {
                ret = MessageEquality.sameSharedObject(this, (SharedObjectMessage)obj);
            }
        }
        return ret;
    }

    @Override
    public int hashCode()
    {
        return this.name == null ? 0 : this.name.hashCode();
    }

    @Override
    public String toString()
    {
        return "SharedObjectMessage [" + this.name + "," + this.version + "," + this.persistent + "," + Arrays.toString(this.events.toArray()) + "]";
    }
}
