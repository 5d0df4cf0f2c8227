/*
 * Main application window. It builds the menu bar, a dataset table and a tabbed area, and wires
 * most menu items to one pattern: create a fresh importer, reporter or tool job, register this
 * view as its finished-listener, and open a non-modal ParameterDialog bound to the application's
 * shared job pool. When a job finishes, jobFinished turns a ReportModel result into a new closable
 * tab, shows a String result in a message box, and shows failures as error dialogs. Change
 * notifications from the datasets handler rebuild the table model, update the status label and
 * enable or disable the menus that need a connection or datasets. Selecting a tab shows or hides
 * the Report menu, and an exit listener asks for confirmation while root jobs run or report tabs
 * are open.
 */
package compid.gui;

import compid.application.CompidApp;
import compid.application.DatasetDeleter;
import compid.application.DatasetsChangedListener;
import compid.application.DatasetsHandler;
import compid.importers.FASTAImporter;
import compid.importers.MascotDatImporter;
import compid.importers.ParagonExcelImporter;
import compid.importers.ParagonXmlImporter;
import compid.report.CommonPeptidesReporter;
import compid.report.GeneralStatsReporter;
import compid.report.ManualQueryReporter;
import compid.report.ReportModel;
import compid.report.protgroup.ProtGroupReporter;
import compid.tools.FASTACompactor;
import compid.tools.FASTARandomizer;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.EventObject;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;

import net.aavalla.utils.general.BareBonesBrowserLaunch;
import net.aavalla.utils.gui.docbrowser.SimpleDocBrowser;
import net.aavalla.utils.gui.twovenn.VennDiagram;
import net.aavalla.utils.jobpool.JobFinishedListener;
import net.aavalla.utils.jobpool.JobResultEvent;
import net.aavalla.utils.jobpool.parameters.gui.ParameterDialog;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main frame.
 */
public class CompidView extends FrameView implements JobFinishedListener, DatasetsChangedListener{

    /**
     * Loaded once in the constructor from the "application.icon" resource. It is then reused as
     * the icon of the main frame, of every ParameterDialog opened from this view and of the Venn
     * diagram window.
     */
    public final Image applicationIcon;

    /**
     * The single help browser created in the constructor. It is shared with every later
     * ParameterDialog through the static setter, opened by showHelp, and opened on the import page
     * by the missing-parser dialog.
     */
    private final SimpleDocBrowser helpBrowser;


    /**
     * The order of steps matters. initComponents must run first because every later step uses
     * fields it creates, and the placeholder table model it installs is replaced here by the
     * handler's model.
     */
    public CompidView(SingleFrameApplication app) {
        super(app);

        // Until this returns, all widget fields such as mainTabbedPane, reportMenu and
        // datasetsTable are still null.
        initComponents();

        // Class.getResource resolves the help folder from the classpath and returns null if it is
        // not packaged there.
        URL url = getClass().getResource("/doc/help");
        helpBrowser = new SimpleDocBrowser(url, "index.xml", true, "Help Browser - Compid");
        // A static setter, so it affects every ParameterDialog created after this point, including
        // those opened by the menu handlers below.
        ParameterDialog.setBrowser(helpBrowser);
        // Tooltips stay visible for 15000 ms, which is 15 seconds, instead of the Swing default of
        // about 4 seconds. This gives longer tooltips such as those of the datasets table time to
        // be read.
        ToolTipManager.sharedInstance().setDismissDelay(TOOLTIPDURATION_MS);

        // customize close operation, to ask for confirmation while jobs are running or reports are open
        JFrame mainFrame = getFrame();
        // Closing the window must not dispose the frame directly. Instead, windowClosing below
        // routes the close request through the application's exit, which asks the registered exit
        // listeners first and can veto the close.
        mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        mainFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e){
                // Application.exit consults each ExitListener's canExit and only shuts down if all
                // of them agree, so the confirmation logic below also runs for the window close
                // button.
                CompidApp.getApplication().exit(e);
            }
        });
        CompidApp.getApplication().addExitListener((new Application.ExitListener(){

            // Decides whether exit may proceed without asking. It asks only when the database is
            // initialized and root jobs are unfinished, or when at least one report tab is open.
            // For example, with the database initialized, 0 jobs and only the datasets tab, it
            // returns true at once. With 3 jobs it asks and adds "There are 3 unfinished jobs
            // active."
            public boolean canExit(EventObject e) {
                int unfinishedJobs = CompidApp.getApplication().getJobPool().getUnfinishedRootJobsCount();
                boolean dbInitialized = CompidApp.getApplication().isDatabaseInitialized();
                // The datasets tab is always tab 0, so a count of 2 or more means at least one
                // report tab is open. Running jobs alone trigger the prompt only once the database
                // is initialized.
                if ((dbInitialized && unfinishedJobs != 0) || mainTabbedPane.getTabCount() >= 2){
                    String exitStr = "Do you really want to exit?";
                    // The job count line is appended only for a positive count. A prompt caused
                    // only by open report tabs therefore shows just the question.
                    if (unfinishedJobs > 0){
                        exitStr += "\nThere are " + unfinishedJobs + " unfinished jobs active.";
                    }
                    // Only an explicit Yes allows the exit. No, or dismissing the dialog, returns
                    // false and the application keeps running.
                    boolean bOkToExit = JOptionPane.showConfirmDialog(
                        getFrame(),
                        exitStr,
                        "Really exit?",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                    return bOkToExit;
                }
                return true;
            }

            // No clean-up is done here; everything relevant was decided in canExit.
            public void willExit(EventObject event) {}

        }));

        // set up icons
        applicationIcon = CompidApp.getInstance().getContext().getResourceMap(CompidView.class).getImageIcon("application.icon").getImage();
        // The frame shows the same image that is later given to dialogs and the Venn window.
        mainFrame.setIconImage(applicationIcon);

        // do not show report menu until the report tab is shown
        reportMenu.setVisible(false);

        // init states of various gui components
        importDatasetMenu.setEnabled(false);
        // These dataset-dependent menus start disabled. datasetsChanged is the only method here
        // that enables them: on a connection, and for report and delete also on at least one
        // dataset row.
        sequencesMenuItem.setEnabled(false);
        createReportMenu.setEnabled(false);
        deleteMenuItem.setEnabled(false);

        // init datasets handler
        DatasetsHandler dh = CompidApp.getApplication().getDatasetsHandler();
        // From now on, datasetsChanged is called whenever the handler's datasets or connection
        // change.
        dh.addDatasetsChangedListenerSwing(this);

        // init table
        datasetsTable.setTooltipBreakSymbol("; ");
        // Replaces the four-row placeholder model set in initComponents with the handler's current
        // datasets view.
        datasetsTable.setModel(dh.getAsReportModel());


        // show "introduction" help page
        helpBrowser.showPageById("intro");
        // Opens the help tree on the introduction page with all branches expanded, so the first
        // showHelp call shows the full contents.
        helpBrowser.expandAll();
    }

    @Action
    public void showAboutBox() {
        // The about box is centred on the main frame and shown through the application, which
        // manages the window's lifecycle.
        JFrame mainFrame = CompidApp.getApplication().getMainFrame();
        JDialog aboutBox = new CompidAboutBox(mainFrame);
        aboutBox.setLocationRelativeTo(mainFrame);
        CompidApp.getApplication().show(aboutBox);
    }

    @Action
    public void showHelp(){
        // The browser is built in the constructor, so this only makes the existing instance
        // visible again with whatever page it last showed.
        helpBrowser.setVisible(true);
    }

    /**
     * Rebuilds the table from a fresh report model on every change rather than patching rows. It
     * then derives the menu states: import and FASTA loading need only a connection, while reports
     * and delete also need at least one dataset. For example, connected with 0 rows enables import
     * and sequences but leaves report and delete disabled.
     */
    public void datasetsChanged(DatasetsHandler source) {
        // set the table model
        datasetsTable.setModel(source.getAsReportModel());

        // update gui if necessary
        boolean connected = source.isConnected();
        // Counted on the model just installed, so enabling does not depend on how the table view
        // is sorted.
        int rowCount = datasetsTable.getModel().getRowCount();
        if (connected){
            // The label shows the handler's URL and the dataset count.
            connStatusLabel.setText("Using database: " + source.getUrl() + " ("
                    + datasetsTable.getRowCount() + " datasets)");
        }
        else{
            // When not connected, all four dataset-dependent menus below are disabled regardless
            // of the row count.
            connStatusLabel.setText("Not connected to a database");
        }
        importDatasetMenu.setEnabled(connected);
        sequencesMenuItem.setEnabled(connected);
        // Report creation and delete also need at least one dataset row; the other two menus need
        // only the connection.
        createReportMenu.setEnabled(connected && (rowCount > 0));
        deleteMenuItem.setEnabled(connected && (rowCount > 0));
    }

    /**
     * Called for every job launched from this view, because each launcher registers this view
     * before opening its dialog. The result is handled in one of four ways: cancelled jobs are
     * ignored, failures get an error dialog, and a ReportModel or String result is shown. Any
     * other result type is dropped silently.
     */
    public void jobFinished(JobResultEvent event) {
        // A cancellation was requested by the user, so no dialog is shown for it.
        if (event.cancelled()){
            return;
        }
        if (event.failed()){
            Throwable error = event.getFailReason();
            String message;
            // An OutOfMemoryError gets a fixed hint about raising the maximum heap instead of its
            // own message, which says little about the remedy.
            if (error instanceof OutOfMemoryError){
                message = "Out of memory (heap).\nYou might want to increase memory available by \n"
                    + "editing Compid startup script and increasing \nthe value of  -Xmx parameter found therein.";
            }
            else{
                message = error.getMessage();
            }
            // log error
            error.printStackTrace();

            // The job's name from the event source heads the message, so the user can tell which
            // of several concurrent jobs failed.
            JOptionPane.showMessageDialog(
                CompidApp.getApplication().getMainFrame(),
                event.getSource().getName() + " failed with error: " + "\n" + message,
                "A Job has failed",
                JOptionPane.ERROR_MESSAGE);
        }
        else{
            // job was successful, report the result - if appropriate
            Object result = event.getResult();
            // Only these two result types are presented. Any other non-null result, or a null one,
            // leaves the GUI unchanged.
            if (result instanceof ReportModel){
                // if a report was generated, show it
                ReportModel report = (ReportModel)result;
                // Each report gets its own panel, so several reports can be open side by side as
                // separate tabs.
                ReportViewPanel rvp = new ReportViewPanel(report);
                // addTab appends at the end, which is why index getTabCount()-1 addresses the new
                // tab when its header is replaced by a closable one. The new tab is not selected
                // automatically, so the Report menu appears only once the user switches to it.
                mainTabbedPane.addTab(report.getTitle(), rvp);
                // add close button
                mainTabbedPane.setTabComponentAt(mainTabbedPane.getTabCount()-1, new ClosableTabComponent(mainTabbedPane));
            }
            else if (result instanceof String){
                // just show the result
                JOptionPane.showMessageDialog(
                        CompidApp.getApplication().getMainFrame(),
                        result.toString(),
                        event.getSource().getName() + " has finished",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new javax.swing.JPanel();
        mainTabbedPane = new javax.swing.JTabbedPane();
        datasetsPanel = new javax.swing.JPanel();
        datasetsToolbar = new javax.swing.JToolBar();
        connStatusLabel = new javax.swing.JLabel();
        datasetsScrollPane = new javax.swing.JScrollPane();
        datasetsTable = new CompidTable();
        // The icon is read again from the resource map because applicationIcon is assigned only
        // after initComponents returns and is still unset here.
        statusPanel1 = new StatusPanel(CompidApp.getInstance().getContext().getResourceMap(CompidView.class).getImageIcon("application.icon").getImage());
        menuBar = new javax.swing.JMenuBar();
        javax.swing.JMenu operationsMenu = new javax.swing.JMenu();
        importDatasetMenu = new javax.swing.JMenu();
        importMascotDatMenuItem = new javax.swing.JMenuItem();
        importParagonXmlMenuItem = new javax.swing.JMenuItem();
        importParagonExcelMenuItem = new javax.swing.JMenuItem();
        sequencesMenuItem = new javax.swing.JMenuItem();
        createReportMenu = new javax.swing.JMenu();
        proteinGroupsMenuItem = new javax.swing.JMenuItem();
        commonPeptidesMenuItem = new javax.swing.JMenuItem();
        generalStatsMenuItem = new javax.swing.JMenuItem();
        manualQueryMenuItem = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        deleteMenuItem = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        javax.swing.JMenuItem exitMenuItem = new javax.swing.JMenuItem();
        reportMenu = new javax.swing.JMenu();
        showReportParametersMenuItem = new javax.swing.JMenuItem();
        exportReportMenu = new javax.swing.JMenu();
        exportToExcelMenuItem = new javax.swing.JMenuItem();
        toolsMenu = new javax.swing.JMenu();
        decoyMenuItem = new javax.swing.JMenuItem();
        compactMenuItem = new javax.swing.JMenuItem();
        vennCreatorMenuItem = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        viewJobsMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenu helpMenu = new javax.swing.JMenu();
        helpMenuItem = new javax.swing.JMenuItem();
        javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
        visitWebsiteMenuItem = new javax.swing.JMenuItem();

        mainPanel.setName("mainPanel"); // NOI18N

        mainTabbedPane.setName("mainTabbedPane"); // NOI18N
        // Each change of the selected tab goes to mainTabbedPaneStateChanged, which shows or hides
        // the Report menu.
        mainTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                mainTabbedPaneStateChanged(evt);
            }
        });

        datasetsPanel.setName("datasetsPanel"); // NOI18N

        datasetsToolbar.setFloatable(false);
        datasetsToolbar.setRollover(true);
        datasetsToolbar.setName("datasetsToolbar"); // NOI18N

        // Menu texts, tooltips and icons below are looked up in this map under keys of the form
        // componentName.property.
        ResourceMap resourceMap = Application.getInstance(CompidApp.class).getContext().getResourceMap(CompidView.class);
        connStatusLabel.setText(resourceMap.getString("connStatusLabel.text")); // NOI18N
        connStatusLabel.setName("connStatusLabel"); // NOI18N
        datasetsToolbar.add(connStatusLabel);

        datasetsScrollPane.setName("datasetsScrollPane"); // NOI18N

        // With auto row sorting, JTable creates a new sorter each time setModel is called, so
        // sorting keeps working after datasetsChanged swaps the model.
        datasetsTable.setAutoCreateRowSorter(true);
        // A four-row placeholder model that the constructor replaces immediately with the datasets
        // handler's model.
        datasetsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        datasetsTable.setToolTipText(resourceMap.getString("datasetsTable.toolTipText")); // NOI18N
        datasetsTable.setName("datasetsTable"); // NOI18N
        datasetsScrollPane.setViewportView(datasetsTable);

        GroupLayout datasetsPanelLayout = new GroupLayout(datasetsPanel);
        datasetsPanel.setLayout(datasetsPanelLayout);
        datasetsPanelLayout.setHorizontalGroup(
            datasetsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(datasetsScrollPane, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
            .addGroup(datasetsPanelLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addComponent(datasetsToolbar, GroupLayout.DEFAULT_SIZE, 746, Short.MAX_VALUE)
                .addContainerGap())
        );
        datasetsPanelLayout.setVerticalGroup(
            datasetsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(datasetsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(datasetsToolbar, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(datasetsScrollPane, GroupLayout.DEFAULT_SIZE, 355, Short.MAX_VALUE))
        );

        // Added first, so the datasets panel is tab 0. Both the exit check and the report-menu
        // logic rely on that.
        mainTabbedPane.addTab(resourceMap.getString("datasetsPanel.TabConstraints.tabTitle"), datasetsPanel); // NOI18N

        statusPanel1.setName("statusPanel1"); // NOI18N

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainTabbedPane, GroupLayout.DEFAULT_SIZE, 775, Short.MAX_VALUE)
            .addComponent(statusPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 775, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, mainPanelLayout.createSequentialGroup()
                .addComponent(mainTabbedPane, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(statusPanel1, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        menuBar.setName("menuBar"); // NOI18N

        operationsMenu.setMnemonic('O');
        operationsMenu.setText(resourceMap.getString("operationsMenu.text")); // NOI18N
        operationsMenu.setName("operationsMenu"); // NOI18N

        importDatasetMenu.setIcon(resourceMap.getIcon("importDatasetMenu.icon")); // NOI18N
        importDatasetMenu.setMnemonic('1');
        importDatasetMenu.setText(resourceMap.getString("importDatasetMenu.text")); // NOI18N
        importDatasetMenu.setName("importDatasetMenu"); // NOI18N

        // Maps @Action method names of this view, such as showHelp and showAboutBox, to Swing
        // actions that menu items can use.
        ActionMap actionMap = Application.getInstance(CompidApp.class).getContext().getActionMap(CompidView.class, this);
        importMascotDatMenuItem.setAction(actionMap.get("importDataset")); // NOI18N
        importMascotDatMenuItem.setText(resourceMap.getString("importMascotDatMenuItem.text")); // NOI18N
        importMascotDatMenuItem.setName("importMascotDatMenuItem"); // NOI18N
        importMascotDatMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importMascotDatMenuItemActionPerformed(evt);
            }
        });
        importDatasetMenu.add(importMascotDatMenuItem);

        importParagonXmlMenuItem.setMnemonic('P');
        importParagonXmlMenuItem.setText(resourceMap.getString("importParagonXmlMenuItem.text")); // NOI18N
        importParagonXmlMenuItem.setName("importParagonXmlMenuItem"); // NOI18N
        importParagonXmlMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importParagonXmlMenuItemActionPerformed(evt);
            }
        });
        importDatasetMenu.add(importParagonXmlMenuItem);

        importParagonExcelMenuItem.setText(resourceMap.getString("importParagonExcelMenuItem.text")); // NOI18N
        importParagonExcelMenuItem.setName("importParagonExcelMenuItem"); // NOI18N
        importParagonExcelMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                importParagonExcelMenuItemActionPerformed(evt);
            }
        });
        importDatasetMenu.add(importParagonExcelMenuItem);

        operationsMenu.add(importDatasetMenu);

        sequencesMenuItem.setIcon(resourceMap.getIcon("sequencesMenuItem.icon")); // NOI18N
        sequencesMenuItem.setMnemonic('2');
        sequencesMenuItem.setText(resourceMap.getString("sequencesMenuItem.text")); // NOI18N
        sequencesMenuItem.setToolTipText(resourceMap.getString("sequencesMenuItem.toolTipText")); // NOI18N
        sequencesMenuItem.setName("sequencesMenuItem"); // NOI18N
        sequencesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sequencesMenuItemActionPerformed(evt);
            }
        });
        operationsMenu.add(sequencesMenuItem);

        createReportMenu.setIcon(resourceMap.getIcon("createReportMenu.icon")); // NOI18N
        createReportMenu.setMnemonic('3');
        createReportMenu.setText(resourceMap.getString("createReportMenu.text")); // NOI18N
        createReportMenu.setName("createReportMenu"); // NOI18N

        proteinGroupsMenuItem.setText(resourceMap.getString("proteinGroupsMenuItem.text")); // NOI18N
        proteinGroupsMenuItem.setName("proteinGroupsMenuItem"); // NOI18N
        proteinGroupsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                proteinGroupsMenuItemActionPerformed(evt);
            }
        });
        createReportMenu.add(proteinGroupsMenuItem);

        commonPeptidesMenuItem.setText(resourceMap.getString("commonPeptidesMenuItem.text")); // NOI18N
        commonPeptidesMenuItem.setName("commonPeptidesMenuItem"); // NOI18N
        commonPeptidesMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                commonPeptidesMenuItemActionPerformed(evt);
            }
        });
        createReportMenu.add(commonPeptidesMenuItem);

        generalStatsMenuItem.setText(resourceMap.getString("generalStatsMenuItem.text")); // NOI18N
        generalStatsMenuItem.setName("generalStatsMenuItem"); // NOI18N
        generalStatsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                generalStatsMenuItemActionPerformed(evt);
            }
        });
        createReportMenu.add(generalStatsMenuItem);

        manualQueryMenuItem.setText(resourceMap.getString("manualQueryMenuItem.text")); // NOI18N
        manualQueryMenuItem.setName("manualQueryMenuItem"); // NOI18N
        manualQueryMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                manualQueryMenuItemActionPerformed(evt);
            }
        });
        createReportMenu.add(manualQueryMenuItem);

        operationsMenu.add(createReportMenu);

        jSeparator1.setName("jSeparator1"); // NOI18N
        operationsMenu.add(jSeparator1);

        deleteMenuItem.setIcon(resourceMap.getIcon("deleteMenuItem.icon")); // NOI18N
        deleteMenuItem.setMnemonic('D');
        deleteMenuItem.setText(resourceMap.getString("deleteMenuItem.text")); // NOI18N
        deleteMenuItem.setName("deleteMenuItem"); // NOI18N
        deleteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteMenuItemActionPerformed(evt);
            }
        });
        operationsMenu.add(deleteMenuItem);

        jSeparator2.setName("jSeparator2"); // NOI18N
        operationsMenu.add(jSeparator2);

        // quit is not declared in this class; the framework resolves it through the application's
        // action map, and it ends in Application.exit. The same canExit confirmation therefore
        // applies to this menu item.
        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setIcon(resourceMap.getIcon("exitMenuItem.icon")); // NOI18N
        exitMenuItem.setToolTipText(resourceMap.getString("exitMenuItem.toolTipText")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        operationsMenu.add(exitMenuItem);

        menuBar.add(operationsMenu);

        // Hidden by the constructor and shown only while a report tab is selected. See
        // mainTabbedPaneStateChanged.
        reportMenu.setMnemonic('R');
        reportMenu.setText(resourceMap.getString("reportMenu.text")); // NOI18N

        // Ctrl+P triggers the parameters view. The handler checks the selected tab again, so the
        // call does nothing unless a report is showing.
        showReportParametersMenuItem.setAccelerator(
            javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_MASK));
        showReportParametersMenuItem.setIcon(resourceMap.getIcon("showReportParametersMenuItem.icon")); // NOI18N
        showReportParametersMenuItem.setMnemonic('P');
        showReportParametersMenuItem.setText(resourceMap.getString("showReportParametersMenuItem.text")); // NOI18N
        showReportParametersMenuItem.setToolTipText(resourceMap.getString("showReportParametersMenuItem.toolTipText")); // NOI18N
        showReportParametersMenuItem.setName("showReportParametersMenuItem"); // NOI18N
        showReportParametersMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showReportParametersMenuItemActionPerformed(evt);
            }
        });
        reportMenu.add(showReportParametersMenuItem);

        exportReportMenu.setIcon(resourceMap.getIcon("exportReportMenu.icon")); // NOI18N
        exportReportMenu.setMnemonic('E');
        exportReportMenu.setText(resourceMap.getString("exportReportMenu.text")); // NOI18N
        exportReportMenu.setName("exportReportMenu"); // NOI18N

        exportToExcelMenuItem.setText(resourceMap.getString("exportToExcelMenuItem.text")); // NOI18N
        exportToExcelMenuItem.setName("exportToExcelMenuItem"); // NOI18N
        exportToExcelMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportToExcelMenuItemActionPerformed(evt);
            }
        });
        exportReportMenu.add(exportToExcelMenuItem);

        reportMenu.add(exportReportMenu);

        menuBar.add(reportMenu);

        toolsMenu.setMnemonic('T');
        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N
        toolsMenu.setName("toolsMenu"); // NOI18N

        decoyMenuItem.setIcon(resourceMap.getIcon("decoyMenuItem.icon")); // NOI18N
        decoyMenuItem.setMnemonic('D');
        decoyMenuItem.setText(resourceMap.getString("decoyMenuItem.text")); // NOI18N
        decoyMenuItem.setToolTipText(resourceMap.getString("decoyMenuItem.toolTipText")); // NOI18N
        decoyMenuItem.setName("decoyMenuItem"); // NOI18N
        decoyMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                decoyMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(decoyMenuItem);

        compactMenuItem.setIcon(resourceMap.getIcon("compactMenuItem.icon")); // NOI18N
        compactMenuItem.setMnemonic('C');
        compactMenuItem.setText(resourceMap.getString("compactMenuItem.text")); // NOI18N
        compactMenuItem.setName("compactMenuItem"); // NOI18N
        compactMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                compactMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(compactMenuItem);

        vennCreatorMenuItem.setIcon(resourceMap.getIcon("vennCreatorMenuItem.icon")); // NOI18N
        vennCreatorMenuItem.setMnemonic('V');
        vennCreatorMenuItem.setText(resourceMap.getString("vennCreatorMenuItem.text")); // NOI18N
        vennCreatorMenuItem.setToolTipText(resourceMap.getString("vennCreatorMenuItem.toolTipText")); // NOI18N
        vennCreatorMenuItem.setName("vennCreatorMenuItem"); // NOI18N
        vennCreatorMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                vennCreatorMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(vennCreatorMenuItem);

        jSeparator3.setName("jSeparator3"); // NOI18N
        toolsMenu.add(jSeparator3);

        viewJobsMenuItem.setIcon(resourceMap.getIcon("viewJobsMenuItem.icon")); // NOI18N
        viewJobsMenuItem.setMnemonic('J');
        viewJobsMenuItem.setText(resourceMap.getString("viewJobsMenuItem.text")); // NOI18N
        viewJobsMenuItem.setToolTipText(resourceMap.getString("viewJobsMenuItem.toolTipText")); // NOI18N
        viewJobsMenuItem.setName("viewJobsMenuItem"); // NOI18N
        viewJobsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewJobsMenuItemActionPerformed(evt);
            }
        });
        toolsMenu.add(viewJobsMenuItem);

        menuBar.add(toolsMenu);

        helpMenu.setMnemonic('H');
        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        // Bound to the showHelp action, so this item only makes the shared help browser visible.
        helpMenuItem.setAction(actionMap.get("showHelp")); // NOI18N
        helpMenuItem.setIcon(resourceMap.getIcon("helpMenuItem.icon")); // NOI18N
        helpMenuItem.setText(resourceMap.getString("helpMenuItem.text")); // NOI18N
        helpMenuItem.setToolTipText(resourceMap.getString("helpMenuItem.toolTipText")); // NOI18N
        helpMenuItem.setName("helpMenuItem"); // NOI18N
        helpMenu.add(helpMenuItem);

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setIcon(resourceMap.getIcon("aboutMenuItem.icon")); // NOI18N
        aboutMenuItem.setText(resourceMap.getString("aboutMenuItem.text")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        visitWebsiteMenuItem.setIcon(resourceMap.getIcon("visitWebsiteMenuItem.icon")); // NOI18N
        visitWebsiteMenuItem.setMnemonic('w');
        visitWebsiteMenuItem.setText(resourceMap.getString("visitWebsiteMenuItem.text")); // NOI18N
        visitWebsiteMenuItem.setToolTipText(resourceMap.getString("visitWebsiteMenuItem.toolTipText")); // NOI18N
        visitWebsiteMenuItem.setName("visitWebsiteMenuItem"); // NOI18N
        visitWebsiteMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                visitWebsiteMenuItemActionPerformed(evt);
            }
        });
        helpMenu.add(visitWebsiteMenuItem);

        menuBar.add(helpMenu);

        // Hands the finished panel and menu bar to FrameView, which places them in the
        // application's main frame.
        setComponent(mainPanel);
        setMenuBar(menuBar);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Before launching the .DAT importer, it checks that the external parser library is loaded. If
     * the library is missing, it offers Help, Download or Cancel and then returns without creating
     * any job. Otherwise it follows the same dialog launch pattern as the other import items.
     */
    @Action
    private void importMascotDatMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_importDatasetMenuItemActionPerformed
        // check if the parser is loaded
        if (!CompidApp.getApplication().isMascotParserLoaded()){

            // show a dialog, offering help or the download page of Mascot parser
            String[] choices = {"Help", "Download", "Cancel"};
            // The download URL comes from the application's fixed resources. It is used both in
            // the message text and for the Download choice, so the two always match.
            String msParserUrl = CompidApp.getApplication().getHardResource().getString("Application.MascotParserURL");
            int response = JOptionPane.showOptionDialog(
                CompidApp.getApplication().getMainFrame(),
                "Can not parse Mascot .DAT files, because Mascot parser library \n"
                    + "is not available. Please download it from Matrix Science at \n"
                    + msParserUrl + " and \n"
                    + "place it in a correct location in your file system (see help).",
                "Mascot Parser is not available",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.ERROR_MESSAGE,
                null,
                choices,
                choices[0]);

            // The response index matches the choices array: 0 opens the import help page and 1
            // launches the external browser. Cancel (2), or closing the dialog (-1), matches no
            // case and does nothing.
            switch (response){
                case 0:
                    // help
                    helpBrowser.showPageById("import");
                    helpBrowser.setVisible(true);
                break;
                case 1:
                    // external browser
                    try{
                        // A failure to launch the browser is reported in a message box, but only
                        // when it surfaces as a RuntimeException.
                        BareBonesBrowserLaunch.openURL(msParserUrl);
                    }
                    catch (RuntimeException ex){
                        JOptionPane.showMessageDialog(CompidApp.getApplication().getMainFrame(),
                            ex.getMessage(),
                            "Could not launch external browser",
                            JOptionPane.ERROR_MESSAGE);
                    }
                break;
            }

            // Without the parser no importer is created, whichever option was chosen.
            return;
        }

        // A fresh job object is made for each launch. The listener is registered before the dialog
        // opens so that the outcome reaches jobFinished. The dialog is non-modal (false), so the
        // main window stays usable while parameters are edited or the job runs in the shared pool.
        MascotDatImporter imp = new MascotDatImporter();
        imp.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(CompidApp.getApplication().getMainFrame(),
            false,
            imp,
            CompidApp.getApplication().getJobPool(),
            applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_importDatasetMenuItemActionPerformed

    /**
     * Same launch pattern as the .DAT import, without any library check; the outcome arrives in
     * jobFinished.
     */
    private void importParagonExcelMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_importParagonExcelMenuItemActionPerformed
        ParagonExcelImporter imp = new ParagonExcelImporter();
        imp.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(CompidApp.getApplication().getMainFrame(),
            false,
            imp,
            CompidApp.getApplication().getJobPool(),
            applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_importParagonExcelMenuItemActionPerformed

    /**
     * Loads FASTA sequences through the same non-modal dialog and pool pattern. The menu item is
     * enabled only while the datasets handler reports a connection.
     */
    private void sequencesMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_sequencesMenuItemActionPerformed
        FASTAImporter imp = new FASTAImporter();
        imp.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(
                CompidApp.getApplication().getMainFrame(),
                false,
                imp,
                CompidApp.getApplication().getJobPool(),
                applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_sequencesMenuItemActionPerformed

    /**
     * Opens the decoy generation tool through the same job dialog pattern. Its menu item is never
     * disabled by datasetsChanged.
     */
    private void decoyMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_decoyMenuItemActionPerformed
        FASTARandomizer rand = new FASTARandomizer();
        rand.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(
                CompidApp.getApplication().getMainFrame(),
                false,
                rand,
                CompidApp.getApplication().getJobPool(),
                applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_decoyMenuItemActionPerformed

    /**
     * Launches the common peptides reporter. A ReportModel result becomes a new closable tab in
     * jobFinished.
     */
    private void commonPeptidesMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_commonPeptidesMenuItemActionPerformed
        CommonPeptidesReporter rep = new CommonPeptidesReporter();
        rep.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(
            CompidApp.getApplication().getMainFrame(),
            false,
            rep,
            CompidApp.getApplication().getJobPool(),
            applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_commonPeptidesMenuItemActionPerformed

    private void mainTabbedPaneStateChanged(ChangeEvent evt){//GEN-FIRST:event_mainTabbedPaneStateChanged
            // Called on every selection change, including when report tabs are added or closed.
            // The Report menu is visible exactly while the selected tab is a report panel.
            if (mainTabbedPane.getSelectedComponent() instanceof ReportViewPanel){
                reportMenu.setVisible(true);
            }
            else{
                reportMenu.setVisible(false);
            }
    }//GEN-LAST:event_mainTabbedPaneStateChanged

    /**
     * The guard keeps the Ctrl+P accelerator harmless when the datasets tab is selected; the cast
     * below is reached only for a report panel.
     */
    private void showReportParametersMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_showReportParametersMenuItemActionPerformed
        // this code should be executed only if the main report panel is currently shown
        if ( !(mainTabbedPane.getSelectedComponent() instanceof ReportViewPanel)){
            return;
        }
        ReportViewPanel rvp = (ReportViewPanel)mainTabbedPane.getSelectedComponent();
        rvp.showParameters();
    }//GEN-LAST:event_showReportParametersMenuItemActionPerformed

    /**
     * Exports whichever report tab is currently selected; with the datasets tab selected it
     * returns without doing anything.
     */
    private void exportToExcelMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_exportToExcelMenuItemActionPerformed
        // this code should be executed only if the main report panel is currently shown
        if ( !(mainTabbedPane.getSelectedComponent() instanceof ReportViewPanel)){
            return;
        }
        ReportViewPanel rvp = (ReportViewPanel)mainTabbedPane.getSelectedComponent();
        rvp.exportToExcel();
    }//GEN-LAST:event_exportToExcelMenuItemActionPerformed

    /**
     * Launches the general statistics reporter, whose result is shown as a report tab like the
     * other reporters'.
     */
    private void generalStatsMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_generalStatsMenuItemActionPerformed
        GeneralStatsReporter rep = new GeneralStatsReporter();
        rep.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(
            CompidApp.getApplication().getMainFrame(),
            false,
            rep,
            CompidApp.getApplication().getJobPool(),
            applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_generalStatsMenuItemActionPerformed

    /**
     * Opens the FASTA compacting tool through the shared job dialog pattern. Like the decoy tool,
     * it stays enabled with or without a database connection.
     */
    private void compactMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_compactMenuItemActionPerformed
        FASTACompactor comp = new FASTACompactor();
        comp.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(
                CompidApp.getApplication().getMainFrame(),
                false,
                comp,
                CompidApp.getApplication().getJobPool(),
                applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_compactMenuItemActionPerformed

    /**
     * Dataset deletion runs as a pool job like the imports. Its menu item is enabled only while
     * connected with at least one dataset row.
     */
    private void deleteMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_deleteMenuItemActionPerformed
        DatasetDeleter del = new DatasetDeleter();
        del.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(
                CompidApp.getApplication().getMainFrame(),
                false,
                del,
                CompidApp.getApplication().getJobPool(),
                applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_deleteMenuItemActionPerformed

    /**
     * Launches the manual query reporter. As with the other reporters, a ReportModel result opens
     * a tab and a String result is shown in a message box.
     */
    private void manualQueryMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_manualQueryMenuItemActionPerformed
        ManualQueryReporter mqr = new ManualQueryReporter();
        mqr.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(
                CompidApp.getApplication().getMainFrame(),
                false,
                mqr,
                CompidApp.getApplication().getJobPool(),
                applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_manualQueryMenuItemActionPerformed

    /**
     * The website URL is read from the application's soft properties on each click. Any exception
     * from reading it or launching the browser is shown in an error dialog.
     */
    private void visitWebsiteMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_visitWebsiteMenuItemActionPerformed
        try{
            String websiteUrl = CompidApp.getApplication().getSoftProperties().getProperty("website.url");
            BareBonesBrowserLaunch.openURL(websiteUrl);
        }
        catch (Exception ex){
            JOptionPane.showMessageDialog(CompidApp.getApplication().getMainFrame(),
                ex.getMessage(),
                "Error starting browser",
                JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_visitWebsiteMenuItemActionPerformed

    /**
     * Same job dialog launch as the other importers, for the XML import format.
     */
    private void importParagonXmlMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_importParagonXmlMenuItemActionPerformed
        ParagonXmlImporter imp = new ParagonXmlImporter();
        imp.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(CompidApp.getApplication().getMainFrame(),
            false,
            imp,
            CompidApp.getApplication().getJobPool(),
            applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_importParagonXmlMenuItemActionPerformed

    /**
     * Launches the protein group reporter, whose report opens as a closable tab when the job
     * finishes.
     */
    private void proteinGroupsMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_proteinGroupsMenuItemActionPerformed
        ProtGroupReporter rep = new ProtGroupReporter();
        rep.addJobFinishedListenerSwing(this);
        ParameterDialog dialog = new ParameterDialog(
                CompidApp.getApplication().getMainFrame(),
                false,
                rep,
                CompidApp.getApplication().getJobPool(),
                applicationIcon);
        dialog.setVisible(true);
    }//GEN-LAST:event_proteinGroupsMenuItemActionPerformed

    private void vennCreatorMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_vennCreatorMenuItemActionPerformed
        // The Venn tool gets the application's job pool, so its work runs alongside the other
        // jobs. Each click opens a new independent window.
        VennDiagram venn = new VennDiagram(CompidApp.getApplication().getJobPool(), true);
        JFrame f = new JFrame();
        f.setTitle("Venn Diagram Creator");
        f.setLocationRelativeTo(CompidApp.getApplication().getMainFrame());
        f.setIconImage(applicationIcon);
        f.add(venn);
        // DISPOSE_ON_CLOSE releases only this window; it is not routed through the application's
        // exit check.
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setSize(600, 500);
        f.setVisible(true);
    }//GEN-LAST:event_vennCreatorMenuItemActionPerformed

    private void viewJobsMenuItemActionPerformed(ActionEvent evt){//GEN-FIRST:event_viewJobsMenuItemActionPerformed
        // Delegates to the status panel, which owns the job list dialog.
        statusPanel1.viewJobDialog();
    }//GEN-LAST:event_viewJobsMenuItemActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem commonPeptidesMenuItem;
    private javax.swing.JMenuItem compactMenuItem;
    private javax.swing.JLabel connStatusLabel;
    private javax.swing.JMenu createReportMenu;
    private javax.swing.JPanel datasetsPanel;
    private javax.swing.JScrollPane datasetsScrollPane;
    /**
     * Its model is replaced on every datasets change; the row count of that model drives menu
     * enabling.
     */
    private CompidTable datasetsTable;
    private javax.swing.JToolBar datasetsToolbar;
    private javax.swing.JMenuItem decoyMenuItem;
    private javax.swing.JMenuItem deleteMenuItem;
    private javax.swing.JMenu exportReportMenu;
    private javax.swing.JMenuItem exportToExcelMenuItem;
    private javax.swing.JMenuItem generalStatsMenuItem;
    private javax.swing.JMenuItem helpMenuItem;
    private javax.swing.JMenu importDatasetMenu;
    private javax.swing.JMenuItem importMascotDatMenuItem;
    private javax.swing.JMenuItem importParagonExcelMenuItem;
    private javax.swing.JMenuItem importParagonXmlMenuItem;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JPopupMenu.Separator jSeparator3;
    private javax.swing.JPanel mainPanel;
    /**
     * Tab 0 always holds the datasets panel, and later tabs hold report panels added by
     * jobFinished.
     */
    private javax.swing.JTabbedPane mainTabbedPane;
    private javax.swing.JMenuItem manualQueryMenuItem;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JMenuItem proteinGroupsMenuItem;
    /**
     * Visible only while a report tab is selected.
     */
    private javax.swing.JMenu reportMenu;
    private javax.swing.JMenuItem sequencesMenuItem;
    private javax.swing.JMenuItem showReportParametersMenuItem;
    /**
     * Status strip at the bottom of the main panel; it also opens the job list for the View Jobs
     * item.
     */
    private StatusPanel statusPanel1;
    private javax.swing.JMenu toolsMenu;
    private javax.swing.JMenuItem vennCreatorMenuItem;
    private javax.swing.JMenuItem viewJobsMenuItem;
    private javax.swing.JMenuItem visitWebsiteMenuItem;
    // End of variables declaration//GEN-END:variables

    private static final int TOOLTIPDURATION_MS = 15000;

}
