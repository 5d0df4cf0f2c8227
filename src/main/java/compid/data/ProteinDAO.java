package compid.data;

import compid.data.tuples.Protein;

/**
 * ProteinDAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface ProteinDAO {

    /**
     * Stores one Protein. Failures arrive as the unchecked DAOException.
     */
    public void add(Protein protein) throws DAOException;

    public boolean setForeignKeysFromRefs(Protein prot, boolean addObjectsIfNew) throws DAOException;

}
