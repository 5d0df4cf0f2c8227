/*
 * Connects the DAO layer to an embedded Derby database. A static block prepares the driver name
 * and the engine's system properties, and the constructor makes sure the driver is registered.
 * connect() then records the URL and credentials in one static Properties object, and every later
 * connection is opened with that object. Because it is static, all instances share one target
 * database, and short-lived flags such as create and shutdown are added and removed around single
 * connection attempts. Each DAO and handler is built lazily and given this factory, and a new
 * database gets its schema from a bundled SQL script.
 */
package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.DatasetInfoDAO;
import compid.data.PeptideDAO;
import compid.data.PeptideHitDAO;
import compid.data.ProtDbInfoDAO;
import compid.data.ProtHitPeptHitJoinDAO;
import compid.data.ProtSeqDAO;
import compid.data.ProteinDAO;
import compid.data.ProteinHitDAO;
import compid.data.QueryDAO;
import compid.data.QueryHandler;
import compid.data.SettingDAO;
import compid.data.UpdateHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class DAOFactoryDerby  extends DAOFactory {
    /**
     * Suffix joined to a table label to form key column names: a label X gives the column X_ID, as
     * with DATASETINFO_ID in the dataset query. The DAOs use it to name the entries of their
     * foreign-key maps.
     */
    public static final String PKLABELPOSTFIX = "_ID";
    
    private static final String URLPREFIX = "jdbc:derby:";
    
    private DatasetInfoDAO  datasetInfoDAO  = null;
    private PeptideDAO      peptideDAO      = null;
    private PeptideHitDAO   peptideHitDAO   = null;
    private ProteinDAO      proteinDAO      = null;
    private ProteinHitDAO   proteinHitDAO   = null;
    private QueryDAO        queryDAO        = null;
    private ProtHitPeptHitJoinDAO   protHitPeptHitJoinDAO   = null;
    private ProtDbInfoDAO   protDbInfoDAO   = null;
    private ProtSeqDAO      protSeqDAO      = null;
    private SettingDAO      settingDAO      = null;

    
    private QueryHandler  queryHandler  = null;
    private UpdateHandler updateHandler = null;
    
    /**
     * Static and shared by every instance, and passed whole as the JDBC info. This means user,
     * password and any create or shutdown flag it holds reach the driver on each connection. The
     * connection methods synchronize on it.
     */
    private static final Properties connectionProperties = new Properties();

    // static initialization to initialize connection properties 
    // before create any DAOFactory instance
    static{
        // it is an embedded database
        connectionProperties.setProperty("derby.driver", "org.apache.derby.jdbc.EmbeddedDriver");
        
        // passing system properties
        Properties sysProps = System.getProperties();
        // Reads EmbeddedDerby.properties and copies each entry into the JVM system properties,
        // where the embedded engine looks for its settings. This runs once, before the first
        // instance is built.
        Properties derbyProps = loadDerbyProperties();
        Iterator i = derbyProps.keySet().iterator();
        while(i.hasNext()){
            String key = (String)i.next();
            sysProps.setProperty(key, derbyProps.getProperty(key));
        }
    }
    

    
    /////////////////////
    // constructor(s)  //
    /////////////////////
    
    public DAOFactoryDerby() throws DAOException{
        // Registers the embedded driver unless a driver of the same class is already registered.
        loadDriver();
    }
   
    
    /////////////////////////
    // implementation of the abstract methods of super class
    /////////////////////////
    
    @Override
    public String getDatabaseUrl() {
        String url = null;
        // Null until connect() has stored a URL.
        synchronized(connectionProperties){
            url = connectionProperties.getProperty("dburl");
        }
        return url;
    }

    @Override
    public Connection getConnection() throws DAOException{
        Connection result = null;
        try {
            synchronized(connectionProperties){
                // A fresh connection is opened on every call; the caller owns it and must close
                // it.
                result = DriverManager.getConnection(
                    connectionProperties.getProperty("dburl"), connectionProperties);
            }
        }
        catch(SQLException ex) {
            
            // The message can sit on the top exception or further down the getNextException chain,
            // so both are searched.
            boolean bySecondInstance = false;

            if(ex.getMessage().startsWith("Another instance")){
                bySecondInstance = true;
            }

            // try to find if the error is there in the nextExceptions
            SQLException nextEx = ex.getNextException();
            while(nextEx != null){
                if(nextEx.getMessage().startsWith("Another instance")){
                    bySecondInstance = true;
                    break;
                }
                else{
                    nextEx = nextEx.getNextException();
                }
            }

            // Only a database held by another instance gets its own exception type, so callers can
            // tell that case apart; any other failure is wrapped as it is.
            if(bySecondInstance){
                throw new DAOException(DAOException.ExceptionType.ANOTHERINSTANCEHASBOOTED);
            }
            else{
                throw new DAOException(ex);
            }
        }
        return result;
    }

    @Override
    protected boolean connect(String url, String username, String password, boolean createIfNotExists) throws DAOException{
        synchronized(connectionProperties){
            connectionProperties.put("user", username);
            // A bare path gets the prefix, e.g. data/compid becomes jdbc:derby:data/compid, while
            // an already prefixed URL is kept. The prefixed form is what gets stored and checked
            // below.
            if(!url.startsWith(URLPREFIX)){
                url = DAOFactoryDerby.URLPREFIX + url;
            }
            connectionProperties.put("dburl", url);
            connectionProperties.put("password", password);
        }
        // Returns true only when the database was missing and has just been created with its
        // tables. An existing database, or createIfNotExists false, gives false without touching
        // anything.
        if(createIfNotExists && 
                !DAOFactory.dbExists(DBType.DERBYEMBEDDED, url, username, password)){
            createDatabase();
            return true;
        }
        
        return false;
    }
        
    @Override  
    protected boolean isConnected(){
        // Probes by opening and immediately closing a throwaway connection; any failure reads as
        // not connected.
        try{
            getConnection().close();
            return true;
        }
        catch(Exception ex){
            return false;
        }
    }       
    
    @Override
    protected void disconnect() throws DAOException{
        synchronized(connectionProperties){
    	// With shutdown=true, the next connection request stops the database at the stored URL
    	// instead of opening it.
    	connectionProperties.put("shutdown","true");
        try{
        	DriverManager.getConnection(
                            connectionProperties.getProperty("dburl"), 
                            connectionProperties).close();
        }
        catch(SQLException ex){
            // a Derby shutdown always reports itself with an SQLException
        }
        finally{
        	// The flag must be removed, or every later getConnection would shut the database down
        	// instead of connecting.
        	connectionProperties.remove("shutdown");
        }
        }
    }
    
    @Override
    public DatasetInfoDAO getDataSetInfoDAO(){
        // Each getter below builds its DAO on first request and hands it this factory, so the DAO
        // can reach the other DAOs. Later calls return that same instance.
        if (datasetInfoDAO==null) {
            datasetInfoDAO = new DatasetInfoDAODerby(this);
        }
        return datasetInfoDAO;
    }
    
    @Override
    public PeptideDAO getPeptideDAO(){
        if (peptideDAO==null) {
            peptideDAO = new PeptideDAODerby(this);
        }
        return peptideDAO;
    }
    
    @Override
    public PeptideHitDAO getPeptideHitDAO(){
        if (peptideHitDAO==null) {
            peptideHitDAO = new PeptideHitDAODerby(this);
        }
        return peptideHitDAO;
    }
    
    @Override
    public ProteinDAO getProteinDAO(){
        if (proteinDAO==null) {
            proteinDAO = new ProteinDAODerby(this);
        }
        return proteinDAO;
    }
    
    @Override
    public ProteinHitDAO getProteinHitDAO(){
        if (proteinHitDAO==null) {
            proteinHitDAO = new ProteinHitDAODerby(this);
        }
        return proteinHitDAO;
    }
    
    @Override
    public QueryDAO getQueryDAO(){
        if (queryDAO==null) {
            queryDAO = new QueryDAODerby(this);
        }
        return queryDAO;
    }
    
    @Override
    public ProtHitPeptHitJoinDAO getProtHitPeptHitJoinDAO(){
        if (protHitPeptHitJoinDAO==null) {
            protHitPeptHitJoinDAO = new ProtHitPeptHitJoinDAODerby(this);
        }
        return protHitPeptHitJoinDAO;
    }
    
    @Override
    public ProtDbInfoDAO getProtDbInfoDAO(){
        if (protDbInfoDAO==null) {
            protDbInfoDAO = new ProtDbInfoDAODerby(this);
        }
        return protDbInfoDAO;
    }
    
    @Override
    public ProtSeqDAO getProtSeqDAO(){
        if (protSeqDAO==null) {
            protSeqDAO = new ProtSeqDAODerby(this);
        }
        return protSeqDAO;
    }
    
    @Override
    public SettingDAO getSettingDAO(){
        if (settingDAO==null) {
            settingDAO = new SettingDAODerby(this);
        }
        return settingDAO;
    }
    
    
    //////////////////////////
    // data related methods //
    //////////////////////////

    @Override
    public QueryHandler getQueryHandler(){
        if(queryHandler == null){
            // Same lazy pattern as the DAO getters; ProteinDAODerby reaches updateProteinsSeqId
            // through this handler.
            queryHandler = new QueryHandlerDerby(this);
        }
        return queryHandler;
    }

    @Override
    public UpdateHandler getUpdateHandler(){
        if(updateHandler == null){
            updateHandler = new UpdateHandlerDerby(this);
        }
        return updateHandler;
    }

    /////////////////////
    // private methods //
    /////////////////////

    private void loadDriver() throws DAOException{
        boolean driverIsLoaded = false;
        String driverName = connectionProperties.getProperty("derby.driver");
        Enumeration<Driver> e = DriverManager.getDrivers();
        while(e.hasMoreElements()){
            // Drivers are matched by class name, and the whole list is scanned.
            if(e.nextElement().getClass().getName().equals(driverName)){
                driverIsLoaded = true;
            }
        }
        if(!driverIsLoaded){
            try{
                // Loading the class runs its static initializer, which registers it with
                // DriverManager. If the class cannot be found, the result is CANTLOADDRIVER with
                // the loader's message.
                Class.forName(driverName);
            }
            catch(ClassNotFoundException ex){
                throw new DAOException(DAOException.ExceptionType.CANTLOADDRIVER, ex.getMessage());
            }
        }
    }

    public static String getPkLabelPostfix(){
        return PKLABELPOSTFIX;
    }

         
        // ========================================================================================
        // METHODS FOR CREATING NEW DATABASE IF NECESSARY
        // ========================================================================================
    private static Properties loadDerbyProperties() throws DAOException{
        InputStream dbPropInputStream = null;
        // The name is resolved relative to this class's package, so the file must sit in that
        // package on the classpath.
        dbPropInputStream = DAOFactoryDerby.class.getResourceAsStream("EmbeddedDerby.properties");
        Properties dbProp = new Properties();
        try{
            dbProp.load(dbPropInputStream);
        }
        catch(IOException ex){
            throw new DAOException(ex);
        }
        finally{
            try{
                dbPropInputStream.close();
            }
            catch(Exception ex){
            }
        }
        
        return dbProp;
    }
    
    /**
     * 
     * @param dbConnection connection on which the schema script is executed
     * @return Returns true if the tables are created
     */
    private static boolean createTables(Connection dbConnection) throws DAOException{
        boolean bCreatedTables = false;
        Statement statement = null;
        try{
            // reading the whole sql script from the class resources
            InputStream is       = DAOFactoryDerby.class.getResourceAsStream("CreateDBSchema_Derby.sql");
            InputStreamReader isr= new InputStreamReader(is);
            BufferedReader br    = new BufferedReader(isr);
            String line = null;
            Vector<String> sqls  = new Vector<String>();
            String command = "";
            
            // Lines that start with -- after trimming are skipped, and only the first semicolon on
            // a line ends a command, so each line should hold at most one. Text after that
            // semicolon starts the next command, and text after the script's last semicolon is
            // never run.
            while((line = br.readLine())!=null){
                
                // omitting the commented lines
                if(line.trim().startsWith("--")){
                    continue;
                }
                
                // Each line is joined with a leading space, so words on adjacent lines do not run
                // together.
                command += " " + line;
                
                // 0 or more sql commands in the CreateDBSchema_Derby.sql file
                // splitting them according to end of line (;) so that we can execute them 
                // separately with statement.execute
                if(line.contains(";")){
                    // The command is cut at its first semicolon and the rest of the line carries
                    // over. For example, the line ID INT); CREATE TABLE B ( ends the current
                    // command with ID INT) and starts the next one with CREATE TABLE B (.
                    String newStr = line.substring(line.indexOf(";") + 1);
                    command = command.substring(0, command.indexOf(";"));
                    sqls.add(command);
                    command = newStr;
                }
            }
            br.close();
            
            isr.close();
            is.close();

            // executing the schema statements one by one
            statement = dbConnection.createStatement();
            // Statements run in script order on one Statement, and the first failing one stops the
            // rest and surfaces as a DAOException. Tables that others refer to must therefore be
            // created earlier in the script.
            for(String cmd : sqls){
                statement.execute(cmd);
            }
        }
        catch(IOException ex){
            System.out.println(ex.getMessage());
            throw new DAOException(ex);
        }
        catch(SQLException ex){
            System.out.println(ex.getMessage());
            throw new DAOException(ex);
        }
        finally{
            BaseDAODerby.close(statement);
        }
        
        // Reached only when every statement ran, so the method either returns true or throws.
        bCreatedTables = true;
        return bCreatedTables;
    }

    private boolean createDatabase() throws DAOException{
        boolean bCreated = false;
        Connection conn = null;

        try{
            // create=true makes Derby create the database at the stored URL while opening this
            // connection. It is removed in finally, so later connections only open an existing
            // database.
            connectionProperties.put("create", "true");  // create the database if it does not exist
            conn = getConnection();
            bCreated = createTables(conn);
        }
        catch(DAOException ex){
            throw ex;
        }
        finally{
            // set this values back
            connectionProperties.remove("create");
            // The connection is closed whether table creation worked or not.
            BaseDAODerby.close(conn);
        }

        return bCreated;
    }

}
