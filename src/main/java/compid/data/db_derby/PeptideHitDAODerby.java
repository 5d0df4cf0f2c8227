package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.PeptideHitDAO;
import compid.data.tuples.PeptideHit;
import compid.data.tuples.Tuple;

import java.util.HashMap;

public class PeptideHitDAODerby extends BaseDAODerby implements PeptideHitDAO {

    private final DAOFactory daoFactory;

    public PeptideHitDAODerby(DAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    /**
     * Runs only while the hit has no foreign-key map. An existing map is kept as is and true is
     * returned. An unsaved peptide or query gives false when addIfNeeded is false. Otherwise the
     * peptide is saved first, then the query.
     */
    @Override
    public boolean setForeignKeysFromRefs(PeptideHit pephit,boolean addIfNeeded) throws DAOException {

        // filling up foreign keys
        if (pephit.getForeignKeys() == null) {
            // means no foreignkey is set before
            if (pephit.getPeptide().getPrimaryKey() < 0) {
                if(!addIfNeeded){
                    return false;
                }

                // means not added to the database yet
                daoFactory.getPeptideDAO().add(pephit.getPeptide());
            }

            if (pephit.getQuery().getPrimaryKey() < 0) {
                if(!addIfNeeded){
                    return false;
                }
                // means not added to the database yet
                daoFactory.getQueryDAO().add(pephit.getQuery());
            }

            // collection of found foreign keys (ie refs of peptide and query)
            HashMap<String, Object> fks
                    = new HashMap<String, Object>(2, 1.0f);
            // Keys are the referenced table label plus "_ID", and values are the referenced
            // primary keys.
            fks.put(pephit.getPeptide().getTableLabel()
                    + DAOFactoryDerby.getPkLabelPostfix(), pephit.getPeptide().getPrimaryKey());

            fks.put(pephit.getQuery().getTableLabel()
                    + DAOFactoryDerby.getPkLabelPostfix(), pephit.getQuery().getPrimaryKey());

            pephit.setAllForeignKeys(fks);

        }
        return true;
    }

    /**
     * Adds the given object to database and set its primary key to new entry's
     * primary key.
     *
     * @param pephit PeptideHit object to be added to database.
     */
    @Override
    public void add(PeptideHit pephit) throws DAOException {
        // References are saved first so their keys exist before the hit is inserted.
        setForeignKeysFromRefs(pephit,true);

        // already inserted before so no need to insert into the DB
        if (pephit.getPrimaryKey() > -1) {
            // TODO: should we check DATABASE to see if it is indeed there?
            System.out.println("DEBUG: addPeptide: pept has been added before, no addition");
            return;
        } // a primary key of -2 marks an entry that is not to be inserted
        else if (pephit.getPrimaryKey() == Tuple.PK_ERRORINSERTING) {
            return;
        }

        int pk = insertIfNotExists(pephit);
        pephit.setPrimaryKey(pk);
        return;
    }
}
