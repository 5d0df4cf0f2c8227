/*
 * Builds the Swing view of one report: the subtitle sits at the top, and below it a tabbed pane
 * holds one tab per page in the order the pages were added. Venn pages are drawn as an image and
 * every other page is shown as a scrollable table. The same held report also drives two actions: a
 * non-modal dialog that lists its parameters, and an Excel export whose parameter dialog hands the
 * exporter to the application's job pool.
 */
package compid.gui;

import compid.application.CompidApp;
import compid.report.ReportModel;
import compid.report.ReportPageModel;
import compid.report.VennReportPageModel;
import compid.report.exporters.ExcelExporter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import net.aavalla.utils.gui.twovenn.VennCreator;
import net.aavalla.utils.gui.twovenn.VennDrawData;
import net.aavalla.utils.gui.twovenn.VennParameters;
import net.aavalla.utils.jobpool.parameters.gui.ParameterDialog;

/**
 * A report tab: the report's subtitle and one tab for each page of the report.
 */
public class ReportViewPanel extends JPanel {

    private static final int VENN_WIDTH = 500;
    private static final int VENN_HEIGHT = 300;
    private static final String TOOLTIP_BREAK_SYMBOL = "; ";

    private final ReportModel report;

    public ReportViewPanel(ReportModel report) {
        super(new BorderLayout());
        this.report = report;

        JLabel subTitleLabel = new JLabel(report.getSubTitle());
        // The empty border pads the subtitle by 6 px above and below and 12 px at the sides,
        // without drawing a line.
        subTitleLabel.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        add(subTitleLabel, BorderLayout.NORTH);

        JTabbedPane pagesPane = new JTabbedPane();
        for (ReportPageModel page : report) {
            // The null is the tab icon, and the page's subtitle becomes the tab's tooltip.
            pagesPane.addTab(page.getTitle(), null, createPageView(page), page.getSubTitle());
        }
        add(pagesPane, BorderLayout.CENTER);
    }

    /**
     * Report > Show parameters: shows the parameters the report was made with.
     */
    public void showParameters() {
        // The dialog is non-modal (false), so the main window stays usable. Each call builds a new
        // dialog, and DISPOSE_ON_CLOSE releases it when it is closed.
        JDialog dialog = new JDialog(CompidApp.getApplication().getMainFrame(),
                "Parameters: " + report.getTitle(), false);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The parameters page is rebuilt on every call and comes back final, so its table cannot
        // be edited.
        dialog.getContentPane().add(createTableView(report.getParametersAsPage()));
        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(CompidApp.getApplication().getMainFrame());
        dialog.setVisible(true);
    }

    /**
     * Report > Export > Excel: asks for the export parameters and runs the export.
     */
    public void exportToExcel() {
        // The main view must be a CompidView, or this cast throws ClassCastException.
        CompidView view = (CompidView) CompidApp.getApplication().getMainView();
        ExcelExporter exporter = new ExcelExporter();
        // Putting the report into the exporter's "Report" field before the dialog opens means the
        // dialog starts with this report already chosen.
        exporter.getParameters().getFieldInstance("Report").setValue(report);
        exporter.addJobFinishedListenerSwing(view);
        ParameterDialog dialog = new ParameterDialog(
                CompidApp.getApplication().getMainFrame(),
                false,
                exporter,
                CompidApp.getApplication().getJobPool(),
                view.applicationIcon);
        dialog.setVisible(true);
    }

    private Component createPageView(ReportPageModel page) {
        // The Venn check has to come first: a VennReportPageModel is also a ReportPageModel and
        // would otherwise get a table.
        if (page instanceof VennReportPageModel) {
            return createVennView((VennReportPageModel) page);
        }
        return createTableView(page);
    }

    private Component createTableView(ReportPageModel page) {
        CompidTable table = new CompidTable();
        table.setTooltipBreakSymbol(TOOLTIP_BREAK_SYMBOL);
        table.setModel(page);
        return new JScrollPane(table);
    }

    /**
     * Draws the page's Venn diagram into an image.
     */
    private Component createVennView(VennReportPageModel page) {
        JLabel vennLabel = new JLabel();
        vennLabel.setHorizontalAlignment(SwingConstants.CENTER);
        try {
            // The drawing calls get a clone, not the page's own parameters object.
            VennParameters vp = page.getVennParameters().clone();
            // The layout is computed for a fixed 500 x 300 area.
            VennDrawData drawData = VennCreator.calculateVennDrawData(vp, VENN_WIDTH, VENN_HEIGHT);
            vennLabel.setIcon(new ImageIcon(VennCreator.createVennImage(vp, drawData, true)));
        } catch (Exception ex) {
            ex.printStackTrace();
            vennLabel.setText("The diagram could not be drawn: " + ex.getMessage());
        }
        return new JScrollPane(vennLabel);
    }

}
