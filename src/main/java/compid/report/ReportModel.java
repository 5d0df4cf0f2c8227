package compid.report;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.aavalla.utils.jobpool.parameters.FieldInstance;

/**
 * A report: a title, a subtitle, the parameters it was made with and its pages in order.
 */
public class ReportModel implements Iterable<ReportPageModel>
{

    private final String title;
    private final String subTitle;
    private final ReporterParams parameters;
    private final List<ReportPageModel> pages = new ArrayList<ReportPageModel>();

    public ReportModel(String title, String subTitle, ReporterParams parameters)
    {
        this.title = title;
        this.subTitle = subTitle;
        this.parameters = parameters;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    /**
     * Adds a page after the pages added before.
     * @param page the page to add
     */
    public void addPage(ReportPageModel page)
    {
        pages.add(page);
    }

    public Iterator<ReportPageModel> iterator()
    {
        return pages.iterator();
    }

    /**
     * Gives the parameters of the report (except the internal ones) as a page of
     * names and values.
     * @return a final page with the columns "Parameter" and "Value"
     */
    public ReportPageModel getParametersAsPage()
    {
        ReportPageModel page = new ReportPageModel("Parameters", title);
        page.addColumn("Parameter");
        page.addColumn("Value");
        for (FieldInstance field : parameters.getFieldInstances())
        {
            if (field.getAnnotations().internal())
            {
                continue;
            }
            List<Object> row = new ArrayList<Object>(2);
            row.add(field.getName());
            Object value = field.getValue();
            row.add(value == null ? "" : value);
            page.addRow(row);
        }
        page.setPageIsFinal();
        return page;
    }

}
