/*
 * Pairs a name with a list of tuples kept in the order they were added, with duplicates and nulls
 * stored as given.
 */
package compid.report;

import compid.data.tuples.Tuple;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A named collection of tuples, e.g. the datasets chosen for a report.
 */
public class TupleCollection<T extends Tuple>
{

    private final String name;
    private final ArrayList<T> collection = new ArrayList<T>();

    public TupleCollection(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public Collection<T> getCollection()
    {
        // This returns the live list, so changes made through it show up in size() and in later
        // reads.
        return collection;
    }

    public int size()
    {
        return collection.size();
    }

    public void add(T tuple)
    {
        collection.add(tuple);
    }

}
