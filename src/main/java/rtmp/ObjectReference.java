package rtmp;

/**
 * A reference (an index number) into a reference table; the referenced object
 * is only looked up when {@link #resolve()} is called.
 */
public final class ObjectReference
{
    /**
     * Builds a reference with no table, so resolve() returns an empty string instead of looking
     * anything up.
     */
    public ObjectReference(int first)
    {
        this(first, null);
    }

    public ObjectReference(int first, ReferenceTable ref)
    {
        this.offset = 0;
        this.index  = first;
        this.resolver = ref;
    }
    
    public Object resolve()
    {
        // The offset is always 0 here, so lookups use only the index.
        return this.resolver == null ? "" : resolver.get(offset, index);
    }

    private final ReferenceTable resolver;
    public final int index, offset;

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "Reference [" + this.index + "]";
    }
}
