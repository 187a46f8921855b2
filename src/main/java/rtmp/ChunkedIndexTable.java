/*
 * Stores objects at integer indexes in fixed-size arrays that are appended on demand, so index i
 * lives in chunk i / chunkSize at slot i % chunkSize. insert places a value at a given index and
 * contains places it at the next counter value. indexOf scans the slots by identity, get reads one
 * slot back, and clear empties the chunks and resets the counter.
 */
package rtmp;

import java.util.ArrayList;
import java.util.List;

public final class ChunkedIndexTable implements ObjectIndex
{
    private List<Object[]> chunks = null;
    /**
     * Next index handed out by contains; clear resets it to zero.
     */
    private int nextIndex = 0;
    private final int chunkSize;

    public ChunkedIndexTable() {
        this(16);
    }

    public ChunkedIndexTable(int chunkSize) {
        this.chunkSize = chunkSize;
        this.chunks = new ArrayList<Object[]>(8);
    }

    @Override
    public int insert(int index, Object value)
    {
        if(index >= 0)
        {
            // For example, with a chunk size of 16, index 37 gives chunk 2, slot 5, and the loop
            // below adds chunks until three exist.
            final int startPage = index / chunkSize;

            // Add enough chunks to the end of the array to accomodate for the
            // requested index
            while(startPage >= this.chunks.size())
            {
                this.chunks.add(new Object[chunkSize]);
            }

            this.chunks.get(startPage)[index % this.chunkSize] = value;
        }

        return index;
    }

    @Override
    public int indexOf(Object find)
    {
        final int spaces = this.chunks.size();

        for (int chunkIndex = 0; chunkIndex < spaces; chunkIndex++)
        {
            final Object[] chunk = this.chunks.get(chunkIndex);

            for (int i = 0, length = chunk.length; i < length; i++)
            {
                // Stop at first undefined index.
                if(chunk[i] == null)
                {
                    return -1;
                }
                else if(chunk[i] == find)
                {
                    // Found the object.
                    return chunkIndex * this.chunkSize + i;
                }
            }
        }
        // End of array.
        return -1;
    }

    @Override
    public Object get(int index)
    {
        Object out = null;
        final int pageIndex = index / this.chunkSize;

        if(pageIndex >= 0 && pageIndex < this.chunks.size())
        {
            final Object[] page = this.chunks.get(pageIndex);

            out =
                page == null
                ? null
                : page[index % this.chunkSize];
        }

        return out;
    }

    @Override
    public void clear() {
        this.nextIndex = 0;
        this.chunks.clear();
    }

    @Override
    public int contains(Object find) {
        return insert(this.nextIndex++, find);
    }
}
