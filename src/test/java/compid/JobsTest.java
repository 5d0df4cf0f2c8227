/*
 * Runs each job end to end through JobTestBase and checks what it produces against the samples.
 * Fields are set by name, the job runs on the application's pool, and the result is checked in one
 * of three ways: a report page, a file read back from disk, or a row count by SQL. The three
 * samples are imported once into the shared database before the tests. Tests that import more use
 * titles of their own, 'edited' and 'doomed', so those datasets stay apart from dat, xml and xls.
 * The expected numbers follow from the sample files' contents, so editing a sample means editing
 * these constants.
 */
package compid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import compid.application.DatasetDeleter;
import compid.application.JobTestBase;
import compid.data.tuples.DatasetInfo;
import compid.importers.FASTAImporter;
import compid.importers.MascotDatImporter;
import compid.importers.ParagonExcelImporter;
import compid.importers.ParagonXmlImporter;
import compid.report.CommonPeptidesReporter;
import compid.report.GeneralStatsReporter;
import compid.report.ManualQueryReporter;
import compid.report.ReportPageModel;
import compid.report.VennReportPageModel;
import compid.report.exporters.ExcelExporter;
import compid.report.protgroup.ProtGroupReporter;
import compid.tools.FASTACompactor;
import compid.tools.FASTARandomizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import net.aavalla.utils.gui.twovenn.VennParameters;
import net.aavalla.utils.jobpool.parameters.OutputFile;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test a job of shared/JOBS.md that runs without the main window: the real job on the
 * program's pool and database, on the samples.
 */
public class JobsTest extends JobTestBase {

    /**
     * Filled once by importSamples and shared by the tests; each is the DatasetInfo from the
     * program's dataset list, so getPrimaryKey can limit the SQL counts to one dataset.
     */
    private static DatasetInfo dat, xml, xls;

    /**
     * JUnit runs JobTestBase.joinProgram first, so the application and database exist before these
     * imports; each import waits until the dataset list shows its title.
     */
    @BeforeClass public static void importSamples() throws Throwable {
        dat = importSample(new MascotDatImporter(), sample("sample.dat"), "dat");
        xml = importSample(new ParagonXmlImporter(), sample("sample-paragon.xml"), "xml");
        xls = importSample(new ParagonExcelImporter(), sample("sample-paragon.xls"), "xls");
    }

    /** The dataset's row in the main window's table, and its protein hit to peptide hit joins. */
    private static void assertImported(DatasetInfo ds, String counts, String software, String params, int joins) throws Exception {
        // Rebuilds the datasets table as a report page and scans all its rows. The last row whose
        // first cell equals the name wins. If none matches, row stays null and the subList below
        // throws instead of failing an assertion.
        ReportPageModel table = app.getDatasetsHandler().getAsReportModel();
        Vector<?> row = null;
        for (Object r : table.getDataVector()) {
            row = ((Vector<?>) r).get(0).equals(ds.getName()) ? (Vector<?>) r : row;
        }
        // The expected description is 'd ' plus the title and the database is 'SampleDB', because
        // importSample passes exactly these values. The counts, software and parameters strings
        // come from the import itself.
        assertEquals(Arrays.asList(ds.getName(), "d " + ds.getName(), counts, "SampleDB", software, params), row.subList(0, 6));
        // Column 6 is checked only for being filled; its value is not compared.
        assertTrue(row.get(6) != null);
        // Counts the join rows between protein hits and peptide hits of this dataset alone, by
        // reaching its DATASETINFO_ID through PROTEINHIT.
        assertEquals(joins, count("SELECT COUNT(*) FROM PROTPEPTHITSJOIN j JOIN PROTEINHIT h ON j.PROTEINHIT_ID = h.PROTEINHIT_ID"
                + " WHERE h.DATASETINFO_ID = " + ds.getPrimaryKey()));
    }

    /**
     * Seven joins for three peptide hits means some peptide hits are joined to more than one
     * protein hit. Queries: 4 against 3 peptide hits leaves one query without a hit, the one
     * checked below.
     */
    @Test public void importMascotDat() throws Exception {
        assertImported(dat, "Proteins: 3; Peptides: 3; Peptide hits: 3; Queries: 4", "Mascot", "Max Groups = 6000; "
                + "Bold Red = true; Mudpit = true; Winner Prob Cutoff = 0.05; Ignore IonsScore below = 0.00; Subset threshold = 1.00; "
                + "Min Peptide length = 0; Complete Sub Proteins = true; Subset Sub Proteins = true; Unassigned Peptides = true", 7);
        // the query without a match is kept, with its m/z
        assertEquals(1, count("SELECT COUNT(*) FROM QUERY WHERE DATASETINFO_ID = " + dat.getPrimaryKey()
                + " AND SCANTITLE = '1.1.1.1004.1' AND SUBMITTEDMASS = 507.7712"));
    }

    /**
     * Five peptide hits with five joins. The accession must then reach a PROTSEQ row of 231
     * residues.
     */
    @Test public void importParagonXml() throws Exception {
        assertImported(xml, "Proteins: 3; Peptides: 5; Peptide hits: 5; Queries: 6", "Paragon", "Unassigned Peptides = true", 5);
        assertEquals(231, count("SELECT LENGTH(s.SEQUENCE) FROM PROTEIN p JOIN PROTSEQ s ON p.PROTSEQ_ID = s.PROTSEQ_ID"
                + " WHERE p.ACCESSION = 'sp|P00761|TRYP_PIG'"));
    }

    /**
     * Five peptide hits but only four joins, so at least one peptide hit is joined to no protein
     * hit.
     */
    @Test public void importParagonExcel() throws Throwable {
        assertImported(xls, "Proteins: 2; Peptides: 5; Peptide hits: 5; Queries: 6", "Paragon", "Unassigned Peptides = true", 4);
        // a blank "Prec z" falls back to the Z column
        assertEquals(2, count("SELECT CHARGE FROM QUERY WHERE DATASETINFO_ID = " + xls.getPrimaryKey() + " AND SCANTITLE = '1.1.1.1011.1'"));
        // the same with a blank row under the protein headers, a protein number given by a formula,
        // an unassigned peptide given a protein number not in the protein sheet
        // and a later sheet with protein headers in other columns
        File edited = new File(TMP.getRoot(), "edited.xls");
        // Edits a copy of the sample in memory. try-with-resources closes both the workbook and
        // the output stream after the write.
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(sample("sample-paragon.xls")));
                FileOutputStream out = new FileOutputStream(edited)) {
            HSSFSheet proteins = wb.getSheetAt(0);
            // Moves rows 3 and 4 (0-based) down by one onto rows 4 and 5, then removes what row 3
            // holds so that it is empty.
            proteins.shiftRows(3, 4, 1);
            proteins.removeRow(proteins.getRow(3));
            // Column 5 of row 3 on the second sheet becomes a formula whose value is 1 rather than
            // a plain number.
            wb.getSheetAt(1).getRow(3).getCell(5).setCellFormula("2-1");
            // createCell is used because this cell is absent in the sample.
            wb.getSheetAt(1).getRow(6).createCell(5).setCellValue(3);
            // Appended after the sample's sheets; it holds only a header row, with Accession in
            // column 5.
            HSSFRow headers = wb.createSheet("Peptide Summary").createRow(0);
            String[] names = {"Sequence", "N", "Unused", "Total", "%Cov", "Accession", "Name", "Species"};
            for (int c = 0; c < names.length; c++) {
                headers.createCell(c).setCellValue(names[c]);
            }
            // Stores the computed result of the new formula in the file. Without this, a reader of
            // cached values would not see the 1.
            HSSFFormulaEvaluator.evaluateAllFormulaCells(wb);
            wb.write(out);
        }
        // The same counts as the untouched file show that each edit is skipped or read like the
        // original. The new title keeps this dataset apart from xls.
        assertImported(importSample(new ParagonExcelImporter(), edited, "edited"),
                "Proteins: 2; Peptides: 5; Peptide hits: 5; Queries: 6", "Paragon", "Unassigned Peptides = true", 4);
    }

    /**
     * The returned message is the job's result. 607 is the albumin length stored afterwards, and
     * the decoy test expects the same length after reversal.
     */
    @Test public void importSequences() throws Throwable {
        assertEquals("3 protein sequences added. Database now contains 0 proteins without sequence.",
                run(new FASTAImporter(), "Input file (FASTA)", sample("sample.fasta")));
        assertEquals(607, count("SELECT LENGTH(s.SEQUENCE) FROM PROTEIN p JOIN PROTSEQ s ON p.PROTSEQ_ID = s.PROTSEQ_ID"
                + " WHERE p.ACCESSION = 'sp|P02769|ALBU_BOVIN'"));
    }

    /**
     * Groups of dat (X) against xml (Y). One group is common, none is only in X and one is only in
     * Y, out of three groups before clustering.
     */
    @Test public void proteinGroupsReport() throws Throwable {
        Object report = run(new ProtGroupReporter(), "Left Datasets (X)", datasets(dat), "Right Datasets (Y)", datasets(xml));
        ReportPageModel summary = page(report, "Summary");
        assertEquals(1, value(summary, "X, Y: Common Groups"));
        assertEquals(0, value(summary, "X: Unique Groups"));
        assertEquals(1, value(summary, "Y: Unique Groups"));
        assertEquals(3, value(summary, "X, Y: All Groups before clustering"));
        ReportPageModel common = page(report, "Common");
        // Column 2 of the common page joins the group's accessions with '; ', and column 12 holds
        // only one of them.
        assertEquals("sp|P02769|ALBU_BOVIN; sp|P14639|ALBU_SHEEP", common.getValueAt(0, 2));
        assertEquals("sp|P02769|ALBU_BOVIN", common.getValueAt(0, 12));
        assertEquals("sp|P00761|TRYP_PIG", page(report, "Unique in Y").getValueAt(0, 2));
        VennParameters venn = ((VennReportPageModel) page(report, "Diagram")).getVennParameters();
        // The Venn totals follow from the summary: X has its 1 common group, and Y has that group
        // plus its 1 unique one, so 1, 2 and an intersection of 1.
        assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(venn.getaTotal(), venn.getbTotal(), venn.getAbIntersect()));
    }

    @Test public void commonPeptidesReport() throws Throwable {
        // Only the left side is set, so the report covers xml alone. Its summary row is keyed by
        // the dataset name.
        Object report = run(new CommonPeptidesReporter(), "Left datasets (X)", datasets(xml));
        assertEquals(4, value(page(report, "Summary"), "xml"));
        ReportPageModel list = page(report, "Peptide List");
        // A set, so that row order and repeated rows do not change the outcome. The four peptides
        // match the count of 4 in the summary.
        HashSet<Object> peptides = new HashSet<Object>();
        for (int r = 0; r < list.getRowCount(); r++) {
            peptides.add(list.getValueAt(r, 0));
        }
        assertEquals(new HashSet<Object>(Arrays.asList("LVNELTEFAK", "YLYEIAR", "VATVSLPR", "LSSPATLNSR")), peptides);
    }

    @Test public void generalStatisticsReport() throws Throwable {
        ReportPageModel stats = page(run(new GeneralStatsReporter(), "Datasets", datasets(xml)), "General Statistics");
        // Of 5 queries with a peptide hit, 4 reach a protein. This agrees with the five peptide
        // hits and four joins counted for the xml import.
        assertEquals(5, value(stats, "Queries resulting in Peptide hit"));
        assertEquals(4, value(stats, "Queries resulting in Peptide hit assigned to Protein"));
        assertEquals(4, value(stats, "Distinct Peptides assigned to Proteins"));
        assertEquals(3, value(stats, "Distinct Proteins by accession"));
        // Read through Number, because the page may hold these as any numeric type; the delta of 0
        // asks for exact values.
        assertEquals(1.0, ((Number) value(stats, "Queries per Protein, min")).doubleValue(), 0);
        assertEquals(2.0, ((Number) value(stats, "Peptides per Protein, median")).doubleValue(), 0);
    }

    @Test public void manualQueryReport() throws Throwable {
        // The SQL text reaches the database as typed, and the page's column names are the selected
        // columns.
        ReportPageModel result = page(run(new ManualQueryReporter(), "SQL Query",
                "SELECT DSNAME, ALGORITHM FROM DATASETINFO WHERE DSNAME = 'xml'"), "Manual Query Results");
        assertEquals("DSNAME ALGORITHM", result.getColumnName(0) + " " + result.getColumnName(1));
        assertEquals(Arrays.asList("xml", "PARAGON"), row(result, 0));
    }

    @Test public void deleteDatasets() throws Throwable {
        // a copy of the XML sample with one peptide of its own
        File doomed = write("doomed.xml", text("sample-paragon.xml").replace("VATVSLPR", "VATVSLPK"));
        DatasetInfo ds = importSample(new ParagonXmlImporter(), doomed, "doomed");
        assertEquals(1, count("SELECT COUNT(*) FROM DATASETINFO WHERE DSNAME = 'doomed'"));
        // The result is the deleter's message, spelling included. The dataset list is refreshed
        // after the job, so the loop polls up to 30 seconds for the title to disappear.
        assertEquals("Deleted 1 datasets succesfully", run(new DatasetDeleter(), "Datasets", datasets(ds)));
        long end = System.currentTimeMillis() + 30000;
        while (app.getDatasetsHandler().titleExists("doomed") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse("still in the table", app.getDatasetsHandler().titleExists("doomed"));
        assertEquals(0, count("SELECT COUNT(*) FROM QUERY WHERE DATASETINFO_ID = " + ds.getPrimaryKey()));
        // The peptide that only this dataset had is gone, while VATVSLPR, still used by xml,
        // stays.
        assertEquals(0, count("SELECT COUNT(*) FROM PEPTIDE WHERE PEPSEQUENCE = 'VATVSLPK'"));
        assertEquals(1, count("SELECT COUNT(*) FROM PEPTIDE WHERE PEPSEQUENCE = 'VATVSLPR'"));
    }

    @Test public void exportReportToExcel() throws Throwable {
        // Exports the dat against xml group report. The file must hold only the sheets listed, in
        // that order, with a Parameters sheet after the report pages.
        Object report = run(new ProtGroupReporter(), "Left Datasets (X)", datasets(dat), "Right Datasets (Y)", datasets(xml));
        File out = new File(TMP.getRoot(), "report.xls");
        assertEquals("Report exported successfully.", run(new ExcelExporter(), "Report", report, "Output file", new OutputFile(out.getPath())));
        try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(out))) {
            List<String> sheets = new ArrayList<String>();
            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                sheets.add(wb.getSheetName(i));
            }
            // the empty "Unique in X" page is left out
            assertEquals(Arrays.asList("Diagram", "Summary", "Common", "Unique in Y", "Parameters"), sheets);
            assertEquals(1, wb.getAllPictures().size());
            HSSFSheet summary = wb.getSheet("Summary");
            // The summary key and its value land in columns 0 and 1 of row 4, with the value 1 the
            // report page gave.
            assertEquals("X, Y: Common Groups", summary.getRow(4).getCell(0).getStringCellValue());
            assertEquals(1, summary.getRow(4).getCell(1).getNumericCellValue(), 0);
        }
        // a page titled like the parameters page, and a title no sheet name can hold
        for (String title : new String[] {"Parameters", "Datasets/titles of the manual query report"}) {
            // Each output file is named by the title's length, 10.xls and 42.xls, so the two don't
            // overwrite each other. The first title clashes with the Parameters sheet. The second
            // has a '/' and runs past 31 characters, and Excel sheet names allow neither.
            Object manual = run(new ManualQueryReporter(), "Report Title", title, "SQL Query", "SELECT DSNAME FROM DATASETINFO");
            assertEquals("Report exported successfully.", run(new ExcelExporter(), "Report", manual,
                    "Output file", new OutputFile(new File(TMP.getRoot(), title.length() + ".xls").getPath())));
        }
    }

    @Test public void decoyDatabase() throws Throwable {
        File out = new File(TMP.getRoot(), "decoy.fasta");
        // The randomizer returns null as its result. Only the output file is checked.
        assertNull(run(new FASTARandomizer(), "Input file", sample("sample.fasta"), "Output file", new OutputFile(out.getPath())));
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(">sp|REV-P02769|ALBU_BOVIN Reversed, was Serum albumin OS=Bos taurus OX=9913 GN=ALB PE=1 SV=4", lines.get(0));
        StringBuilder seq = new StringBuilder();
        // Reads the first entry's sequence lines up to the next header; each line must be at most
        // 70 characters, and together they must make 607 residues, the same as the albumin entry
        // before reversal.
        for (int i = 1; !lines.get(i).startsWith(">"); i++) {
            assertTrue(lines.get(i).length() <= 70);
            seq.append(lines.get(i));
        }
        assertEquals(607, seq.length());
        assertTrue(seq.toString(), seq.toString().startsWith("ALATQTSVV") && seq.toString().endsWith("FTVWKM"));
        // Counts the headers over the whole file, one per entry written.
        assertEquals(5, lines.stream().filter(l -> l.startsWith(">")).count());
    }

    @Test public void fastaCompactor() throws Throwable {
        File out = new File(TMP.getRoot(), "compact.fasta");
        // Keeps the entries that match 'albumin'. The message and the header count agree on 4, and
        // the trypsin entry is left out.
        assertEquals("Output file has 4 matching sequences.", run(new FASTACompactor(), "Input file", sample("sample.fasta"),
                "Output file", new OutputFile(out.getPath()), "Match string", "albumin"));
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(4, lines.stream().filter(l -> l.startsWith(">")).count());
        assertFalse(lines.toString().contains("TRYP_PIG"));
    }
}
