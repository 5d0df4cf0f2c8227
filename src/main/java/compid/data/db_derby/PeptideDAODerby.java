package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.PeptideDAO;
import compid.data.tuples.Peptide;
import compid.data.tuples.Tuple;

public class PeptideDAODerby extends BaseDAODerby implements PeptideDAO {
    
    private final DAOFactory daoFactory;
    
    public PeptideDAODerby(DAOFactory daoFactory) {
        this.daoFactory=daoFactory;
    }

    /**
     * A key >= 0 means already stored, and PK_ERRORINSERTING means skip. Both return without
     * touching the database. Otherwise the tuple receives the key from insertIfNotExists.
     */
    @Override
    public void add(Peptide pep) throws DAOException {
        // already inserted before so no need to insert into the DB
        if(pep.getPrimaryKey() > -1) {
            // TODO: should we check DATABASE to see if it is indeed there?
            System.out.println("DEBUG: addPeptide: pept has been added before, no addition");
            return;
        }
        // a primary key of -2 marks an entry that is not to be inserted
        else if(pep.getPrimaryKey() == Tuple.PK_ERRORINSERTING){
            return;
        }

        int pk = insertIfNotExists(pep);
        pep.setPrimaryKey(pk);
    }
}
