package compid.data;

import compid.data.tuples.Query;

/**
 * Query DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface QueryDAO {

    /**
     * Stores one Query. Failures arrive as the unchecked DAOException.
     */
    public void add(Query query) throws DAOException;

    public boolean setForeignKeysFromRefs(Query query, boolean addObjectsIfNew) throws DAOException;

}
