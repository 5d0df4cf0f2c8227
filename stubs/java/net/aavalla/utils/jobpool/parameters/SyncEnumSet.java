/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * A synchronized set of enum constants, iterated in the enum's order. The iterator works on a copy.
 */
public class SyncEnumSet<E extends Enum<E>> extends AbstractSet<E> {

    private final Class<E> elementType;
    private final EnumSet<E> set;

    private SyncEnumSet(Class<E> elementType, EnumSet<E> set) {
        this.elementType = elementType;
        this.set = set;
    }

    @SafeVarargs
    @SuppressWarnings("varargs")
    public static <E extends Enum<E>> SyncEnumSet<E> of(E first, E... rest) {
        return new SyncEnumSet<E>(first.getDeclaringClass(), EnumSet.of(first, rest));
    }

    /** The enum class of the elements. */
    public Class<E> getElementType() {
        return elementType;
    }

    @Override
    public synchronized int size() {
        return set.size();
    }

    @Override
    public synchronized boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public synchronized boolean add(E e) {
        return set.add(e);
    }

    @Override
    public synchronized boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public synchronized void clear() {
        set.clear();
    }

    @Override
    public synchronized Iterator<E> iterator() {
        return Collections.unmodifiableSet(set.clone()).iterator();
    }

    /** An independent copy. */
    @Override
    public synchronized SyncEnumSet<E> clone() {
        return new SyncEnumSet<E>(elementType, set.clone());
    }
}
