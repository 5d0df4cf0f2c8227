/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A value wrapper ordered by its value, that compares equal to no other instance: equal values
 * are ordered by creation, so tied values can be keys of one sorted map.
 */
public class UniqueComparable<T extends Comparable<? super T>> implements Comparable<UniqueComparable<T>> {

    private static final AtomicLong COUNTER = new AtomicLong();

    private final T value;
    private final long serial = COUNTER.getAndIncrement();

    public UniqueComparable(T value) {
        this.value = value;
    }

    @Override
    public int compareTo(UniqueComparable<T> other) {
        if (this == other) {
            return 0;
        }
        int c = value.compareTo(other.value);
        return c != 0 ? c : Long.compare(serial, other.serial);
    }
}
