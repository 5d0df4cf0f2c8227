package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.ProtHitPeptHitJoinDAO;
import compid.data.tuples.ProtHitPeptHitJoin;
import compid.data.tuples.Tuple;

import java.util.HashMap;

public class ProtHitPeptHitJoinDAODerby extends BaseDAODerby implements ProtHitPeptHitJoinDAO {
    
    private final DAOFactory daoFactory;

    public ProtHitPeptHitJoinDAODerby(DAOFactory daoFactory) {
        this.daoFactory=daoFactory;
    }
    
    /**
     * Acts only while the join has no foreign-key map. An existing map is returned unchanged as
     * true. An unsaved protein hit or peptide hit gives false unless addIfNeeded is true, in which
     * case the protein hit is saved first, then the peptide hit.
     */
    @Override
    public boolean setForeignKeysFromRefs(ProtHitPeptHitJoin phphj,boolean addIfNeeded) throws DAOException {
        
        // filling up foreign keys
        if(phphj.getForeignKeys() == null){
            // means no foreignkey is set before
            if(phphj.getProteinHit().getPrimaryKey() < 0){
                if(!addIfNeeded){
                    return false;
                }
                
                // means not added to the database yet
                daoFactory.getProteinHitDAO().add(phphj.getProteinHit());
            }
            
            if(phphj.getPeptideHit().getPrimaryKey() < 0){
                if(!addIfNeeded){
                    return false;
                }
                // means not added to the database yet
                daoFactory.getPeptideHitDAO().add(phphj.getPeptideHit());
            }
            
            // collection of found foreign keys (ie refs of protein hit and peptide hit)
            HashMap<String, Object> fks
                    = new HashMap<String, Object>(2, 1.0f);
            // Each key is the referenced table label plus "_ID", mapped to that tuple's primary
            // key.
            fks.put(phphj.getProteinHit().getTableLabel()
                    + DAOFactoryDerby.getPkLabelPostfix(), phphj.getProteinHit().getPrimaryKey());
            
            fks.put(phphj.getPeptideHit().getTableLabel()
                    + DAOFactoryDerby.getPkLabelPostfix(), phphj.getPeptideHit().getPrimaryKey());
            
            phphj.setAllForeignKeys(fks);
            
        }
        return true;
        
    }
    
    @Override
    public void add(ProtHitPeptHitJoin phphj) throws DAOException {
        // Both referenced hits are stored before the join row so their keys are in its foreign-key
        // map.
        setForeignKeysFromRefs(phphj, true);
        if( phphj.getPrimaryKey() > -1) {
            // TODO: should we check DATABASE to see if it is indeed there?
            System.out.println("DEBUG: addPeptide: pept has been added before, no addition");
            return;
        }
        // a primary key of -2 marks an entry that is not to be inserted
        else if(phphj.getPrimaryKey() == Tuple.PK_ERRORINSERTING){
            return;
        }
        
        int pk = insertIfNotExists(phphj);
        phphj.setPrimaryKey(pk);
        return;
    }
       
    
    
}
