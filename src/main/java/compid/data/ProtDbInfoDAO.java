package compid.data;

import compid.data.tuples.ProtDbInfo;

/**
 * ProtDbInfo DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface ProtDbInfoDAO {

    public void add(ProtDbInfo protDbInfo) throws DAOException;

    /**
     * Looks up one ProtDbInfo by its integer primary key.
     */
    public ProtDbInfo getByPK(int id) throws DAOException;

}
