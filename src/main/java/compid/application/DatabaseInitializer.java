/*
 * Runs at startup to open the embedded Derby database named by db.url and check its version. It
 * first probes whether the database exists and reports errors, or asks on the event thread whether
 * to create a missing one. It then connects and either checks the stored DBVERMAJOR against the
 * application's major version or stamps a new database with both version settings. Each error
 * dialog is followed by a call to exit; on success it refreshes the dataset cache and returns
 * true, which CompidApp stores.
 */
package compid.application;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.SettingDAO;
import compid.data.tuples.Setting;

import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.aavalla.utils.general.CastHelper;
import net.aavalla.utils.jobpool.Job;
import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.JobPriority;

/**
 * Inits the database connection and checks the database version.
 */
class DatabaseInitializer extends Job<Boolean, CompidApp> {

    /**
     * Conflicts with both database categories, so DatasetsRetriever and DatasetDeleter jobs are
     * kept apart from it; IMMEDIATE priority and silent like the other startup job.
     */
    DatabaseInitializer(CompidApp app) {
        super(app);
        setName("Database Initializer");
        setSilent(true);
        setPriority(JobPriority.IMMEDIATE);
        addCategory(JobCategory.DB_WRITE);
        addConflictingCategory(JobCategory.DB_READ);
        addConflictingCategory(JobCategory.DB_WRITE);
    }

    @Override protected Boolean work(final CompidApp app) throws Throwable {
        reportStatus("Initializing...");
        Properties compidProps = app.getSoftProperties();
        // user and password are null when neither the config file nor the defaults define them.
        final String url = compidProps.getProperty("db.url");
        String user = compidProps.getProperty("db.user");
        String pass = compidProps.getProperty("db.password");

        boolean exists = false;
        try {
            exists = DAOFactory.dbExists(DAOFactory.DBType.DERBYEMBEDDED, url, user, pass);
        } catch (DAOException ex) {
            // A lock held by another running instance gets a specific message; only other errors
            // print a stack trace.
            final boolean inUse = ex.getExceptionType().equals(DAOException.ExceptionType.ANOTHERINSTANCEHASBOOTED);
            if (!inUse) {
                ex.printStackTrace();
            }
            try {
                // invokeAndWait blocks this job thread until the dialog is dismissed and exit has
                // been called on the event thread.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override public void run() {
                        JOptionPane.showMessageDialog(CompidApp.getApplication().getMainFrame(), inUse ?
                            "You are trying to use an embedded database which seems to be already\n" +
                            "in use. Stop all other instances of Compid and try again. If you are\n" +
                            "absolutely sure that the database is not in use, remove .lck files from\n" +
                            "the database directory: " + url
                            : "Database in " + url + "\n" +
                            "cannot be used.",
                            inUse ? "Database is in use" : "Database error", JOptionPane.ERROR_MESSAGE);
                        CompidApp.getApplication().exit();
                    }
                });
            } catch (Exception swingEx) {
            }
        }

        if (exists) {
            System.out.println("DEBUG: Database exists");
        } else {
            System.out.println("DEBUG: Database doesn't exist");
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override public void run() {
                        // Declining calls exit; accepting only logs, and the database is then made
                        // through the connectDB call below.
                        boolean createDb = JOptionPane.showConfirmDialog(
                                CompidApp.getApplication().getMainFrame(),
                                "Database doesn't exist in " + url + "\n" +
                                "Do you want to create it?", "Create database?",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                        if (!createDb) {
                            CompidApp.getApplication().exit();
                        } else {
                            System.out.println("DEBUG: Creating database into " + url);
                        }
                    }
                });
            } catch (Exception swingEx) {
            }
        }


        // ---- Main init procedure ----
        DAOFactory.connectDB(DAOFactory.DBType.DERBYEMBEDDED, url, user, pass, true);
        // Expected version numbers come from the application's resource map, not from the user's
        // configuration.
        int dbVerMajApp = app.getHardResource().getInteger("Application.dbver.major");
        int dbVerMinApp = app.getHardResource().getInteger("Application.dbver.minor");

        SettingDAO setDAO = DAOFactory.getInstance().getSettingDAO();
        String errorText = null;
        if (exists) {
            // Check database version acceptability
            Setting dbMaj = setDAO.get("DBVERMAJOR");
            Setting dbMin = setDAO.get("DBVERMINOR");

            // A missing setting or a non-integer value marks the database as corrupt.
            if (dbMaj == null || dbMin == null || !CastHelper.isInteger(dbMaj.getValue())
                    || !CastHelper.isInteger(dbMin.getValue())) {
                errorText="Database in " + url + "\n" +
                        "is in corrupt shape and cannot be used.";
            } else {
                int dbIsMaj = Integer.parseInt(dbMaj.getValue());
                // Only the major number decides: with the application at major 2, a stored 1 is
                // too old and 3 too new, while a stored minor value is checked only for being an
                // integer.
                if (dbIsMaj < dbVerMajApp) {
                    errorText="Database in " + url + "\n" +
                            "is created with an older version of Compid and cannot be used. \n" +
                            "Please use old Compid or create a new database.";

                } else if (dbIsMaj > dbVerMajApp) {
                    errorText="Database in " + url + "\n" +
                            "is created with a newer version of Compid and cannot be used. \n" +
                            "Please upgrade Compid or use another database.";

                }
            }
        } else {
            // Database is new, update version to settings
            Setting dbMaj = new Setting("DBVERMAJOR", String.valueOf(dbVerMajApp),
                    "Database version (major)", 1, 0, 0);
            // A new database is stamped with the application's own version, so later startups pass
            // the check above.
            Setting dbMin = new Setting("DBVERMINOR", String.valueOf(dbVerMinApp),
                    "Database version (minor)", 1, 0, 0);
            setDAO.addOrUpdate(dbMaj);
            setDAO.addOrUpdate(dbMin);
        }

        // The error dialog is shown on the event thread, and exit is called in finally even if
        // showing it fails.
        if (errorText != null) {
            try {
                final String finalError = errorText;
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override public void run() {
                        JOptionPane.showMessageDialog(CompidApp.getApplication().getMainFrame(),
                                finalError, "Database error", JOptionPane.ERROR_MESSAGE);
                    }
                });
            } catch (Exception swingEx) {
            } finally {
                CompidApp.getApplication().exit();
            }
        }

        // Queues a DatasetsRetriever so the dataset cache matches the database that is now open.
        app.getDatasetsHandler().refresh();
        reportStatus("Database online");

        // Stored by CompidApp's listener into dbInitialized.
        return true;
    }
}
