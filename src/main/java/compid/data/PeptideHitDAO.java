package compid.data;

import compid.data.tuples.PeptideHit;

/**
 * PeptideHit DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface PeptideHitDAO {

    /**
     * Stores one PeptideHit. Failures arrive as the unchecked DAOException.
     */
    public void add(PeptideHit peptideHit) throws DAOException;

    public boolean setForeignKeysFromRefs(PeptideHit hit, boolean addObjectsIfNew) throws DAOException;

}
