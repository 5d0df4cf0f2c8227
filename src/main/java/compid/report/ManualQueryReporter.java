/*
 * Runs a user-entered SQL statement and shows its result as a single report page. The parameters
 * hold a title and the query text, and validateFieldRelations accepts only text that starts with
 * SELECT. createReport passes the query and an empty page to the query handler's
 * executeManualQuery, then marks the page final and adds it to a report with the same title.
 */
package compid.report;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.QueryHandler;

import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.validators.StringValidator;

/**
 * Manual query reporter
 */
public class ManualQueryReporter extends Reporter<ManualQueryReporter.ManualQueryReporterParams>
{

    public final class ManualQueryReporterParams extends ReporterParams
    {

        @FieldAnnotations(name = "Report Title", validator = StringValidator.class, validatorSettings =
        {
            "1",
            "64",
            "$$$[NULL]$$$_represents_null"
        })
        private String reportTitle = "Manual Query Results";
        /**
         * Shown as an eight-line text field, with "SELECT " as its starting value.
         */
        @FieldAnnotations(name = "SQL Query", lines = 8)
        private String query = "SELECT ";

        @Override
        public synchronized String validateFieldRelations()
        {
            // Trims and upper-cases the text before the check, so "  select * from t" passes;
            // anything else returns the error message.
            return query.trim().toUpperCase().startsWith("SELECT") ? null : "Query must start with SELECT";
        }

        public ManualQueryReporterParams()
        {
            setDescription("Executes a manual query. See documentation for help.");
            setHelpID("manquery");
        }
    }

    /**
     * Declares memory use and database reading, and a conflict with database-writing jobs.
     */
    public ManualQueryReporter()
    {
        addCategory(JobCategory.MEMORY);
        addCategory(JobCategory.DB_READ);
        addConflictingCategory(JobCategory.DB_WRITE);

        setName("Manual Query");

    }

    @Override
    protected ReportModel createReport(ManualQueryReporterParams p) throws DAOException
    {
        QueryHandler qh = DAOFactory.getInstance().getQueryHandler();
       
        ReportPageModel page = new ReportPageModel(p.reportTitle, "Results of Manual Query");
        ReportModel report = new ReportModel(p.reportTitle, "Results of Manual Query", p);
        // Runs before the page is marked final, since this call is what puts the query results
        // onto the page.
        qh.executeManualQuery(p.query, page);
        page.setPageIsFinal();
        report.addPage(page);
        return report;
    }

    @Override
    protected ManualQueryReporterParams getNonfinalEditableParameters()
    {
        return new ManualQueryReporterParams();
    }

    
}
