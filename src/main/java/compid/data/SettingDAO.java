package compid.data;

import compid.data.tuples.Setting;

/**
 * Setting DAO interface. A DAO is an abstraction of the dao classes to the db
 *
 */
public interface SettingDAO {

    /**
     * Returns the stored tuple matching the given name, or null if none found
     * @param name
     * @return
     */
    public Setting get(String name) throws DAOException;

    /**
     * One call serves both a new name and an existing one; get returns null when the name is
     * absent.
     */
    public void addOrUpdate(Setting setting) throws DAOException;

}
