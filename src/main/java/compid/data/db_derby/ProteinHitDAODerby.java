package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.ProteinHitDAO;
import compid.data.tuples.ProteinHit;
import compid.data.tuples.Tuple;

import java.util.HashMap;

/**
 * Stores protein hits, each linking one protein row to one dataset row through two foreign keys.
 */
public class ProteinHitDAODerby extends BaseDAODerby
            implements ProteinHitDAO {

    private final DAOFactory daoFactory;

    public ProteinHitDAODerby(DAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    /**
     * Returns false only when the protein or dataset has no primary key and addIfNeeded is false.
     * A foreign key map that is already set is kept as it is, even if the referenced objects
     * changed since.
     */
    @Override
    public boolean setForeignKeysFromRefs(ProteinHit prothit, boolean addIfNeeded)
                throws DAOException {

        // If foreignkeys has been set, no need to set them again
        if (prothit.getForeignKeys() == null) {

            // Check protein primary key
            if (prothit.getProtein().getPrimaryKey() < 0) {
                if (addIfNeeded) {
                    // ..but the protein doesn't have a primary key,
                    // add it to the db to get a primary key
                    daoFactory.getProteinDAO().add(prothit.getProtein());
                }
                else {
                    return false;
                }
            }

            // Check dataset primary key
            if (prothit.getDataset().getPrimaryKey() < 0) {
                if (addIfNeeded) {
                    // ..but the dataset doesn't have a primary key,
                    // add it to the db to get a primary key
                    daoFactory.getDataSetInfoDAO().add(prothit.getDataset());
                }
                else {
                    return false;
                }
            }

            // Both PROTEIN_ID and DATASETINFO_ID primary keys should
            // at this point have a valid primary key
            HashMap<String, Object> fks = new HashMap<>(2, 1.0F);
            // Each key is the referenced table label plus the primary key postfix. The map was
            // sized 2 with load factor 1.0, so these two entries fit without a resize.
            fks.put(prothit.getProtein().getTableLabel() + DAOFactoryDerby.getPkLabelPostfix(),
                    prothit.getProtein().getPrimaryKey());
            fks.put(prothit.getDataset().getTableLabel() + DAOFactoryDerby.getPkLabelPostfix(),
                    prothit.getDataset().getPrimaryKey());

            // Set all foreign keys
            prothit.setAllForeignKeys(fks);
        }

        return true;
    }

    /**
     * With addIfNeeded true, setForeignKeysFromRefs always returns true, so its result is not
     * checked here.
     */
    @Override
    public void add(ProteinHit prothit) throws DAOException {

        // setForeignKeysFromRefs will cause the protein and
        // dataset tables to receive a primary key which we need to
        // add the protein to a dataset in the proteinhit table
        setForeignKeysFromRefs(prothit, true);

        // A key of 0 or above means this hit was stored before. PK_ERRORINSERTING marks an earlier
        // failed insert, which is never retried.
        if (prothit.getPrimaryKey() > -1) {
            System.out.println("DEBUG: addProteinHit: proteinhit has been added before, no addition");
            return;
        }
        else if (prothit.getPrimaryKey() == Tuple.PK_ERRORINSERTING) {
            // proteinhit will never be added
            return;
        }

        int pk = insertIfNotExists(prothit);
        prothit.setPrimaryKey(pk);
    }
}
