package compid.report;

import compid.data.DAOException;

import net.aavalla.utils.jobpool.ParameterizedJob;

/**
 * A job that creates a report. Its result is the ReportModel made by createReport.
 */
public abstract class Reporter<P extends ReporterParams> extends ParameterizedJob<ReportModel, P>
{

    /**
     * Creates the report.
     * @param p the parameters chosen by the user
     * @return the finished report
     * @throws DAOException if the database can not be read
     */
    protected abstract ReportModel createReport(P p) throws DAOException;

    /**
     * Each reporter's job result is exactly what its createReport returns, so subclasses override
     * createReport rather than work.
     */
    @Override
    protected ReportModel work(P p) throws Throwable
    {
        return createReport(p);
    }

}
