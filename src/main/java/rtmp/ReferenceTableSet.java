/*
 * Routes each table ID from 0 to 7 to its own ObjectIndex and forwards every call to it; IDs
 * outside that range throw ArrayIndexOutOfBoundsException.
 */
package rtmp;

public final class ReferenceTableSet implements ReferenceTable
{
    /**
     * One instance shared by every set built without caching.
     */
    private static final ObjectIndex nullTable = new NullRegistry();
    private ObjectIndex[] tables = null;

    public ReferenceTableSet()
    {
        this(true);
    }

    /**
     * Tables 0 and 4 are always chunked tables; with doCache false the other six all share the
     * single static NullRegistry instead of their own index.
     */
    public ReferenceTableSet(final boolean doCache)
    {
        this.tables = new ObjectIndex[8];
        this.tables[0] = new ChunkedIndexTable();
        this.tables[1] =
            doCache
            ? new ChunkedIndexTable()
            : nullTable;
        this.tables[2] =
            doCache
            ? new ChunkedIndexTable()
            : nullTable;
        this.tables[3] =
            doCache
            ? new ChunkedIndexTable()
            : nullTable;
        this.tables[4] = new ChunkedIndexTable();
        this.tables[5] =
            doCache
            ? new ChunkedIndexTable()
            : nullTable;
        // Table 6 looks values up by equality and table 7 by class name, while the others use
        // chunked tables.
        this.tables[6] =
            doCache
            ? new ObjectIndexMap()
            : nullTable;
        this.tables[7] =
            doCache
            ? new NamedObjectIndex()
            : nullTable;
    }

    @Override
    public int store(int destTable, int index, Object obj) {
        return this.tables[destTable].insert(index, obj);
    }

    @Override
    public int indexOf(int table, Object obj) {
        return this.tables[table].indexOf(obj);
    }

    @Override
    public Object get(int destTable, int index) {
        return this.tables[destTable].get(index);
    }

    @Override
    public void clear(int table) {
        this.tables[table].clear();
    }

    @Override
    public int add(int table, Object obj) {
        return this.tables[table].contains(obj);
    }
}
