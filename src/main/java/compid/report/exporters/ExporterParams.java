/*
 * Parameters common to every exporter: the report model to export, annotated as internal, and
 * includeParameters, true by default, which ExcelExporter reads to decide whether to append the
 * report's parameters as an extra sheet.
 */
package compid.report.exporters;

import compid.report.ReportModel;

import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.ParameterCollection;

public class ExporterParams extends ParameterCollection
{
    @FieldAnnotations(name="Report", internal=true)
    private ReportModel reportModel=null;
    @FieldAnnotations(name="Include parameters",
            description="Include parameters as an extra page")
    boolean includeParameters=true;

    public ReportModel getReportModel()
    {
        return reportModel;
    }

    public boolean getIncludeParameters()
    {
        return includeParameters;
    }
}
