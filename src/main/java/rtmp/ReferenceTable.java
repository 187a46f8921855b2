package rtmp;

public interface ReferenceTable
{
    /**
     * Stores an object at the given index of a table.
     *
     * @param table the table ID.
     * @param index the index.
     * @param obj the object.
     * @return the index.
     */
    public int store
    (
        final int table,
        final int index,
        final Object obj
    );

    /**
     * Returns the index of an object. If the index value is
     * {@code -1}, the object was not found.
     * @param table the table ID.
     * @param obj the object.
     * @return an integer value.
     */
    public int indexOf
    (
        final int table,
        final Object obj
    );

    /**
     * Retrieves an object from a table.
     *
     * @param table the table ID.
     * @param index the index.
     * @return the object, or {@code null} if it does not exist.
     */
    public Object get
    (
        final int table,
        final int index
    );

    /**
     * Deletes the objects of a table.
     * @param table the table ID.
     */
    public void clear
    (
        final int table
    );

    /**
     * Stores an object at the next free index of a table.
     *
     * @param table the table ID.
     * @param obj the object.
     * @return the index value.
     */
    public int add
    (
        final int table,
        final Object obj
    );
}
