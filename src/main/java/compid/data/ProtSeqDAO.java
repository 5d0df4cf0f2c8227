package compid.data;

import compid.data.tuples.ProtSeq;

/**
 * ProtSeq DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface ProtSeqDAO {

    /**
     * Stores one ProtSeq. Failures arrive as the unchecked DAOException.
     */
    public void add(ProtSeq protSeq) throws DAOException;

}
