package compid.data;

import compid.data.tuples.DatasetInfo;

/**
 * DatasetInfo DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface DatasetInfoDAO {

    /**
     * Looks up one DatasetInfo by its integer primary key.
     */
    public DatasetInfo getByPK(int id) throws DAOException;

    public void add(DatasetInfo datasetInfo) throws DAOException;


}
