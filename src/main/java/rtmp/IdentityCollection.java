/*
 * Keeps its members in a set backed by an IdentityHashMap, so two distinct but equal objects are
 * both kept, and contains or remove match only the same instance. Every operation goes straight to
 * that set.
 */
package rtmp;

import java.util.AbstractCollection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that tells its members apart by reference, not by equals.
 */
final class IdentityCollection extends AbstractCollection<Object> {
    private final Set<Object> members;

    IdentityCollection(int capacity) {
        // The capacity is a sizing hint; the set still grows beyond it.
        this.members = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>(capacity));
    }

    @Override
    public boolean add(Object o) {
        return members.add(o);
    }

    @Override
    public boolean contains(Object o) {
        return members.contains(o);
    }

    @Override
    public boolean remove(Object o) {
        return members.remove(o);
    }

    @Override
    public Iterator<Object> iterator() {
        return members.iterator();
    }

    @Override
    public int size() {
        return members.size();
    }
}
