/*
 * Reads and stores dataset description rows in the DATASETINFO table through the BaseDAODerby
 * helpers. getByPK binds a key-only placeholder into a one-row select and rebuilds the object from
 * the row's columns. add inserts an object only when its key shows it is not stored yet, then
 * writes the new key back onto it.
 */
package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.DatasetInfoDAO;
import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Tuple;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DatasetInfoDAODerby extends BaseDAODerby implements DatasetInfoDAO {
    
    private final DAOFactory daoFactory;
    /**
     * Selects every stored column except the key, which getByPK already knows and sets itself.
     */
    private static final String SQL_GETDATASETBYID = "SELECT DSNAME, DSDESCR, PEPDB, SOURCESTR, ALGORITHM, PARAMS, DATACOUNTS, ADDTIME FROM DATASETINFO WHERE DATASETINFO_ID = ?";
    
    
    public DatasetInfoDAODerby(DAOFactory daoFactory) {
        this.daoFactory=daoFactory;
    }
    
    @Override
    public DatasetInfo getByPK(int id) throws DAOException {
        // Only the placeholder's key matters here; the returned object is built afresh from the
        // row.
        DatasetInfo tmpDataSetInfo = new DatasetInfo("","","",""
                ,DatasetInfo.AlgType.UNKNOWN,"",new Date());
        tmpDataSetInfo.setPrimaryKey(id);
        DatasetInfo result=null;

        Connection conn = null;
        ResultSet rs  = null;

        try{
            conn = getNewConnection();
            ArrayList<DatasetInfo> tmpColl = new ArrayList<DatasetInfo>(1);
            tmpColl.add(tmpDataSetInfo);
            rs = this.getIntersectByPK(conn, DatasetInfoDAODerby.SQL_GETDATASETBYID,tmpColl,1);
            // No row for the key leaves result null, and that null is what the caller receives.
            if (rs.next()) {
                String dsname = rs.getString("DSNAME");
                String dsdescr = rs.getString("DSDESCR");
                String pepdb = rs.getString("PEPDB");
                String sourcestr = rs.getString("SOURCESTR");
                String algorithm = rs.getString("ALGORITHM");
                String params = rs.getString("PARAMS");
                // The ALGORITHM text is turned back into the enum. Data counts are not a
                // constructor argument, so they are set afterwards.
                DatasetInfo.AlgType algType = DatasetInfo.AlgType.getAlgTypeFromString(algorithm);
                String dataCounts = rs.getString("DATACOUNTS");
                java.util.Date date = rs.getDate("ADDTIME");
                result = new DatasetInfo(dsname, dsdescr, pepdb
                        , sourcestr, algType, params, date);
                result.setPrimaryKey(id);
                result.setDataCountsStr(dataCounts);
            }
        }catch (DAOException ex){
            // A DAOException from the helpers is rethrown unchanged so it is not wrapped twice;
            // SQL errors are wrapped.
            throw ex;
        }catch (SQLException ex){
            throw new DAOException(ex);
        }
        finally{
            close( rs );
            close( conn );
        }

        return result;
    }



    @Override
    public void add(DatasetInfo dsInfo) throws DAOException {
        // Dataset info carries no references, so an empty map marks its foreign keys as already
        // set.
        if(dsInfo.getForeignKeys() == null){
            dsInfo.setAllForeignKeys(new HashMap<String,Object>(0,1.0f));
        }
        
        // already inserted before so no need to insert into the DB
        if(dsInfo.getPrimaryKey() > -1) {
            // TODO: should we check DATABASE to see if it is indeed there?
            return;
        }
        // a primary key of -2 marks an entry that is not to be inserted
        else if(dsInfo.getPrimaryKey() == Tuple.PK_ERRORINSERTING){
            return;
        }

        // Any key that is neither above -1 nor PK_ERRORINSERTING, such as -1, reaches this insert.
        // The key it returns is written back, so a second add returns early.
        int pk = insertIfNotExists(dsInfo);
        dsInfo.setPrimaryKey(pk);
        return;
    }
    
}
