/*
 * Holds one shared-object change as an event type, a key and a value.
 */
package rtmp;

import java.io.Serializable;
import java.util.Arrays;

public final class SharedObjectEvent implements Serializable
{
    public int eventType;

    public String key;

    public Object value;

    public SharedObjectEvent()
    {
    }

    public SharedObjectEvent(int type)
    {
        this.eventType = type;
        this.key = null;
        this.value = null;
    }

    public SharedObjectEvent(int type, String key, Object value)
    {
        this.eventType = type;
        this.key = key;
        this.value = value;
    }

    /**
     * Equality depends only on key: events with the same key but a different type or value are
     * equal. This is looser than MessageEquality.sameEvent.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean ret = false;
        if (obj != null)
        {
            if (obj == this) {
                ret = true;
            } else if ((obj instanceof SharedObjectEvent)) {
                SharedObjectEvent evt = (SharedObjectEvent)obj;

                // A null key is equal only to the same instance.
                ret = (this.key != null) && (this.key.equals(evt.key));
            }
        }
        return ret;
    }

    /**
     * Keyed on the same field as equals, with 0 for a null key.
     */
    @Override
    public int hashCode()
    {
        return this.key == null ? 0 : this.key.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("SharedObjectMessage.Event [").append(this.eventType).append(",").append(this.key).append(",");

        sb.append((this.value instanceof Object[]) ? Arrays.toString((Object[])this.value) : this.value).append("]");

        return sb.toString();
    }
}
