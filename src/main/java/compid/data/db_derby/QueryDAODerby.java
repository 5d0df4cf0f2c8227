package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.QueryDAO;
import compid.data.tuples.Query;
import compid.data.tuples.Tuple;

import java.util.HashMap;

/**
 * Stores queries, each tied to one dataset through the DATASETINFO foreign key.
 */
public class QueryDAODerby extends BaseDAODerby
            implements QueryDAO {

    private final DAOFactory daoFactory;
    
    public QueryDAODerby(DAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    /**
     * Returns false only when the dataset has no primary key and addIfNeeded is false. A foreign
     * key map that is already set is reused unchanged.
     */
    @Override
    public boolean setForeignKeysFromRefs(Query query, boolean addIfNeeded)
                throws DAOException {

        // If foreignkeys has been set, no need to set them again
        if (query.getForeignKeys() == null) {

            // Check dataset primary key, reference can be found in DataSetInfo class
            if (query.getDataSetInfo().getPrimaryKey() < 0) {
                if (addIfNeeded) {
                    // ..but the dataset doesn't have a primary key,
                    // add it to the db to get a primary key
                    daoFactory.getDataSetInfoDAO().add(query.getDataSetInfo());
                }
                else {
                    return false;
                }
            }

            // DATASETINFO_ID primary key should at this point have a valid primary key
            HashMap<String, Object> fks = new HashMap<>(1, 1.0F);
            // The key is the dataset table label plus the primary key postfix. The map was sized 1
            // with load factor 1.0 to hold just this entry.
            fks.put(query.getDataSetInfo().getTableLabel() + DAOFactoryDerby.getPkLabelPostfix(),
                    query.getDataSetInfo().getPrimaryKey());

            // Set all foreign keys
            query.setAllForeignKeys(fks);
        }

        return true;
    }

    @Override
    public void add(Query query)                throws DAOException {

        // setForeignKeysFromRefs will cause the DATASETINFO table to receive
        // a primary key which we need to add the query
        setForeignKeysFromRefs(query, true);

        // With addIfNeeded true the call above always returns true. A key of 0 or above means the
        // query is already stored, and PK_ERRORINSERTING means it is never retried.
        if (query.getPrimaryKey() > -1) {
            System.out.println("DEBUG: addQuery: Query has been added before, no addition");
            return;
        }
        else if (query.getPrimaryKey() == Tuple.PK_ERRORINSERTING) {
            // query will never be added
            return;
        }

        int pk = insertIfNotExists(query);
        query.setPrimaryKey(pk);
    }
}
