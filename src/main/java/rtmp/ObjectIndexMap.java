/*
 * Keeps two hash maps, object to index and index to object, which insert fills together; lookups
 * use equals and hashCode. contains stores the value at the next counter value, and clear empties
 * both maps and resets the counter.
 */
package rtmp;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps objects to indexes and back using two hash maps.
 */
public final class ObjectIndexMap implements ObjectIndex
{
    // Lookups in both directions
    private Map<Object, Integer> objectToIndex = null;
    private Map<Integer, Object> indexToObject = null;
    private int nextIndex = 0;

    public ObjectIndexMap() {
        this.objectToIndex = new HashMap<Object, Integer>(32);
        this.indexToObject = new HashMap<Integer, Object>(32);
    }

    @Override
    public int insert(final int index, final Object value)
    {
        if(index >= 0)
        {
            // Storing an equal value again points it at the new index, while the old index still
            // maps to it in indexToObject.
            this.objectToIndex.put(value, index);
            this.indexToObject.put(index, value);
        }

        return index;
    }

    @Override
    public int indexOf(final Object find) {
        final Integer out = this.objectToIndex.get(find);
        return out == null ? -1 : out;
    }

    @Override
    public Object get(int index) {
        return this.indexToObject.get(index);
    }

    @Override
    public void clear()
    {
        this.nextIndex = 0;
        this.objectToIndex.clear();
        this.indexToObject.clear();
    }

    @Override
    public int contains(Object find) {
        return insert(this.nextIndex++, find);
    }
}
