/*
 * Reads and stores protein database description rows in the PROTDBINFO table. The structure is the
 * same as for dataset info: a key-only placeholder drives a one-row select, and add inserts only
 * unsaved objects and writes the new key back.
 */
package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.ProtDbInfoDAO;
import compid.data.tuples.ProtDbInfo;
import compid.data.tuples.Tuple;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class ProtDbInfoDAODerby extends BaseDAODerby implements ProtDbInfoDAO {
     private final DAOFactory daoFactory;
     /**
      * The key is not selected because getByPK sets it from its argument.
      */
     private static final String SQL_GETPROTDBINFOBYID = "SELECT ACCPREFIX, DBNAME, DBDESCR FROM PROTDBINFO WHERE PROTDBINFO_ID = ?";

     public ProtDbInfoDAODerby(DAOFactory daoFactory) {
        this.daoFactory=daoFactory;
    }

    @Override
    public void add(ProtDbInfo protDbInfo) throws DAOException {
        // These rows have no references, so an empty map stands for foreign keys already set.
        if(protDbInfo.getForeignKeys() == null){
            protDbInfo.setAllForeignKeys(new HashMap<String,Object>(0,1.0f));
        }

        // already inserted before so no need to insert into the DB
        if(protDbInfo.getPrimaryKey() > -1 ) {
            // TODO: should we check DATABASE to see if it is indeed there?
            return;
        }else if(protDbInfo.getPrimaryKey() == Tuple.PK_ERRORINSERTING){
            return;
        }

        // Reached for -1 and any other key that is neither stored nor marked PK_ERRORINSERTING.
        int pk = insertIfNotExists(protDbInfo);
        protDbInfo.setPrimaryKey(pk);
        return;
    }

    @Override
    public ProtDbInfo getByPK(int id) throws DAOException {
        // Only the key of this placeholder is used for the lookup.
        ProtDbInfo tmpProtDbInfo = new ProtDbInfo("","","");
        tmpProtDbInfo.setPrimaryKey(id);
        ProtDbInfo result=null;

        Connection conn = null;
        ResultSet rs  = null;

        try{
            conn = getNewConnection();
            ArrayList<ProtDbInfo> tmpColl = new ArrayList<ProtDbInfo>(1);
            tmpColl.add(tmpProtDbInfo);
            rs = this.getIntersectByPK(conn, ProtDbInfoDAODerby.SQL_GETPROTDBINFOBYID,tmpColl,1);
            // Null is returned when no row has the requested key.
            if (rs.next()){
                String accPrefix=rs.getString("ACCPREFIX");
                String dbName=rs.getString("DBNAME");
                String dbDescr=rs.getString("DBDESCR");
                result=new ProtDbInfo(accPrefix, dbName, dbDescr);
                result.setPrimaryKey(id);
            }
        }
        catch (DAOException ex){
            throw ex;
        }
        catch (SQLException ex){
            throw new DAOException(ex);
        }
        finally{
            close( rs );
            close( conn );
        }

        return result;
    }




}
