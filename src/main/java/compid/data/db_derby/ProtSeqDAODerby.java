package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.ProtSeqDAO;
import compid.data.tuples.ProtSeq;
import compid.data.tuples.Tuple;

import java.util.HashMap;

public class ProtSeqDAODerby extends BaseDAODerby implements ProtSeqDAO {
    
    private final DAOFactory daoFactory;
    
    public ProtSeqDAODerby(DAOFactory daoFactory) {
        this.daoFactory=daoFactory;
    }

    /**
     * A missing foreign-key map becomes an empty one. A key >= 0 or PK_ERRORINSERTING returns with
     * no insert. Otherwise the tuple takes the key from insertIfNotExists.
     */
    @Override
    public void add(ProtSeq protSeq) throws DAOException {
                if(protSeq.getForeignKeys() == null){
            protSeq.setAllForeignKeys(new HashMap<String,Object>(0,1.0f));
        }

        // already inserted before so no need to insert into the DB
        if( protSeq.getPrimaryKey() > -1) {
            // TODO: should we check DATABASE to see if it is indeed there?
            System.out.println("DEBUG: addProtSeq: protein sequence has been added before, no addition");
            return;
        }
        // a primary key of -2 marks an entry that is not to be inserted
        else if(protSeq.getPrimaryKey() == Tuple.PK_ERRORINSERTING){
            return;
        }
        
        int pk = insertIfNotExists(protSeq);
        protSeq.setPrimaryKey(pk);
        return;
    }
    
}
