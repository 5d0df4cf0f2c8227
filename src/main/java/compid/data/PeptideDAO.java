package compid.data;

import compid.data.tuples.Peptide;

/**
 * Peptide DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface PeptideDAO {

    /**
     * Stores one Peptide. DAOException is unchecked, so no catch is forced.
     */
    public void add(Peptide peptide) throws DAOException;
   

}
