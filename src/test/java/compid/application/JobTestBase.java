package compid.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import compid.data.DAOFactory;
import compid.data.tuples.DatasetInfo;
import compid.importers.DatasetFileImporter;
import compid.report.DatasetCollection;
import compid.report.ReportModel;
import compid.report.ReportPageModel;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.ListModel;

import net.aavalla.utils.jobpool.JobResultEvent;
import net.aavalla.utils.jobpool.ParameterizedJob;
import net.aavalla.utils.jobpool.parameters.InputFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/**
 * Joins the tests to the program as it joins its jobs: CompidApp initialized with a --conf file,
 * its job pool, and a Derby database made by the program's schema in a temporary folder.
 * Each test class runs in its own JVM (DAOFactory and CompidApp are singletons).
 */
public abstract class JobTestBase {

    /**
     * One temporary folder per test class, holding its database, configuration and written files;
     * JUnit deletes it after the class.
     */
    @ClassRule public static final TemporaryFolder TMP = new TemporaryFolder();
    protected static CompidApp app;

    @BeforeClass public static void joinProgram() throws Exception {
        // Set before Derby starts so that its log goes into the temporary folder.
        System.setProperty("derby.stream.error.file", TMP.getRoot() + "/derby.log");
        // The program reads its database settings from this file through --conf.
        File conf = write("compid.properties", "db.url=jdbc:derby:" + TMP.getRoot() + "/db\ndb.user=compid\ndb.password=compid\n");
        app = CompidApp.getApplication();
        app.initialize(new String[] {"--conf", conf.getPath()});
        Properties p = app.getSoftProperties();
        // Connects the DAOFactory singleton to the database named in the configuration the program
        // loaded.
        DAOFactory.connectDB(DAOFactory.DBType.DERBYEMBEDDED, p.getProperty("db.url"),
                p.getProperty("db.user"), p.getProperty("db.password"), true);
    }

    /** Sets the parameters by field name as the ParameterDialog does, runs the job on the program's pool, waits for its end. */
    protected static JobResultEvent finish(ParameterizedJob<?, ?> job, Object... fields) throws Exception {
        // Arguments alternate field name and value, the name being the one the dialog shows.
        for (int i = 0; i < fields.length; i += 2) {
            job.getParameters().getFieldInstance((String) fields[i]).setValue(fields[i + 1]);
        }
        BlockingQueue<JobResultEvent> done = new LinkedBlockingQueue<JobResultEvent>();
        // The listener is added before the job is queued so that an early finish is not missed.
        // The queue hands the event across threads.
        job.addJobFinishedListener(done::add);
        app.getJobPool().addJob(job);
        // poll returns null if the job has not ended within 60 s, and the assertion reports which
        // job hung.
        JobResultEvent event = done.poll(60, TimeUnit.SECONDS);
        assertNotNull(job.getName() + " did not finish", event);
        return event;
    }

    /** The job's result (what CompidView.jobFinished shows); a failure is thrown. */
    protected static Object run(ParameterizedJob<?, ?> job, Object... fields) throws Throwable {
        JobResultEvent event = finish(job, fields);
        if (event.failed()) {
            // The job's own exception is thrown, so tests see its real type and message.
            throw event.getFailReason();
        }
        return event.getResult();
    }

    /** The message the program shows for a failed job ("... failed with error: " + message). */
    protected static String failure(ParameterizedJob<?, ?> job, Object... fields) throws Exception {
        JobResultEvent event = finish(job, fields);
        assertTrue(job.getName() + " should have failed", event.failed());
        // String.valueOf turns a null message into "null" rather than throwing.
        return String.valueOf(event.getFailReason().getMessage());
    }

    protected static InputFile sample(String name) throws Exception {
        // Samples are test resources at the classpath root; going through the URI keeps paths with
        // spaces usable.
        return new InputFile(new File(JobTestBase.class.getResource("/" + name).toURI()).getPath());
    }

    protected static String text(String sample) throws Exception {
        return new String(Files.readAllBytes(sample(sample).toPath()), "UTF-8");
    }

    protected static File write(String name, String text) throws Exception {
        File f = new File(TMP.getRoot(), name);
        try (Writer w = new FileWriter(f)) {
            w.write(text);
        }
        return f;
    }

    /** Imports a sample and returns its dataset as the program's dataset list has it after the refresh. */
    protected static DatasetInfo importSample(DatasetFileImporter<?> importer, File file, String title) throws Throwable {
        run(importer, "Input file", new InputFile(file.getPath()), "Dataset title", title, "Dataset description", "d " + title,
                "Protein database used", "SampleDB");
        // The datasets list is refreshed after the job ends, so this waits up to 30 s and then
        // fails.
        long end = System.currentTimeMillis() + 30000;
        while (!app.getDatasetsHandler().titleExists(title)) {
            assertTrue("dataset list not refreshed", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        ListModel<?> list = app.getDatasetsHandler().getAsListModel();
        for (int i = 0; i < list.getSize(); i++) {
            // Matched by toString, which is the dataset title as the list shows it.
            if (list.getElementAt(i).toString().equals(title)) {
                return (DatasetInfo) list.getElementAt(i);
            }
        }
        throw new AssertionError(title);
    }

    /** The datasets as chosen in the dialog's list (DatasetCollectionComponent). */
    protected static DatasetCollection datasets(DatasetInfo... chosen) {
        StringBuilder name = new StringBuilder();
        for (DatasetInfo d : chosen) {
            // The collection's name lists the titles separated by ", ", for example "dat, xml".
            name.append(name.length() > 0 ? ", " : "").append(d.getName());
        }
        DatasetCollection c = new DatasetCollection(name.toString());
        for (DatasetInfo d : chosen) {
            c.add(d);
        }
        return c;
    }

    protected static ReportPageModel page(Object report, String title) {
        for (ReportPageModel p : (ReportModel) report) {
            if (p.getTitle().equals(title)) {
                return p;
            }
        }
        throw new AssertionError("no page " + title);
    }

    protected static List<?> row(ReportPageModel page, int row) {
        return (List<?>) page.getDataVector().get(row);
    }

    /** The value next to a key in the first column of a page. */
    protected static Object value(ReportPageModel page, String key) {
        // The first row whose column 0 equals the key wins.
        for (int r = 0; r < page.getRowCount(); r++) {
            if (key.equals(page.getValueAt(r, 0))) {
                return page.getValueAt(r, 1);
            }
        }
        throw new AssertionError("no row " + key + " on " + page.getTitle());
    }

    protected static long count(String sql) throws Exception {
        try (Connection c = DAOFactory.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
            // Only the first row is read; a query returning no rows makes getLong throw
            // SQLException.
            rs.next();
            return rs.getLong(1);
        }
    }
}
