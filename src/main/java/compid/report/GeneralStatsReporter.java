/*
 * Produces a single two-column property/value page of statistics for the union of the selected
 * datasets. createReport asks the query handler for counts of queries with peptide hits, distinct
 * peptides and distinct proteins, each in one row. When per-protein stats are enabled, it also
 * summarizes the per-protein query counts and distinct-peptide counts as min, median, max and
 * standard deviation. The finished page is wrapped in a report that reuses the page's title and
 * subtitle.
 */
package compid.report;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.QueryHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;

import net.aavalla.utils.general.BasicStatNumbers;
import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.validators.StringValidator;

public class GeneralStatsReporter extends Reporter<GeneralStatsReporter.GeneralStatsReporterParams>
{

    public final class GeneralStatsReporterParams extends ReporterParams
    {

        @FieldAnnotations(name = "Report Title", validator = StringValidator.class, validatorSettings =
        {
            "1",
            "64",
            "$$$[NULL]$$$_represents_null"
        })
        private String reportTitle = "General Statistics";
        /**
         * The validator rejects a null or empty collection; createReport calls getCollection on it
         * with no null check.
         */
        @FieldAnnotations(name = "Datasets", validator = DatasetCollectionNotEmptyValidator.class, description = "Datasets to include")
        private DatasetCollection dataSets;
        /**
         * Controls the eight extra min, median, max and SD rows, four for queries and four for
         * peptides per protein.
         */
        @FieldAnnotations(name = "Include 'per Protein' Stats", description = "Includes statistics for the amount of \nqueries and peptides per protein")
        private boolean includePerProteinStats = true;

        public GeneralStatsReporterParams()
        {
            setDescription("Generates general statistical information about the amounts "
                    + "<br/>of queries and peptides in relation to the matched proteins "
                    + "<br/>in the given dataset (union). ");
            setHelpID("statistics");
        }

    }

    /**
     * Declares only database reading plus a conflict with database writing; unlike the other
     * reporters, it does not add the MEMORY category.
     */
    public GeneralStatsReporter()
    {
        addCategory(JobCategory.DB_READ);

        addConflictingCategory(JobCategory.DB_WRITE);

        setName("General Statistics Reporter");
    }

    @Override
    protected GeneralStatsReporterParams getNonfinalEditableParameters()
    {
        return new GeneralStatsReporterParams();
    }

    @Override
    public ReportModel createReport(GeneralStatsReporterParams p) throws DAOException
    {
        QueryHandler qh = DAOFactory.getInstance().getQueryHandler();
        
        String subTitle;
        // Pluralises the subtitle: two or more datasets give "Datasets: {name}", a single one
        // gives "Dataset: name".
        if(p.dataSets.getCollection().size()>1)
            subTitle = "Datasets: {" + p.dataSets.getName() + "}";
        else
            subTitle = "Dataset: " + p.dataSets.getName();

        ReportPageModel page = new ReportPageModel(p.reportTitle, subTitle);
        page.addColumn("Property");
        page.addColumn("Value");
        
        // Each row is a fresh two-element list, the label followed by the value from the query
        // handler.
        ArrayList<Object> row = new ArrayList(2);
        row.add("Queries resulting in Peptide hit");
        row.add(qh.getQueriesWhichFoundPeptidesInDatasetsCount(p.dataSets.getCollection()));
        page.addRow(row);
        
        row = new ArrayList(2);
        // Counts only the queries whose peptide hits are assigned to a protein, as opposed to the
        // row above.
        row.add("Queries resulting in Peptide hit assigned to Protein");
        row.add(qh.getQueriesWhichFoundPeptidesInProteinsInDatasetsCount(p.dataSets.getCollection()));
        page.addRow(row);
        
        row = new ArrayList(2);
        row.add("Distinct Peptides");
        row.add(qh.getDistinctPeptidesInDataSetsCount(p.dataSets.getCollection()));
        page.addRow(row);
        
        row = new ArrayList(2);
        row.add("Distinct Peptides assigned to Proteins");
        row.add(qh.getDistinctPepsUsedInProtsByDataSetsCount(p.dataSets.getCollection()));
        page.addRow(row);
        
        row = new ArrayList(2);
        row.add("Distinct Proteins by accession");
        row.add(qh.getDistinctProteinCount(p.dataSets.getCollection()));
        page.addRow(row);
        

        
        
        if (p.includePerProteinStats)
        {
            // Pattern keeps at least one integer digit and exactly two decimals, so 3.14159 shows
            // as "3.14" and 0.5 as "0.50"; only the SD rows are formatted, while min, median and
            // max are added as they are.
            DecimalFormat twoDigit = new DecimalFormat("###############0.00");
            Collection<Integer> countSet = qh.getQueryHitCountsPerProtein(p.dataSets.getCollection());
            BasicStatNumbers stats = new BasicStatNumbers(countSet);

            row = new ArrayList(2);
            row.add("Queries per Protein, min");
            row.add(stats.min);
            page.addRow(row);

            row = new ArrayList(2);
            row.add("Queries per Protein, median");
            row.add(stats.median);
            page.addRow(row);

            row = new ArrayList(2);
            row.add("Queries per Protein, max");
            row.add(stats.max);
            page.addRow(row);

            row = new ArrayList(2);
            row.add("Queries per Protein, SD");
            row.add(twoDigit.format(stats.sd));
            page.addRow(row);

            countSet.clear();
            // The same four statistics are recomputed over the distinct-peptide counts per
            // protein.
            countSet = qh.getDistinctPeptideCountsPerProtein(p.dataSets.getCollection());
            stats = new BasicStatNumbers(countSet);


            row = new ArrayList(2);
            row.add("Peptides per Protein, min");
            row.add(stats.min);
            page.addRow(row);

            row = new ArrayList(2);
            row.add("Peptides per Protein, median");
            row.add(stats.median);
            page.addRow(row);

            row = new ArrayList(2);
            row.add("Peptides per Protein, max");
            row.add(stats.max);
            page.addRow(row);

            row = new ArrayList(2);
            row.add("Peptides per Protein, SD");
            row.add(twoDigit.format(stats.sd));
            page.addRow(row);

            countSet.clear();
        }

        // The page is marked final before it goes into the report, which gets the same title and
        // subtitle.
        page.setPageIsFinal();
        ReportModel report = new ReportModel(p.reportTitle, subTitle, p);
        report.addPage(page);
        
        return report;
    }
}
