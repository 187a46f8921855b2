/*
 * Keys ClassObject values by class name and keeps both the index and the object for each name.
 * indexOf matches by name, so any object with the same class name finds the stored index.
 * Inserting a second object with an existing class name replaces the earlier index and object.
 * insert ignores values that are not ClassObject, yet contains still uses up a counter value for
 * them.
 */
package rtmp;

import com.stream.client.amf.ClassObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Indexes {@code ClassObject} instances by their class name; other values are
 * ignored.
 */
public final class NamedObjectIndex implements ObjectIndex
{
    // Lookups by class name
    private Map<String, Integer> keyToIndex = null;
    private Map<String, ClassObject> keyToObject = null;
    /**
     * Next index handed out by contains; clear resets it.
     */
    private int nextIndex = 0;

    public NamedObjectIndex() {
        this(16);
    }

    public NamedObjectIndex(int initialCapacity)
    {
        this.keyToIndex = new HashMap<String, Integer>(initialCapacity);
        this.keyToObject = new HashMap<String, ClassObject>(initialCapacity);
    }

    @Override
    public int insert(final int index, final Object value)
    {
        if
        (
            index >= 0
            && value instanceof ClassObject
        )
        {
            final ClassObject object = (ClassObject) value;
            this.keyToIndex.put(object.className, index);
            this.keyToObject.put(object.className, object);
        }

        return index;
    }

    @Override
    public int indexOf(final Object find)
    {
        final int out;
        if(find instanceof ClassObject)
        {
            final ClassObject findAmf = (ClassObject) find;
            final Integer index = this.keyToIndex.get(findAmf.className);

            out = index == null ? -1 : index;
        }
        else
        {
            out = -1;
        }
        return out;
    }

    @Override
    public Object get(final int index)
    {
        Object out = null;
        // Linear search over all names for the one mapped to this index; returns null when none
        // matches.
        for (Map.Entry<String, Integer> mapping : this.keyToIndex.entrySet())
        {
            if(index == mapping.getValue())
            {
                return this.keyToObject.get(mapping.getKey());
            }
        }
        return out;
    }

    @Override
    public void clear()
    {
        this.nextIndex = 0;
        this.keyToIndex.clear();
        this.keyToObject.clear();
    }

    @Override
    public int contains(Object find) {
        return insert(this.nextIndex++, find);
    }
}
