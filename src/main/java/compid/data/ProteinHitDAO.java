package compid.data;

import compid.data.tuples.ProteinHit;

/**
 * ProteinHit DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface ProteinHitDAO {

    /**
     * Stores one ProteinHit. Failures arrive as the unchecked DAOException.
     */
    public void add(ProteinHit proteinHit) throws DAOException;

    public boolean setForeignKeysFromRefs(ProteinHit hit, boolean addObjectsIfNew) throws DAOException;

}
