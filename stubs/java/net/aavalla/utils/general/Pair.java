/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

/**
 * An ordered pair of two values of one type; equal when both halves are equal in order.
 */
public class Pair<T> {

    public final T o1;
    public final T o2;

    public Pair(T o1, T o2) {
        this.o1 = o1;
        this.o2 = o2;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?> p = (Pair<?>) o;
        return (o1 == null ? p.o1 == null : o1.equals(p.o1))
                && (o2 == null ? p.o2 == null : o2.equals(p.o2));
    }

    @Override
    public int hashCode() {
        return 31 * (o1 == null ? 0 : o1.hashCode()) + (o2 == null ? 0 : o2.hashCode());
    }
}
