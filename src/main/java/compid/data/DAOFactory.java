package compid.data;

import compid.data.db_derby.DAOFactoryDerby;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class using the Abstract factory pattern. This way, different classes for data access objects can be used (avoids having to
 * change code in a lot of places if you want to use another database).
 *
 */
public abstract class DAOFactory {

    public enum DBType  {DERBYEMBEDDED};
    private static final DBType defaultDbType  = DBType.DERBYEMBEDDED;

    /**
     * The one shared factory. null means not connected. All static access is synchronized on the
     * class.
     */
    private static DAOFactory instance = null;

    protected DAOFactory() {
        
    }

    /**
     * Throws NOTCONNECTED rather than returning null, so callers need no null check.
     */
    public static final synchronized DAOFactory getInstance() throws DAOException {

        if (instance == null) {
            throw new DAOException(DAOException.ExceptionType.NOTCONNECTED);
        }

        return instance;

    }

    /**
     * Connects to a database, and returns a DAOFactory instance so the database can be accessed
     * @param dbType a valid db type from the DBType enum
     * @param DbUrl
     * @param username
     * @param password
     * @param createIfNotExists whether the database should be created if it doesn't exist
     * @return true if the database had been created, false otherwise
     * @throws DAOException in any event
     */
    public static final synchronized boolean connectDB(DBType dbType, String DbUrl, String username, String password, boolean createIfNotExists) throws DAOException {
        boolean created = false;
        // The old connection is closed first. If connect below throws, instance stays null and
        // getInstance reports NOTCONNECTED.
        if (instance != null) {
            disconnectDB();
        }

        DAOFactory tempInst = getTemporaryInstance(dbType);
        created = tempInst.connect(DbUrl, username, password, createIfNotExists);

        // Published only after connect succeeded, so a half-connected factory is never visible.
        instance = tempInst;

        return created;
    }

    /**
     * Disconnects the current DAOFactory instance from its database
     */
    public static final synchronized void disconnectDB() {
        // disconnect is called only on a live connection, but instance is cleared in every case.
        if (isConnectedToDB()) {
            instance.disconnect();
        }
        instance = null;
    }

    public static final synchronized boolean isConnectedToDB() {

        if (instance == null) {
            return false;
        } else {
            return instance.isConnected();
        }
    }

    /**
     * Checks whether there exists a table in a database
     * @param dbType a valid db type from the DBType enum
     * @param dbUrl
     * @param username
     * @param password
     * @return true if there is at least one table in the database, false otherwise
     * @throws DAOException if the database exists but cannot be used
     */
    public static final synchronized boolean dbExists(DBType dbType, String dbUrl, String username, String password) throws DAOException {
        boolean exists = false;
        Connection conn = null;
        try {
            // A separate instance, so probing leaves the shared connection alone.
            // createIfNotExists is false so the probe never creates a database.
            DAOFactory inst = getTemporaryInstance(dbType);
            inst.connect(dbUrl, username, password, false);
            conn = inst.getConnection();
            DatabaseMetaData metaData = conn.getMetaData();
            ResultSet rs = metaData.getTables(null, null, null, new String[]{"TABLE"});
            // Any table row sets exists. An empty database returns false, the same as a missing
            // one.
            while (rs.next()) {
                exists = true;
                System.out.println("DEBUG: table "+rs.getString("TABLE_NAME")+" exists");
            }
        } catch (DAOException ex) {
            // only a database that is not found (SQL state XJ004) is missing
            if (!(ex.getCause() instanceof SQLException) || !"XJ004".equals(((SQLException) ex.getCause()).getSQLState())) {
                throw ex;
            } else {
                System.out.println(ex.getMessage());
                return false;
            }
        } catch (SQLException ex) {
            throw new DAOException(ex);
        } finally {
            // A failure on close is ignored so it cannot replace the result or the exception
            // already thrown.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
            }
        }
        return exists;
    }

    /**
     * Returns a new DAOFactory instance. Used by the factory to return a temporary instance. In this way two instances can be
     * used for one database simultaneously.
     * @param dbType a valid db type from the DBType enum
     * @return DAOFactory a new DAOFactory instance
     */
    private static final synchronized DAOFactory getTemporaryInstance(DBType dbType) {
        // Every DBType yields the Derby factory. The default branch is only reached if the enum
        // grows.
        switch (dbType) {
            case DERBYEMBEDDED:
                return new DAOFactoryDerby();
            default:
                return new DAOFactoryDerby();
        }
    }

    public abstract Connection getConnection() throws DAOException;

    public abstract PeptideDAO getPeptideDAO();

    public abstract PeptideHitDAO getPeptideHitDAO();

    public abstract ProteinDAO getProteinDAO();

    public abstract ProteinHitDAO getProteinHitDAO();

    public abstract DatasetInfoDAO getDataSetInfoDAO();

    public abstract QueryDAO getQueryDAO();

    public abstract ProtHitPeptHitJoinDAO getProtHitPeptHitJoinDAO();

    public abstract ProtDbInfoDAO getProtDbInfoDAO();

    public abstract ProtSeqDAO getProtSeqDAO();

    public abstract SettingDAO getSettingDAO();

    public abstract QueryHandler getQueryHandler();

    public abstract UpdateHandler getUpdateHandler();

    /**
     * Returns true only when the database was created by this call.
     */
    protected abstract boolean connect(String dbUrl, String username, String password, boolean createIfNotExists) throws DAOException;

    protected abstract boolean isConnected();

    public abstract String getDatabaseUrl();

    protected abstract void disconnect();


}
