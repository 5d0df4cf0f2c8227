package compid.report;

import net.aavalla.utils.gui.twovenn.VennParameters;

/**
 * A report page holding a Venn diagram of two sets instead of table rows.
 */
public class VennReportPageModel extends ReportPageModel
{

    private final VennParameters vennParameters;

    public VennReportPageModel(String title, String subTitle, VennParameters vennParameters)
    {
        super(title, subTitle);
        this.vennParameters = vennParameters;
    }

    public VennParameters getVennParameters()
    {
        return vennParameters;
    }

}
