/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A hash set that hands back the instance it stores for an equal object ({@link #getKey}), to
 * share one instance among equal ones.
 */
public class RetrievalHashSet<E> extends AbstractSet<E> {

    private final HashMap<E, E> map;

    public RetrievalHashSet() {
        map = new HashMap<E, E>();
    }

    public RetrievalHashSet(int initialCapacity) {
        map = new HashMap<E, E>(initialCapacity);
    }

    public RetrievalHashSet(int initialCapacity, float loadFactor) {
        map = new HashMap<E, E>(initialCapacity, loadFactor);
    }

    /** A set holding the same instances as c. */
    public RetrievalHashSet(Collection<? extends E> c) {
        map = new HashMap<E, E>(Math.max(16, c.size() * 4 / 3 + 1));
        addAll(c);
    }

    /** The stored element equal to key, or null. */
    public E getKey(Object key) {
        return map.get(key);
    }

    /** Adds e unless an equal element is stored already (that one is kept). */
    @Override
    public boolean add(E e) {
        if (map.containsKey(e)) {
            return false;
        }
        map.put(e, e);
        return true;
    }

    @Override
    public boolean remove(Object o) {
        if (!map.containsKey(o)) {
            return false;
        }
        map.remove(o);
        return true;
    }

    @Override
    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
    }
}
