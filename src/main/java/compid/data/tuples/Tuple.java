package compid.data.tuples;

import java.util.HashMap;

/**
 * The basic tuple object for the database. There will be one of these for
 * every table.This mimics how the tuple is in the real database, with id,
 * foreign keys and a "topic". We then implement different functions to make
 * sure that the tuple can be inserted etc.
 *
 */
public abstract class Tuple {
    public static final String PKLABELPOSTFIX = "_ID";
    public static final int PK_NOTSET = -1;
    public static final int PK_ERRORINSERTING = -2;

    /**
     * The key stays at PK_NOTSET until setPrimaryKey is called after an insert or lookup.
     */
    protected int primaryKey = PK_NOTSET;
    /**
     * This stays null until setAllForeignKeys or setTupleHasNoForeignKeys is called. The map is
     * stored by reference, not copied.
     */
    protected HashMap<String, Object> foreignKeys = null;

    /**
     * Get the primary key for this tuple. If PK_NOTSET, then no primary key.
     * @return
     */
    public int getPrimaryKey() {
        return this.primaryKey;
    }

    /**
     * Update primary key after insert/lookup
     * @param primaryKey
     */
    public void setPrimaryKey(final int primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Set all foreign keys in one big swoop.
     * @param foreignKeys
     */
    public void setAllForeignKeys(final HashMap<String, Object> foreignKeys) {
        this.foreignKeys = foreignKeys;
    }

    /**
     * Return all foreign keys in the tuple.
     * @return
     */
    public HashMap<String, Object> getForeignKeys() {
        return this.foreignKeys;
    }

    /**
     * Get the "column" label for primary key of this table.
     * @return
     */
    public String getPrimaryKeyLabel() {
        // For example, the table label "QUERY" gives "QUERY_ID".
        return getTableLabel() + PKLABELPOSTFIX;
    }

    protected void setTupleHasNoForeignKeys() {
        setAllForeignKeys(new HashMap<String, Object>(0,(float) 1));
    }

    /**
     * Returns the table label for the abstract classes.
     * @return
     */
    public abstract String getTableLabel();

    /**
     * This is the map of all columns for the database for the class.
     * Foreign keys are managed separately.
     * Primary keys are managed separately.
     * @return
     */
    public abstract HashMap<String, Object> getColsAndValues();

    /**
     * Get foreign keys and cols combined to make a "unique" identifier for 
     * the table. They should be copied from cols and only be used to identify
     * the table for existence test and retrieving id.
     * 
     * @return a mapping from label to value of columns used to know at the tuple
     * has already been inserted.
     */
    public HashMap<String, Object> getKeysAndValuesForExistenceCheck() {
        // The foreign keys are added into the map returned by getColsAndValues, so that method
        // must return a fresh map. A foreign key with the same label as a column overwrites it.
        // Foreign keys must be set first, because putAll with null throws NullPointerException.
        HashMap<String, Object> map = getColsAndValues();
        map.putAll(getForeignKeys());
        return map;
    }
}
