package compid.data;

import compid.data.tuples.ProtHitPeptHitJoin;

/**
 * ProtHitPeptHitJoin DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface ProtHitPeptHitJoinDAO {

    /**
     * Stores one join tuple between a protein hit and a peptide hit.
     */
    public void add(ProtHitPeptHitJoin protHitPeptHitJoin) throws DAOException;

    public boolean setForeignKeysFromRefs(ProtHitPeptHitJoin join, boolean addObjectsIfNew) throws DAOException;

}
