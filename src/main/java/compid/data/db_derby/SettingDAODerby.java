/*
 * Reads and writes named settings in the SETTINGS table. Each method opens its own connection and
 * finds the row's key with findPrimaryKey from the base class. It then runs a prepared statement
 * and closes the statement and connection in a finally block. get returns null when no key is
 * found; addOrUpdate either updates the found row or inserts a new one, and stores the resulting
 * key on the Setting.
 */
package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.SettingDAO;
import compid.data.tuples.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SettingDAODerby extends BaseDAODerby
            implements SettingDAO {

    /**
     * The parameter order is value, description, active, user-editable, flags, and the SETTINGS_ID
     * sixth.
     */
    private String SQL_UPDATESETTING =
            "UPDATE SETTINGS SET SETVALUE=?,"
            + "     SETDESCR=?,"
            + "     SETACTIVE=?,"
            + "     SETUSEREDITABLE=?,"
            + "     SETFLAGS=?"
            + " WHERE SETTINGS_ID = ?" ;

    private String SQL_GETSETTINGBYPK =
            "SELECT * FROM SETTINGS WHERE SETTINGS_ID = ?";

    private final DAOFactory daoFactory;

    public SettingDAODerby(DAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    @Override
    public Setting get(String settingName) throws DAOException {

        // Every call opens a fresh connection, and each return path closes it.
        Connection conn = getNewConnection();
        Setting setting = null;

        // find primary key
        int pk = findPrimaryKey(conn, new Setting(settingName, "", ""));
        // A negative key means no row matched the name; the connection is closed here because the
        // finally block below is never reached on this path.
        if (pk < 0) {
            // Setting could not be found
            close(conn);
            return null;
        }

        // Get the setting
        PreparedStatement getStmt =
                prepareStatement(conn, SQL_GETSETTINGBYPK);

        try {
            getStmt.setInt(1, pk);
            ResultSet rs = getStmt.executeQuery();
            // Only the first row is read; if none comes back, setting stays null even though a key
            // was found.
            if (rs.next()) {
                String name = rs.getString("SETNAME");
                String value = rs.getString("SETVALUE");
                String descr = rs.getString("SETDESCR");
                int active = rs.getInt("SETACTIVE");
                int userEd = rs.getInt("SETUSEREDITABLE");
                int flags = rs.getInt("SETFLAGS");
                setting = new Setting(name, value, descr, active, userEd, flags);
                setting.setPrimaryKey(pk);
            }
        } catch (Exception ex) {
            // Any failure while binding or reading is wrapped as a DAOException, and the finally
            // block still closes the statement and the connection.
            throw new DAOException(ex);
        } finally {
            close(getStmt);
            close(conn);
        }

        return setting;
    }

    @Override
    public void addOrUpdate(Setting setting) throws DAOException {

        Connection conn = getNewConnection();
        PreparedStatement updStmt = null;
        int pk = findPrimaryKey(conn, setting);

        try {
            // primary key found, update all values in Setting object
            // to parameter in database
            if (pk > 0) {
                // Only a key above zero takes the update branch; a key of 0 or less falls through
                // to insertIfNotExists.
                updStmt = prepareStatement(conn, SQL_UPDATESETTING);
                updStmt.setString(1, setting.getValue());
                updStmt.setString(2, setting.getDescription());
                updStmt.setInt(3, setting.getActive());
                updStmt.setInt(4, setting.getUserEditable());
                updStmt.setInt(5, setting.getFlags());
                updStmt.setInt(6, pk);
                // The row is matched by SETTINGS_ID, so the setting's name column is never
                // rewritten.
                updStmt.executeUpdate();
            }
            else {
                // no primary key, so insert information from setting object
                // into database, will automatically find pk
                pk = insertIfNotExists(setting);
            }
        } catch (Exception ex) {
            throw new DAOException(ex);
        } finally {
            close(updStmt);
            close(conn);
        }
        // Stores either the key found by findPrimaryKey or the key returned by insertIfNotExists
        // on the caller's object.
        setting.setPrimaryKey(pk);

    }
}
