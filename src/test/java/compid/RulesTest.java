/*
 * Checks rules that need a running database behind them. validate and relations set values on a
 * fresh job's ParameterCollection and call its checks directly, without running the job; a null
 * answer means the value passes. The other tests run jobs through JobTestBase and look at their
 * failure messages, the rows they leave, or report pages. The test on dbExists changes
 * DAOFactory's shared connection settings, so it restores them before it ends.
 */
package compid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import compid.application.DatasetDeleter;
import compid.application.JobTestBase;
import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Protein;
import compid.importers.FASTAImporter;
import compid.importers.MascotDatImporter;
import compid.importers.ParagonExcelImporter;
import compid.importers.ParagonXmlImporter;
import compid.report.CommonPeptidesReporter;
import compid.report.DatasetCollection;
import compid.report.GeneralStatsReporter;
import compid.report.ManualQueryReporter;
import compid.report.ReportPageModel;
import compid.report.VennReportPageModel;
import compid.report.exporters.ExcelExporter;
import compid.report.protgroup.ProtGroupReporter;
import compid.tools.FASTACompactor;
import compid.tools.FASTARandomizer;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;

import net.aavalla.utils.gui.twovenn.VennParameters;
import net.aavalla.utils.jobpool.ParameterizedJob;
import net.aavalla.utils.jobpool.parameters.FieldInstance;
import net.aavalla.utils.jobpool.parameters.InputFile;
import net.aavalla.utils.jobpool.parameters.OutputFile;
import net.aavalla.utils.jobpool.parameters.ParameterCollection;
import net.aavalla.utils.jobpool.parameters.validators.ParameterValidator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on that need the database: the mistakes each job checks for, the peptide
 * comparison of two sides, and the schema's cascade on delete.
 */
public class RulesTest extends JobTestBase {

    /**
     * Imported once for the class. Their titles are taken from then on, which the duplicate title
     * checks rely on, and dat must survive the cascade test.
     */
    private static DatasetInfo dat, xml;

    @BeforeClass public static void importSamples() throws Throwable {
        dat = importSample(new MascotDatImporter(), sample("sample.dat"), "dat");
        xml = importSample(new ParagonXmlImporter(), sample("sample-paragon.xml"), "xml");
    }

    /** What the ParameterDialog says of a value: the field's validator's message. */
    @SuppressWarnings("unchecked")
    private static String validate(ParameterizedJob<?, ?> job, String field, Object value) {
        // The validator is given what getValue returns after setValue, not the raw argument. The
        // cast is needed because the validator's type is unknown here.
        FieldInstance f = job.getParameters().getFieldInstance(field);
        f.setValue(value);
        return ((ParameterValidator<Object>) f.getValidator()).validate(f.getValue());
    }

    /** What the ParameterDialog says of the fields together once each has passed its validator. */
    private static String relations(ParameterizedJob<?, ?> job, Object... fields) {
        // Takes name and value pairs as JobTestBase.finish does, but only runs
        // validateFieldRelations, which returns a message or null.
        ParameterCollection p = job.getParameters();
        for (int i = 0; i < fields.length; i += 2) {
            p.getFieldInstance((String) fields[i]).setValue(fields[i + 1]);
        }
        return p.validateFieldRelations();
    }

    @Test public void dialogsRefuseHarmlessMistakes() {
        // 'dat' is taken by importSamples, so any importer refuses it. A title of a single space
        // is refused as empty.
        assertEquals("A dataset titled \"dat\" already exists", validate(new ParagonExcelImporter(), "Dataset title", "dat"));
        assertEquals("Dataset title must not be empty", validate(new MascotDatImporter(), "Dataset title", " "));
        assertNull(validate(new ParagonXmlImporter(), "Dataset title", "new"));

        // Leading spaces and lower case pass, so '  select' is accepted while DELETE is refused.
        assertEquals("Query must start with SELECT", relations(new ManualQueryReporter(), "SQL Query", "DELETE FROM DATASETINFO"));
        assertNull(relations(new ManualQueryReporter(), "SQL Query", "  select * from DATASETINFO"));

        String xlsError = "File name extension must be .xls";
        assertEquals(xlsError, relations(new ExcelExporter(), "Output file", new OutputFile(TMP.getRoot() + "/report.xlsx")));
        // The extension is compared without regard to case: .XLS passes, and .xlsx fails.
        assertNull(relations(new ExcelExporter(), "Output file", new OutputFile(TMP.getRoot() + "/Report.XLS")));

        assertEquals("Cannot keep old accessions AND keep original sequences",
                relations(new FASTARandomizer(), "Keep accessions", true, "Include original sequences", true));
        assertNull(relations(new FASTARandomizer(), "Keep accessions", true));

        String none = "At least one dataset must be selected";
        assertEquals(none, validate(new ProtGroupReporter(), "Left Datasets (X)", new DatasetCollection("")));
        // An empty DatasetCollection and null are refused with the same message.
        assertEquals(none, validate(new CommonPeptidesReporter(), "Left datasets (X)", null));
        assertEquals(none, validate(new GeneralStatsReporter(), "Datasets", new DatasetCollection("")));
        assertEquals(none, validate(new DatasetDeleter(), "Datasets", new DatasetCollection("")));
    }

    @Test public void jobsRefuseWrongInputs() throws Throwable {
        // The sample, changed to claim a peptide mass fingerprint search, must make the import
        // fail and leave no dataset titled pmf.
        File pmf = write("pmf.dat", text("sample.dat").replace("SEARCH=MIS", "SEARCH=PMF"));
        String error = failure(new MascotDatImporter(), "Input file", new InputFile(pmf.getPath()), "Dataset title", "pmf");
        assertTrue(error, error.contains("Mascot dat file doesn't include MS/MS data."));
        assertEquals(0, count("SELECT COUNT(*) FROM DATASETINFO WHERE DSNAME = 'pmf'"));

        error = failure(new FASTAImporter(), "Input file (FASTA)", sample("sample.dat"));
        // The importer's message breaks the line before the reason, while the two tools join it
        // with a space.
        assertEquals("File sample.dat is not in FASTA format. \n(Didn't find any headers.)", error);
        String noHeaders = "File sample-paragon.xml is not in FASTA format. (Didn't find any headers.)";
        assertEquals(noHeaders, failure(new FASTACompactor(), "Input file", sample("sample-paragon.xml"),
                "Output file", new OutputFile(TMP.getRoot() + "/out.fasta")));
        assertEquals(noHeaders, failure(new FASTARandomizer(), "Input file", sample("sample-paragon.xml"),
                "Output file", new OutputFile(TMP.getRoot() + "/out.fasta")));
    }

    @Test public void titleTakenWhileTheDialogWasOpenIsRefused() throws Exception {
        // two import dialogs Run with the same free title, the second before the first import has ended
        ParagonXmlImporter first = new ParagonXmlImporter();
        MascotDatImporter second = new MascotDatImporter();
        assertNull(validate(first, "Dataset title", "twice"));
        assertNull(validate(second, "Dataset title", "twice"));
        // The first import takes the title.
        assertFalse(finish(first, "Input file", sample("sample-paragon.xml")).failed());
        assertTrue("second import merged into the first dataset", finish(second, "Input file", sample("sample.dat")).failed());
        // 6 queries is the count of the XML sample alone, so none of the second file's queries
        // joined the dataset.
        assertEquals(6, count("SELECT COUNT(*) FROM QUERY q JOIN DATASETINFO d ON q.DATASETINFO_ID = d.DATASETINFO_ID"
                + " WHERE d.DSNAME = 'twice'"));
    }

    @Test public void peptideComparisonOfTwoSides() throws Throwable {
        Object report = run(new CommonPeptidesReporter(), "Left datasets (X)", datasets(dat), "Right datasets (Y)", datasets(xml));
        // Fits the Venn totals below: 1 peptide only in X, 2 common, 2 only in Y and 5 in all,
        // since 3 + 4 - 2 = 5.
        assertEquals(Arrays.asList("X=dat, Y=xml", 1, 2, 2, 5), row(page(report, "Summary"), 0));
        ReportPageModel common = page(report, "Common");
        assertEquals(2, common.getRowCount());
        // each side keeps its own scores and queries
        assertEquals(Arrays.asList("LVNELTEFAK", 1, 72.35, "1.1.1.1002.1"), row(common, 0).subList(0, 4));
        // Columns 7 to 9 hold Y's values for the same peptide. Y has its own score of 0.99 beside
        // X's 72.35, under the same scan title.
        assertEquals(Arrays.asList(1, 0.99, "1.1.1.1002.1"), row(common, 0).subList(7, 10));
        assertEquals("HLVDEPQNLIK", page(report, "Unique in X").getValueAt(0, 0));
        VennParameters venn = ((VennReportPageModel) page(report, "Diagram")).getVennParameters();
        assertEquals(Arrays.asList(3, 4, 2), Arrays.asList(venn.getaTotal(), venn.getbTotal(), venn.getAbIntersect()));

        // all peptides: the unassigned AEFVEVTK of Y counts too
        report = run(new CommonPeptidesReporter(), "Left datasets (X)", datasets(dat), "Right datasets (Y)", datasets(xml),
                "Only assigned peptides", false);
        // Counting unassigned peptides raises Y's unique count from 2 to 3 and the total from 5 to
        // 6, while X is unchanged.
        assertEquals(Arrays.asList("X=dat, Y=xml", 1, 2, 3, 6), row(page(report, "Summary"), 0));
    }

    @Test public void schemaCascadesDatasetDelete() throws Throwable {
        // Counts six tables before and after importing xls and deleting its DATASETINFO row by
        // plain SQL. The import and the delete cancel out only if the schema removes everything
        // the import added.
        String[] tables = {"QUERY", "PEPTIDEHIT", "PROTEINHIT", "PROTPEPTHITSJOIN", "PROTEIN", "PEPTIDE"};
        long[] before = new long[tables.length];
        for (int i = 0; i < tables.length; i++) {
            before[i] = count("SELECT COUNT(*) FROM " + tables[i]);
        }
        DatasetInfo xls = importSample(new ParagonExcelImporter(), sample("sample-paragon.xls"), "xls");
        // Shows that the import added rows, so the equality checks below are not met trivially.
        assertTrue(count("SELECT COUNT(*) FROM PROTPEPTHITSJOIN") > before[3]);
        try (Connection c = DAOFactory.getInstance().getConnection()) {
            // Bypasses the program's DAO and DatasetDeleter, so only the schema can remove the
            // dependent rows.
            assertEquals(1, c.createStatement().executeUpdate("DELETE FROM DATASETINFO WHERE DATASETINFO_ID = " + xls.getPrimaryKey()));
        }
        for (int i = 0; i < tables.length; i++) {
            assertEquals(tables[i], before[i], count("SELECT COUNT(*) FROM " + tables[i]));
        }
        // dat's queries remain, so the cascade reaches only the deleted dataset.
        assertFalse(count("SELECT COUNT(*) FROM QUERY WHERE DATASETINFO_ID = " + dat.getPrimaryKey()) == 0);
    }

    @Test public void databaseFaultsAreNotHidden() throws Exception {
        // the start's existence check: only a missing database is one to create
        String url = app.getSoftProperties().getProperty("db.url");
        TMP.newFolder("damaged");
        // A folder whose service.properties is garbage stands for a damaged store, which must
        // raise DAOException rather than return false.
        write("damaged/service.properties", "garbage");
        try {
            DAOFactory.dbExists(DAOFactory.DBType.DERBYEMBEDDED, "jdbc:derby:" + TMP.getRoot() + "/damaged", "compid", "compid");
            fail("a damaged database was taken for a missing one");
        } catch (DAOException ex) {
        } finally {
            // the check points the shared connection settings at the database it checked
            assertFalse(DAOFactory.dbExists(DAOFactory.DBType.DERBYEMBEDDED, "jdbc:derby:" + TMP.getRoot() + "/none", "compid", "compid"));
            // The 'none' folder is never created, so dbExists answers false. Checking url last
            // points the shared settings back at the test database for what follows.
            assertTrue(DAOFactory.dbExists(DAOFactory.DBType.DERBYEMBEDDED, url, "compid", "compid"));
        }

        // a protein without a sequence reference, which the foreign key method accepts
        Protein prot = new Protein("sp|NOSEQ|NOSEQ", "no sequence", "");
        prot.setProtSeq(null);
        // Passes only if add returns without an exception; nothing is read back.
        DAOFactory.getInstance().getProteinDAO().add(prot);
    }
}
