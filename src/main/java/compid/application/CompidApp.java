/*
 * Boots the desktop application and holds the state that other classes reach through
 * getApplication. initialize registers the field type handler, sets up the job pool and builds
 * layered configuration: internal default properties plus a computed Derby URL sit beneath the
 * values read from the user's config file. startup sets Swing defaults, prefers the Nimbus look
 * and feel and shows the main view. ready then queues two background jobs, one loading the parser
 * library and one initializing the database, and their listeners record each outcome in a flag
 * guarded by the application's monitor.
 */
package compid.application;

import compid.data.DAOFactory;
import compid.gui.CompidView;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.aavalla.utils.jobpool.JobFinishedListener;
import net.aavalla.utils.jobpool.JobPool;
import net.aavalla.utils.jobpool.JobResultEvent;
import net.aavalla.utils.jobpool.parameters.FieldInstance;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class CompidApp extends SingleFrameApplication {

    /**
     * Queue for background work, used by ready and by DatasetsHandler.refresh; initialize sets its
     * thread limit before any job is added.
     */
    private final JobPool jobPool = new JobPool();
    /**
     * Stays null unless --conf names a file, in which case initialize falls back to the default
     * path under the home directory.
     */
    private File compidConfigFile = null;
    /**
     * Replaced in initialize by a Properties chained to the internal defaults, so keys missing
     * from the user's file still resolve.
     */
    private Properties compidProperties = new Properties();
    private final DatasetsHandler datasets = new DatasetsHandler();
    /**
     * Filled lazily by getHardResource and then reused.
     */
    private ResourceMap appResource = null;
    /**
     * Written by the loader job's listener and read through the synchronized getter; stays false
     * until that job succeeds.
     */
    private boolean mascotParserLoaded = false;
    /**
     * Same pattern as mascotParserLoaded, set by the DatabaseInitializer listener.
     */
    private boolean dbInitialized = false;

    /**
     * Sets up the job pool and loads the configuration.
     */
    @Override protected void initialize(String[] args) {
        // Registered before any job runs, so DatasetCollection and ReportModel parameter fields
        // such as DatasetDeleter's can be handled.
        FieldInstance.addFieldTypeHandler(new CompidFieldTypeHandler());
        jobPool.setMaxThreadsForAllExclusivityTypes(1);
        jobPool.setRunImmediateImmediately(true);

        ResourceMap resMap = getHardResource();
        String defaultCompidSubdir = resMap.getString("Application.DefaultCompidSubdir");
        String defaultConfigFilename = resMap.getString("Application.DefaultConfigFilename");
        String defaultDbSubdir = resMap.getString("Application.DefaultDatabaseSubdir");
        // Falls back to the working directory when user.home is unset.
        String homeDir = System.getProperty("user.home", ".");
        String sep = File.separator;

        // Read default configuration from an internal resource
        Properties defaultProperties = new Properties();
        try {
            String fileName = resMap.getResourcesDir() + "DefaultConfig.properties";
            // A missing resource gives a null stream, so load throws and the catch below only
            // warns; the defaults then hold nothing but db.url.
            try (InputStream is = resMap.getClassLoader().getResourceAsStream(fileName)) {
                defaultProperties.load(is);
            }
        } catch (Exception ex) {
            System.err.println("WARNING: Cannot load default configuration options from an internal resource");
        }

        // Set after the resource is loaded, so it always overrides any db.url there; for home /h
        // and subdirectory settings c and d on Unix the URL is jdbc:derby:/h/c/d.
        defaultProperties.setProperty("db.url", "jdbc:derby:" + homeDir + sep + defaultCompidSubdir + sep + defaultDbSubdir);
        // Values read from the user's file shadow these defaults, and any key the file lacks falls
        // through to them.
        compidProperties = new Properties(defaultProperties);

        // --conf FILENAME
        System.out.println("DEBUG: Parsing command line arguments");
        // Only --conf or -conf is accepted. Every later argument is joined with single spaces into
        // one file name, so a path the shell split at spaces is rebuilt. Any other argument prints
        // an error and calls exit.
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            System.out.println(arg);
            if (arg.equals("--conf") || arg.equals("-conf")) {
                String configFileName = "";
                for (int j = i + 1; j < args.length; j++) {
                    configFileName += (j > i + 1 ? " " : "") + args[j];
                }
                // Strips one pair of surrounding quotes; for example the arguments "my and file"
                // joined give "my file", which becomes my file. The length check keeps a lone
                // quote from counting as both ends.
                if (configFileName.length() >= 2 && configFileName.startsWith("\"") && configFileName.endsWith("\"")) {
                    configFileName = configFileName.substring(1, configFileName.length() - 1);
                }

                compidConfigFile = new File(configFileName);
                // Ends the outer loop, because all remaining arguments were used as the file name.
                i = args.length;
            } else {
                System.err.println("Invalid command line arguments.");
                this.exit();
            }
        }

        // Default location: the file is created holding the defaults only when it does not already
        // exist, and an existing file is left as it is.
        if (compidConfigFile == null) {
            compidConfigFile = new File(homeDir + sep + defaultCompidSubdir + sep + defaultConfigFilename);
            try {
                new File(compidConfigFile.getParent()).mkdirs();
                if (compidConfigFile.createNewFile()) {
                    System.out.println("DEBUG: Creating new configuration file: " + compidConfigFile);
                    try (BufferedWriter bufWriter = new BufferedWriter(new FileWriter(compidConfigFile))) {
                        // Writes the computed db.url along with the other defaults, so the new
                        // file records where the database lives.
                        defaultProperties.store(bufWriter, "Compid configuration file");
                    }
                }
            } catch (IOException ex) {
                System.err.println("Cannot create configuration file to location " + compidConfigFile);
                this.exit();
            }
        }

        System.out.println("DEBUG: Loading configuration from: " + compidConfigFile);
        // Loads the file's values on top of the defaults; a --conf file that does not exist is
        // reported, and exit is called.
        try (BufferedReader bufReader = new BufferedReader(new FileReader(compidConfigFile))) {
            compidProperties.load(bufReader);
        } catch (FileNotFoundException ex) {
            System.err.println("Specified configuration file doesn't exist: " + compidConfigFile);
            this.exit();
        } catch (IOException ex) {
            System.err.println("Cannot load configuration file " + compidConfigFile);
            this.exit();
        }
    }

    /**
     * No additional window configuration is done.
     */
    @Override protected void configureWindow(Window root) {
    }

    @Override protected void startup() {
        // Turns off bold Metal fonts and gives disabled check boxes and combo boxes the same text
        // colour as enabled ones.
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        UIManager.put("CheckBox.disabledText", UIManager.get("CheckBox.foreground"));
        UIManager.put("ComboBox.disabledForeground", UIManager.get("ComboBox.foreground"));
        try {
            // Nimbus is used only if installed; any failure to set it is ignored and the default
            // look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (javax.swing.UnsupportedLookAndFeelException e) {
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) { }

        show(new CompidView(this));

    }

    /**
     * Add stuff to jobpool after GUI is available
     */
    @Override protected void ready() {
        // Load the MascotParser
        MascotParserLoader mascotLoader = new MascotParserLoader(this);
        // The listener can run off the event thread, so it locks the application, the same monitor
        // isMascotParserLoaded uses.
        mascotLoader.addJobFinishedListener(new JobFinishedListener() {

            @Override public void jobFinished(JobResultEvent result) {
                synchronized (CompidApp.this) {
                    if (result.failed()) {
                        mascotParserLoaded = false;
                    } else {
                        mascotParserLoaded = ((Boolean) result.getResult());
                    }
                }
            }
        });
        getJobPool().addJob(mascotLoader);

        // Initialize the database
        DatabaseInitializer dbInitializer = new DatabaseInitializer(this);
        // Same pattern as the parser listener above, for dbInitialized.
        dbInitializer.addJobFinishedListener(new JobFinishedListener() {

            @Override public void jobFinished(JobResultEvent result) {
                synchronized (CompidApp.this) {
                    if (result.failed()) {
                        dbInitialized = false;
                    } else {
                        dbInitialized = ((Boolean) result.getResult());
                    }
                }
            }
        });
        getJobPool().addJob(dbInitializer);
    }

    @Override protected void shutdown() {
        System.out.print("DEBUG: Shutdown started...");
        if (getMainFrame().isDisplayable()) { // no window state to save when exiting before the window was shown
            super.shutdown();
        }
        System.out.print(" disconnecting DB...");
        // Runs whether or not the window was shown, so a database opened by DatabaseInitializer is
        // closed in either case.
        DAOFactory.disconnectDB();
        System.out.println(" DONE.");
    }

    /**
     * A convenient static getter for the application (i.e. the singleton instance of CompidApp).
     * @return The instance of CompidApp.
     */
    public static CompidApp getApplication() {
        return Application.getInstance(CompidApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(CompidApp.class, args);
    }

    public JobPool getJobPool() {
        return jobPool;
    }

    public DatasetsHandler getDatasetsHandler() {
        return datasets;
    }

    public synchronized boolean isMascotParserLoaded() {
        return mascotParserLoaded;
    }

    public synchronized boolean isDatabaseInitialized() {
        return dbInitialized;
    }

    /**
     * Getter for RO config values read from the properties file.
     * @return Clone of the config.
     */
    public synchronized Properties getSoftProperties() {
        // Callers get a copy, so changes they make do not reach compidProperties; lookups in the
        // copy still fall back to the defaults.
        return (Properties) compidProperties.clone();
    }

    /**
     * Fetched once and cached; the synchronization lets jobs on other threads call it at the same
     * time as the event thread.
     */
    public synchronized ResourceMap getHardResource() {
        if (appResource == null) {
            appResource = CompidApp.getInstance(CompidApp.class).
                    getContext().getResourceMap(CompidApp.class);
        }
        return appResource;
    }
}
