package rtmp;

/**
 * Used for reverse lookup of array elements.
 */
public interface ObjectIndex {
    /**
     * Inserts the object at a specified position.
     * @param i the index where the insertion should take place
     * @param obj the object to be added
     * @return the new index
     */
    int insert(int i, Object obj);

    /**
     * Obtains the index of specified object.
     * @param obj the object to look up
     * @return the index
     */
    int indexOf(Object obj);

    /**
     * Obtains the memorized element.
     * @param i the index
     */
    Object get(int i);

    /**
     * Remove all elements.
     */
    void clear();

    /**
     * Checks for presence in index.
     * @param o the object to match
     * @return the lookup result
     */
	int contains(Object o);
}
