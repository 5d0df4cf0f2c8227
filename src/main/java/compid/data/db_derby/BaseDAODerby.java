package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.tuples.Tuple;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.aavalla.utils.general.StrUtils;

/** Class with static methods with some SQL. Not to be used directly by
 * client software, only from DAO classes which implement interfaces like
 * PeptideDAO. Contains basic SQL statement generation and execution,
 * and queries and updates which are used by more than one DAO implementation.
 */
public class BaseDAODerby {

    /* Static fields */

    public static final String SCHEMANAME = "COMPID";

    /**
     * Padded with spaces so joined query copies stay separate tokens.
     */
    public static final String INTERSECT = " INTERSECT ";
    public static final String UNION = " UNION ";

    /**
     * Wraps a combined query so COUNT(*) runs over its rows; the alias names the derived table.
     */
    public static final String COUNTPREFIX = "SELECT COUNT(*) AS CPRE FROM (";
    public static final String COUNTPOSTFIX = ") AS CPOST";

    /**
     * Seconds; passed to Connection.isValid before each prepare and insert.
     */
    public static final int DATABASETIMEOUTSECS = 90;

    /* End static fields
     * -----------------------------------------------------------------------*/

    private static final String SQL_SETSCHEMA =
            "SET SCHEMA "+SCHEMANAME;

    /* Static methods */

    /** Get a new connection to the database.
     *
     * The connection's schema is set to the compid default of COMPID.
     *
     * @return a new connection with the correct schema set.
     * @throws DAOException if database or connection problems happen.
     */
    protected static Connection getNewConnection()
            throws DAOException {
        // Callers use unqualified table names, so the schema must be set before the connection is
        // handed out.
        Connection conn = DAOFactory.getInstance().getConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(SQL_SETSCHEMA);
            stmt.execute();
        } catch (SQLException ex) {
            // On failure the connection is closed here, since the caller never receives it.
            close(conn);
            throw new DAOException(ex);
        } finally {
            close(stmt);
        }
        return conn;
    }

    protected static <T extends Tuple> int insertMultipleFastNoFKChecks(
            Connection conn, Collection<T> tuples) throws DAOException {
        return insertMultipleFastNoFKChecks(conn, tuples, false);
    }

    /** Inserts all Tuples that don't stil have a primary key into the database.
     * Doesn't check foreign keys. Uses a single PreparedStatement
     * for all insertions.
     * NOTE: single connection is expected to be used.
     *
     * @param tuples Collection of Tuples to be added.
     * @return number of newly inserted rows
     */
    protected static <T extends Tuple> int insertMultipleFastNoFKChecks(
            Connection conn, Collection<T> tuples, boolean allowDuplicates)
            throws DAOException {

        if (tuples == null || tuples.size() < 1) {
            return 0;
        }

        PreparedStatement findKeyStmt = null;
        PreparedStatement insertStmt = null;
        Object[][] keysAndValues;
        int newInsertions = 0;

        try {

            // The find and insert statements are built from the first tuple only, so every tuple
            // in the collection must give the same columns in the same map iteration order, or
            // later values bind to the wrong columns.
            Tuple proto = tuples.iterator().next();
            keysAndValues = getKeysAndValuesIncludingForeignKeys(proto);
            Object[][] kvsForExistence;
            kvsForExistence = getKeysAndValuesForExistenceCheck(proto);
            findKeyStmt = getFindKeyStatement(conn, proto.getPrimaryKeyLabel(),
                    proto.getTableLabel(), kvsForExistence);
            insertStmt = getInsertStatement(conn, proto.getTableLabel(),
                    keysAndValues);

            int pk = -1;
            Iterator<T> iter = tuples.iterator();
            while (iter.hasNext()) {

                Tuple tuple = iter.next();

                // Existence values are rebuilt per tuple but bound to the statement built from the
                // first tuple, by index.
                kvsForExistence = getKeysAndValuesForExistenceCheck(tuple);
                pk = tuple.getPrimaryKey();
                // A negative primary key means the tuple has not been stored yet; with
                // allowDuplicates the lookup is skipped and every such tuple is inserted.
                if (pk < 0 && !allowDuplicates) {
                    // The lookup runs on the same connection as the inserts, so a later equal
                    // tuple in the same collection finds the row inserted earlier in this loop
                    // rather than adding a second one.
                    pk = findPrimaryKey(findKeyStmt, kvsForExistence);
                    tuple.setPrimaryKey(pk);
                }
                if (pk < 0) {
                    keysAndValues = getKeysAndValuesIncludingForeignKeys(tuple);
                    pk = insertNoChecks(insertStmt, keysAndValues);
                    tuple.setPrimaryKey(pk);
                    // Only a positive generated key counts; insertNoChecks returns -1 when no key
                    // came back, and that -1 is still stored in the tuple.
                    if (pk > 0) {
                        newInsertions++;
                    }
                }
            }
        } catch (DAOException ex) {
            throw ex;
        } finally {
            close(findKeyStmt);
            close(insertStmt);
        }
        return newInsertions;
    }

    /* If the given entry already exists, return the primary key of that entry.
     * If doesn't exist, add it and return its primary key
     *
     * NOTE: this method is relatively expensive as it creates a database
     * connection and checks whether the tuple exists before inserting.
     * -- for a lot of tuples, use another method that checks for existence
     * in the Java part.. Race conditions are possible.
     */
    protected static int insertIfNotExists(Tuple tuple) throws DAOException {
        // Any key of 0 or more is taken as already stored, and nothing is queried.
        if (tuple.getPrimaryKey() > -1) {
            return tuple.getPrimaryKey();
        }
        // Without foreign keys the column list can't be built, so -1 is returned instead of an
        // exception.
        if (tuple.getForeignKeys() == null) {
            return -1;
        }
        Object[][] kvsForExistence = getKeysAndValuesForExistenceCheck(tuple);
        // This method opens its own connection and closes it on every path; between the lookup and
        // the insert another writer may add the same row.
        Connection conn = getNewConnection();

        int pk = tuple.getPrimaryKey();
        if (pk < 0) {
            PreparedStatement findStmt = null;
            try {
                findStmt = getFindKeyStatement(conn,
                        tuple.getPrimaryKeyLabel(), tuple.getTableLabel(),
                        kvsForExistence);

                pk = findPrimaryKey(findStmt, kvsForExistence);
            } catch (DAOException ex) {
                close(conn);
                throw ex;
            } finally {
                close(findStmt);
            }
        }

        // Found rows return their existing key and no insert is done.
        if (pk >= 0) {
            close(conn);
            return pk;
        }

        int idx;
        Object[][] keysAndValues = getKeysAndValuesIncludingForeignKeys(tuple);

        String sql = new StringBuilder()
            .append("INSERT INTO ")              .append(SCHEMANAME)
            .append('.')                         .append(tuple.getTableLabel())
            .append(" ( ")
                .append(StrUtils.catStrings(keysAndValues[0], ", "))
            .append(" )")
            .append(" VALUES (")
                .append(StrUtils.catStringTimes("?", ", ", keysAndValues[0].length))
            .append(")")     .toString();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = prepareStatementAutokey(conn, sql);

            for (idx = 0; idx < keysAndValues[0].length; idx++) {
                stmt.setObject((idx+1), keysAndValues[1][idx]);
            }
            stmt.execute();

            rs = stmt.getGeneratedKeys();
            if (rs.next()) {
                pk = rs.getInt(1); // Get the inserted row's PK
            }
        } catch (SQLException ex) {
            pk = Tuple.PK_ERRORINSERTING;
            throw new DAOException(ex);
        } finally {
            closeAll(conn, stmt, rs);
        }
        // No generated key came back, so the row is reported as not added and -1 is returned.
        if (pk < 0) {
            System.out.println("ERROR: tuple "+tuple+" not added");
        }
        return pk;
    }

    /** Inserts a single entry to the database. Doesn't check foreign keys.
     *  Doesn't check the database for an existing entry.
     *  Doesn't close the statement or other objects.
     *
     * @param stmt PreparedStatement that has been set up properly for
     *             inserting
     * @param keysAndValues column names and values as they're put to
     *                      database. These are put to the prepared statement,
     *                      not String values.
     * @return an integer primary key value that identifies the inserted row.
     *
     * @throws DAOException if database or connection problems happen.
     */
    private static int insertNoChecks(
            PreparedStatement stmt, Object[][] keysAndValues)
            throws DAOException {

		ResultSet rs = null;
		int pk = -1;

        try {
            // isValid may wait up to DATABASETIMEOUTSECS for every inserted row; any failed check
            // throws a DAOException without a cause.
            if (stmt == null || stmt.isClosed() ||
            		!stmt.getConnection().isValid(DATABASETIMEOUTSECS)
            		|| stmt.getConnection().isReadOnly() || keysAndValues == null 
            		|| keysAndValues.length != 2) {
            	throw new DAOException();
            }
            // Values bind by position, so keysAndValues must list columns in the order used when
            // the statement was built.
            for (int i = 0; i < keysAndValues[0].length; i++) {
                stmt.setObject(i+1, keysAndValues[1][i]);
            }

            stmt.execute();

            rs = stmt.getGeneratedKeys();
            if (rs.next()) {
                pk = rs.getInt(1); // Get the inserted row's PK
            }
        } catch (SQLException ex) {
            throw new DAOException(ex);
        } finally {
            // Only the result set is closed; the statement is reused for the next tuple and stays
            // open.
            close(rs);
        }
        return pk;
    }

    /** Gets a resultset that represents logical intersection of the rows
     * with primary keys corresponding to Tuple objects from a collection.
     * 
     * @param <T> type of table data rows
     * @param conn Connection to the database that's used
     * @param sqlWithPKParams SQL where primary key appears as parameter and
     * select and from limit the row set. Only a single PK parameter is allowed.
     * @param tuples Collection of tuples
     * @param times amount of intersections gathered
     * @return ResultSet containing rows of select from tuples' table limited by
     * sql; rows match all of the tuples .
     * @throws DAOException
     */
    protected static <T extends Tuple> ResultSet getIntersectByPK(
            Connection conn,
            String sqlWithPKParams, Collection<T> tuples, int times)
            throws DAOException {

        PreparedStatement stmt = getIntersectStatement(conn, sqlWithPKParams,
                tuples, times);

        // The returned result set and its statement stay open; the caller must close both. On an
        // SQL error both are closed here.
        return getCombinationByPK(stmt, tuples);
    }

    /** Gets a resultset that represents logical union of the rows
     * with primary keys corresponding to Tuple objects from a collection.
     * 
     * @param <T> type of table data rows
     * @param conn Connection to the database that's used
     * @param sqlWithPKParams SQL where primary key appears as parameter and
     * select and from limit the row set. Only a single PK parameter is allowed.
     * @param tuples Collection of tuples
     * @param times amount of unions gathered
     * @return ResultSet containing rows of select from tuples' table limited by
     * sql; rows match at least one of the tuples .
     * @throws DAOException
     */
    protected static <T extends Tuple> ResultSet getUnionByPK(Connection conn,
            String sqlWithPKParams, Collection<T> tuples, int times)
            throws DAOException {

        PreparedStatement stmt = getUnionStatement(conn, sqlWithPKParams,
                tuples, times);

        return getCombinationByPK(stmt, tuples);
    }

    /** Gets a resultset for given combination statement
     * 
     * @param combinationStatement statement with primary keys as parameters
     * @param tuples Collection of tuples that have primary keys set
     * @return ResultSet of the executed statement; closed by the caller
     * 
     * @throws DAOException
     */
    protected static <T extends Tuple> ResultSet getCombinationByPK(
            PreparedStatement combinationStatement,
            Collection<T> tuples)
            throws DAOException {

        ResultSet rs = null;
        try {
            Iterator<T> tIter = tuples.iterator();
            Tuple t;
            int paramNr = 0;

            while (tIter.hasNext()) {
                paramNr++;
                t = tIter.next();
                // One parameter is bound per tuple, so the statement must hold one copy of the
                // SQL, each with a single ?, per tuple; with times below the tuple count there are
                // fewer parameters than tuples.
                combinationStatement.setInt(paramNr, t.getPrimaryKey());
            }

            rs = combinationStatement.executeQuery();

        } catch (SQLException ex) {
            close(rs);
            close(combinationStatement);
            throw new DAOException(ex);
        }
        return rs;
    }

    /**
     * Returns an SQL statement that takes a collection of primary keys, and
     * intersects the results of given sql statement from which the primary key
     * is taken
     *
     * @param conn SQL Connection that belongs to whoever that's using the
     * statement
     * @param sqlWithPKParams SQL where primary key appears as parameter and
     * select and from limit the row set
     * @param tuples a Collection of tuples with set primary keys that must have
     * difference
     * @return PreparedStatement that can be used to obtain the intersection
     * from database
     */
    protected static <T extends Tuple> PreparedStatement getIntersectStatement(
            Connection conn, String sqlWithPKParams, Collection<T> tuples,
            int times)
            throws DAOException {

        Iterator<T> tIterSQL;
        StringBuilder buildSQL = new StringBuilder();
        tIterSQL = tuples.iterator();
        int i = 0;

        // For 3 tuples and times 3 this gives "S INTERSECT S INTERSECT S"; for 3 tuples and times
        // 2 it gives "S INTERSECT S". An empty collection or times of 0 gives an empty SQL string.
        while (tIterSQL.hasNext() && times > i) {
            tIterSQL.next();
            buildSQL.append(sqlWithPKParams);
            // The operator is added only when another copy follows, so the SQL never ends with a
            // dangling INTERSECT.
            if (i++ < times - 1 && tIterSQL.hasNext()) {
                buildSQL.append(INTERSECT);
            }
        }

        return prepareStatement(conn, buildSQL.toString());
    }

    /**
     * See getIntersectStatement()
     * @param conn
     * @param sqlWithPKParams
     * @param tuples
     * @return
     * @throws DAOException
     */
    protected static <T extends Tuple> PreparedStatement getUnionStatement(
            Connection conn, String sqlWithPKParams, Collection<T> tuples,
            int times)
            throws DAOException {

        Iterator<T> tIterSQL;
        StringBuilder buildSQL = new StringBuilder();
        tIterSQL = tuples.iterator();
        int i = 0;

        while (tIterSQL.hasNext() && times > i) {
            tIterSQL.next();
            buildSQL.append(sqlWithPKParams);
            // Same rule as the intersection: 2 tuples and times 5 give "S UNION S", with no
            // trailing UNION.
            if (i++ < times - 1 && tIterSQL.hasNext()) {
                buildSQL.append(UNION);
            }
        }

        return prepareStatement(conn, buildSQL.toString());
    }

    /**
     * Get the number of entries contained in an intersection of given queries
     * where primary key is given as parameter.
     *
     * @param sqlWithPKParams query to be used for selection. Doesn't have to be
     * a preparedStatement, could be e.g. SELECT * FROM PEPTIDE WHERE PEPTIDE_ID = ?
     * @param tuples Collection of tuples that have a primary key set and which
     * should be combined with the query.
     * @return number of entries in intersection, or -1 if error happens
     */
    protected static <T extends Tuple> int getCountOfIntersectByPK(
            String sqlWithPKParams, Collection<T> tuples)
            throws DAOException {
        return getCountOfCombinationByPK(sqlWithPKParams, tuples, true);
    }

    protected static <T extends Tuple> int getCountOfUnionByPK(
            String sqlWithPKParams, Collection<T> tuples)
            throws DAOException {
        return getCountOfCombinationByPK(sqlWithPKParams, tuples, false);
    }

    /**
     *
     * @param sqlWithPKParams
     * @param tuples
     * @param intersect if true, gets intersection, if false, gets union
     * @return
     * @throws DAOException
     */
    private static <T extends Tuple> int getCountOfCombinationByPK(
            String sqlWithPKParams, Collection<T> tuples, boolean intersect)
            throws DAOException {

        Connection conn = getNewConnection();

        StringBuilder buildSQL = new StringBuilder();

        Iterator<T> tIterSQL;
        tIterSQL = tuples.iterator();
        Tuple tuple;

        // The combined query is wrapped as a derived table, e.g. for two tuples "SELECT COUNT(*)
        // AS CPRE FROM (S INTERSECT S) AS CPOST", so a single count row comes back.
        buildSQL.append(COUNTPREFIX);

        int i = 0;
        while (tIterSQL.hasNext()) {
            tuple = tIterSQL.next();
            // Tuples without a key are looked up first; if no row matches, -1 is stored and bound,
            // which the query then matches with nothing.
            if (tuple.getPrimaryKey() < 0) {
                try {
                    tuple.setPrimaryKey(findPrimaryKey(conn, tuple));
                } catch (DAOException ex) {
                    close(conn);
                    throw ex;
                }
            }
            buildSQL.append(sqlWithPKParams);
            // Compared against the collection size so the last copy of the SQL gets no trailing
            // operator.
            if (i++ < tuples.size() - 1) {
                if (intersect) {
                    buildSQL.append(INTERSECT);
                } else {
                    buildSQL.append(UNION);
                }
            }
        }
        buildSQL.append(COUNTPOSTFIX);

        ResultSet rs = null;
        PreparedStatement stmt;
        int count = -1; // Count of combined rows, -1 if error happens
        try {
            stmt = prepareStatement(conn, buildSQL.toString());

            tIterSQL = tuples.iterator();
            Tuple t;
            int paramNr = 0;

            while (tIterSQL.hasNext()) {
                paramNr++;
                t = tIterSQL.next();
                stmt.setInt(paramNr, t.getPrimaryKey());
            }

            rs = stmt.executeQuery();

            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (DAOException ex) {
            throw ex;
        } catch (SQLException ex) {
            throw new DAOException(ex);
        } finally {
            // Closing the connection here is the only cleanup; the statement and result set are
            // not closed separately.
            close(conn);
        }
        return count;
    }

    /**
     * @param keysAndValues an array of arrays like [ [keyString1, .. ,
     * keyStringN], [ value1, .., valueN ] ]
     * @return PreparedStatement for finding the primary key of a table
     * @throws DAOException
     */
    private static PreparedStatement getFindKeyStatement(Connection conn,
    		String keyColumn, String table, Object[][] keysAndValues)
            throws DAOException {

		StringBuilder strB = new StringBuilder();

		// Two existence columns A and B give "A = ? AND B = ?"; at least one column is needed, or
		// nothing follows WHERE and preparing the statement fails.
		for (int i = 0; i < keysAndValues[0].length; i++) {
			strB.append(((String) keysAndValues[0][i]) + " = ?");
			if (i < keysAndValues[0].length - 1) {
				strB.append(" AND ");
			}
		}

        String sql = new StringBuilder()
            .append("SELECT ")            .append(" ").append(keyColumn).append(" FROM ")
                .append(SCHEMANAME).append('.').append(table)
            .append(" WHERE ")
                .append(strB.toString()).toString();

        return prepareStatement(conn, sql);
    }

    /**
     * Builds a prepared statement for inserting rows into the given table
     * and returning their generated primary keys.
     * @param conn connection used for preparing the statement
     * @param table database table where the tuple is inserted
     * @param keysAndValues kay=value pairs of the tuple, first element is the
     * array of keys
     * @return insert statement, or null if the parameters or connection
     * aren't usable
     * @throws DAOException
     */
    private static PreparedStatement getInsertStatement(Connection conn,
            String table, Object[][] keysAndValues)
            throws DAOException {

        PreparedStatement stmt = null;
        String sql = null;

        try {
            // An unusable connection or argument gives null rather than an exception;
            // insertNoChecks then throws on the null statement.
            if (conn == null || !conn.isValid(DATABASETIMEOUTSECS) ||
                    conn.isReadOnly() || table == null || table.length() < 1
                    || keysAndValues == null || keysAndValues.length != 2) {
                return null;
            }

            StringBuilder strB = new StringBuilder();

            for (int i = 0; i < keysAndValues[0].length; i++) {
                strB.append(keysAndValues[0][i] + " = ?");
                if (i < keysAndValues[0].length - 1) {
                    strB.append(" AND ");
                }
            }

            sql = new StringBuilder()
                .append("INSERT INTO ")           .append(SCHEMANAME).append('.')
                .append(table)
                .append(" ( ")
                    .append(StrUtils.catStrings(keysAndValues[0], ", "))
                .append(" )")
                .append(" VALUES (")
                    .append(StrUtils.catStringTimes("?", ", ", keysAndValues[0].length))
                .append(")").toString();
            // The statement must return generated keys, which insertNoChecks reads as the new
            // primary key.
            stmt = prepareStatementAutokey(conn, sql);
        } catch (SQLException ex) {
            throw new DAOException(ex);
        }
        return stmt;
    }

    /** Finds the key of an entry in DB
     * @param conn provides connection to DB
     * @param tuple entry to find. Object in memory, not the DB.
     * @return the primary key of the corresponding tuple in the DB
     * (-1 if doesn't exist)
     */
    protected static int findPrimaryKey(Connection conn, Tuple tuple)
            throws DAOException {
        // Null arguments are reported with a message naming which one was missing.
        if (conn == null || tuple == null) {
            throw new DAOException(
                    DAOException.ExceptionType.INVALIDPARAMETERS,
                    conn == null ?
                    "Connection object is not set" : "Tuple object is not set");
        }
        Object[][] kvsForExistence = getKeysAndValuesForExistenceCheck(tuple);
        PreparedStatement findStmt = getFindKeyStatement(conn,
                tuple.getPrimaryKeyLabel(), tuple.getTableLabel(),
                kvsForExistence);
        int pk = findPrimaryKey(findStmt, kvsForExistence);
        // Only the find statement is closed; the connection belongs to the caller.
        close(findStmt);
        return pk;
    }

    /** Finds the key of an entry in DB
     * @param stmt the statement for finding the key. setObject, executeQuery.
     * @param keysAndValues values for the query
     * @return the primary key of the corresponding tuple in the DB
     * (-1 if doesn't exist)
     */
    private static int findPrimaryKey(
            PreparedStatement stmt, Object[][] keysAndValues)
            throws DAOException {

        ResultSet rs = null;
		int pk = -1;

        // A null statement yields -1, the same as "not found".
        if (stmt == null) {
            System.out.println("DEBUG: BaseDAODerby.findPrimaryKey(): " +
                    "statement null");
            return pk;
        }

        try {
            for (int i = 0; i < keysAndValues[0].length; i++) {
                if (keysAndValues[1] == null || keysAndValues[1][i] == null) {
                    System.out.println(keysAndValues[1]);
                    System.out.println(keysAndValues[1][i]);
                }
                stmt.setObject(i+1, keysAndValues[1][i]);
            }

            rs = stmt.executeQuery();

            if (rs.next()) {
                pk = rs.getInt(1);
                // The existence columns must identify at most one row; a second match means the
                // database allows duplicates the Java side treats as one entry.
                if (rs.next()) { // Check for SQL attribute problems
                    System.err.println(rs.getMetaData());
                    throw new DAOException(DAOException.ExceptionType.
                            DUPLICATEROW, "Database inconsistent. " +
                            "Possible reason: \ndatabase rules don't require " +
                            "uniqueness where Java part does. \n" +
                            "Perhaps the database is created with another " +
                            "version of Compid.");
                }
                // Closing again in finally is harmless, since close on a closed result set does
                // nothing.
                close(rs);
            }
        } catch (SQLException ex) {
            System.err.println(ex);
            throw new DAOException(ex);
        } finally {
            close(rs);
        }

        return pk;
    }

    /**
     *
     * @param conn
     * @param sql
     * @return read-only SQL prepared statement
     */
    public static PreparedStatement prepareStatement(Connection conn,
            String sql) throws DAOException {
        try {
            // Scroll-insensitive, read-only results let callers move back and forth over rows
            // without seeing later changes.
            return conn.prepareStatement(sql,
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
        } catch (SQLException ex) {
            System.err.println("DEBUG: prepareStatement() "
                    + "error with sql "+sql);
            throw new DAOException(ex);
        }
    }

    /**
     *
     * @param conn
     * @param sql
     * @return updatable SQL prepared statement
     */
    public static PreparedStatement prepareUpdatableStatement(Connection conn,
            String sql) throws DAOException {
        try {
            // Forward-only and updatable, for callers that change rows through the result set.
            return conn.prepareStatement(sql,
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_UPDATABLE);
        } catch (SQLException ex) {
            System.err.println("DEBUG: prepareUpdatableStatement(): "
                    + "error with SQL: "+sql);
            throw new DAOException(ex);
        }
    }

    /**
     *
     * @param conn
     * @param sql
     * @return SQL prepared statement that returns generated keys
     */
    public static PreparedStatement prepareStatementAutokey(Connection conn,
            String sql) throws DAOException {
        try {
            return conn.prepareStatement(sql,
                    Statement.RETURN_GENERATED_KEYS);
        } catch (SQLException ex) {
            throw new DAOException(ex);
        }
    }

    protected static void setAutoCommit(Connection conn, boolean autoCommit)
            throws DAOException {
        try {
            conn.setAutoCommit(autoCommit);
        } catch (SQLException ex) {
            throw new DAOException(ex);
        }
    }

    protected static void commit(Connection conn)
            throws DAOException {
        try {
            conn.commit();
        } catch (SQLException ex) {
            throw new DAOException(ex);
        }
    }

    protected static void rollback(Connection conn)
            throws DAOException {
        try {
            conn.rollback();
        } catch (SQLException ex) {
            throw new DAOException(ex);
        }
    }

    /**
     * SQLException on close is ignored so that cleanup in finally blocks never hides the original
     * exception.
     */
    protected static void close(Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException ignore) {
            }
        }
    }

    protected static void close(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException ignore) {
            }
        }
    }

    protected static void close(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException ignore) {
            }
        }
    }

    protected static void closeAll(Connection conn, Statement stmt,
            ResultSet rs) {
        // Closed in reverse order of creation: result set, then statement, then connection.
        close(rs);
        close(stmt);
        close(conn);
    }

    private static Object[][] getKeysAndValuesForExistenceCheck(Tuple tuple)
            throws DAOException {
        if (tuple == null) {
            System.err.println(tuple);
            throw new DAOException(
                    DAOException.ExceptionType.INVALIDPARAMETERS,
                    "getKeysAndValuesForExistenceCheck(), tuple was null");
        }
        HashMap<String, Object> map =
                tuple.getKeysAndValuesForExistenceCheck();
        int keyValuePairCount = map.size();
        // Row 0 holds column names and row 1 their values at the same index, in the map's
        // iteration order.
        Object[][] result = new Object[2][keyValuePairCount];
        int i = 0;
        for (Iterator<String> iter =
                    map.keySet().iterator(); iter.hasNext();) {
            // The same array must be used both to build and to bind a find statement, so names and
            // values stay aligned.
            result[0][i] = iter.next();
            result[1][i] = map.get(result[0][i]);
            i++;
        }
        return result;
    }

    private static Object[][] getKeysAndValuesIncludingForeignKeys(Tuple tuple)
            throws DAOException {
        if (tuple == null || tuple.getForeignKeys() == null) {
            System.err.println(tuple);
            throw new DAOException(
                    DAOException.ExceptionType.INVALIDPARAMETERS,
                    "getKeysAndValuesIncludingForeignKeys(), tuple was null");
        }
        HashMap<String, Object> map = tuple.getColsAndValues();
        // Plain columns come first, then foreign keys, all in one pair of parallel arrays.
        int keyValuePairCount = map.size() + tuple.getForeignKeys().size();
        Object[][] result = new Object[2][keyValuePairCount];
        int i = 0;
        for (Iterator<String> iter =
                tuple.getColsAndValues().keySet().iterator();
                iter.hasNext();) {
            result[0][i] = iter.next();
            result[1][i] = map.get(result[0][i]);
            i++;
        }
        HashMap<String, Object> fkMap = tuple.getForeignKeys();
        for (Iterator<String> iter = fkMap.keySet().iterator();
                iter.hasNext();) {
            result[0][i] = iter.next();

            int fk = (Integer) fkMap.get((String) result[0][i]);
            // A negative foreign key means the referenced row has no key yet; it must be stored
            // before this tuple can be inserted.
            if (fk < 0) {
                throw new DAOException();
            }
            result[1][i] = fk;
            i++;
        }
        return result;
    }
}
