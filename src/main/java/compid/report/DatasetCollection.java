/*
 * A named collection of dataset info tuples whose string form is its name.
 */
package compid.report;

import compid.data.tuples.DatasetInfo;

public class DatasetCollection extends TupleCollection<DatasetInfo>
{

    public DatasetCollection(String name)
    {
        super(name);
    }

    
    @Override
    public String toString()
    {
        return getName();
    }
    
}
