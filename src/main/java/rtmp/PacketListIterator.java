/*
 * Forward-only iterator over a PacketList that reads the list's items and count fields live.
 * Chunks appended during iteration are therefore still visited. remove is not supported.
 */
package rtmp;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class PacketListIterator implements Iterator
{
    final PacketList list;

    public PacketListIterator(PacketList parent)
    {
        this.list = parent;
        this.index = 0;
    }

    public Chunk nextPacket()
    {
        // Past the end it throws NoSuchElementException, as the Iterator contract requires.
        if (this.index >= this.list.count)
        {
            throw new NoSuchElementException();
        }

        return this.list.items[this.index++];
    }

    /**
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        return this.index < this.list.count;
    }

    /**
     * @see java.util.Iterator#next()
     */
    @Override
    public Object next()
    {
        return nextPacket();
    }

    private int index;

    /**
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove()
    {
        throw new UnsupportedOperationException();
    }
}
