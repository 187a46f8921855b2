/*
 * Growable, array-backed list of chunks. addItem appends and doubles the backing array when it is
 * full. clear only resets the count, leaving old references in the array. PacketListIterator reads
 * the package-visible items and count fields directly.
 */
package rtmp;

import java.util.AbstractList;
import java.util.Iterator;

/**
 * List of RTMP packets (<i>Chunk</i>).
 */
public final class PacketList extends AbstractList
{
    public PacketList()
    {
        this(16);
    }

    /**
     * init must be positive. With 0, doubling yields another zero-length array, so the first
     * addItem throws.
     */
    public PacketList(int init)
    {
        this.items = new Chunk[init];
        this.count = 0;
    }

    public Chunk getItem(int index)
    {
        return this.items[index];
    }

    public boolean addItem(Chunk o)
    {
        // Example: with the default 16 slots, the 17th add finds count 16, copies into 32 slots
        // and stores at index 16.
        if (this.count >= this.items.length)
        {
            Chunk[] data = new Chunk[this.items.length * 2];
            System.arraycopy(this.items, 0, data, 0, this.items.length);
            this.items = data;
        }

        this.items[this.count++] = o;
        return true;
    }

    /**
     * @see java.util.AbstractList#add(java.lang.Object)
     */
    @Override
    public boolean add(Object o)
    {
        // A non-Chunk argument throws ClassCastException.
        return addItem((Chunk) o);
    }

    /**
     * @see java.util.AbstractList#clear()
     */
    @Override
    public void clear()
    {
        this.count = 0;
    }

    Chunk[] items;
    int count;

    /**
     * @see java.util.AbstractList#get(int)
     */
    @Override
    public Object get(int index)
    {
        return getItem(index);
    }

    /**
     * @see java.util.AbstractList#iterator()
     */
    @Override
    public Iterator<Chunk> iterator()
    {
        return new PacketListIterator(this);
    }

    /**
     * @see java.util.AbstractList#size()
     */
    @Override
    public int size()
    {
        return this.count;
    }
}
