package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.ProteinDAO;
import compid.data.tuples.Protein;
import compid.data.tuples.Tuple;

import java.util.HashMap;

public class ProteinDAODerby extends BaseDAODerby implements ProteinDAO {
    
    private final DAOFactory daoFactory;
    
    public ProteinDAODerby(DAOFactory daoFactory) {
        this.daoFactory=daoFactory;
    }

    /**
     * Saves the database info and sequence first, then inserts the protein unless its key is >= 0
     * or PK_ERRORINSERTING.
     */
    @Override
    public void add(Protein prot) throws DAOException {
        setForeignKeysFromRefs(prot, true);
        // already inserted before so no need to insert into the DB
        if( prot.getPrimaryKey() > -1) {
            // TODO: should we check DATABASE to see if it is indeed there?
            System.out.println("DEBUG: addProtein: protein has been added before, no addition");
            return;
        }
        // a primary key of -2 marks an entry that is not to be inserted
        else if(prot.getPrimaryKey() == Tuple.PK_ERRORINSERTING){
            return;
        }
        
        // point the proteins with this accession to the stored sequence
        if( prot.getProtSeq() != null && prot.getProtSeq().getPrimaryKey() > 0
                && prot.getProtSeq().getLength() > 0 
                && prot.getAccession().length() > 0){
            
            daoFactory.getUpdateHandler().updateProteinsSeqId(prot.getAccession(), prot.getProtSeq().getPrimaryKey());
        }
        
        int pk = insertIfNotExists(prot);
        prot.setPrimaryKey(pk);
        return;
    }
     
    
    /**
     * When the database info or the sequence is null, nothing is set and true is returned, so the
     * foreign-key map stays null. An existing map is never rebuilt. An unsaved reference gives
     * false only when addIfNeeded is false.
     */
    @Override
    public boolean setForeignKeysFromRefs(Protein prot,boolean addIfNeeded) throws DAOException {
        // filling up foreign keys
        if(prot.getProtDbInfo() != null &&
                prot.getProtSeq() != null){
            if(prot.getForeignKeys() == null){
                // means no foreignkey is set before
                if(prot.getProtDbInfo().getPrimaryKey() < 0){
                    if(!addIfNeeded){
                        return false;
                    }
                    // means not added to the database yet
                    daoFactory.getProtDbInfoDAO().add(prot.getProtDbInfo());
                }

                if(prot.getProtSeq().getPrimaryKey() < 0){
                    if(!addIfNeeded){
                        return false;
                    }
                    // means not added to the database yet
                    daoFactory.getProtSeqDAO().add(prot.getProtSeq());
                }

                // collection of found foreign keys (ie refs of protein db info and protein sequence)
                HashMap<String, Object> fks
                        = new HashMap<String, Object>(2, 1.0f);
                fks.put(prot.getProtDbInfo().getTableLabel()
                        + DAOFactoryDerby.getPkLabelPostfix(), prot.getProtDbInfo().getPrimaryKey());

                fks.put(prot.getProtSeq().getTableLabel()
                        + DAOFactoryDerby.getPkLabelPostfix(), prot.getProtSeq().getPrimaryKey());

                prot.setAllForeignKeys(fks);

            }
            return true;
        } else{
            return true;
        }
    }
    
}
