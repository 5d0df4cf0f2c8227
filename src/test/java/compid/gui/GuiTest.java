/*
 * Drives the Compid Swing program from end to end. The first test starts it in this JVM with
 * user.home set to a temporary folder, creates its database, imports a sample Paragon file, runs
 * and exports a report, and opens the remaining menus. The second test runs the program in child
 * JVMs through child(), and the child's main method reports the status and error texts on its
 * output. The helpers find components by walking the component tree and wait by polling, with a
 * 30-second limit. press and menu queue their clicks with invokeLater so that a modal dialog they
 * open does not block the test thread, while set and answer use invokeAndWait.
 */
package compid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import compid.application.CompidApp;
import compid.data.DAOFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.aavalla.utils.gui.twovenn.VennDiagram;
import net.aavalla.utils.jobpool.parameters.InputFile;
import net.aavalla.utils.jobpool.parameters.OutputFile;
import net.aavalla.utils.jobpool.parameters.gui.ValueComponent;

import org.jdesktop.application.Application;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the main window (needs a display, e.g. xvfb-run): the program is started in this
 * JVM on a fresh home and walked through its menus; the command line cases run in a child JVM.
 */
public class GuiTest {

    /**
     * A class rule, so both tests and the child JVMs share one folder, which is deleted after the
     * class; child() puts the child's home and Derby log under it.
     */
    @ClassRule public static final TemporaryFolder TMP = new TemporaryFolder();

    @Test public void startOnFreshHomeAndWalkTheMenus() throws Exception {
        File home = TMP.newFolder("home");
        // Must be set before launch so that the .compid directory and database the assertions
        // below check are created inside the temporary folder.
        System.setProperty("user.home", home.getPath());
        System.setProperty("derby.stream.error.file", home + "/derby.log");
        // The following steps wait for each window to show instead of assuming launch has shown
        // it.
        Application.launch(CompidApp.class, new String[0]);
        // A fresh home has no database, so startup asks; YES creates it.
        answer(window("Create database?"), JOptionPane.YES_OPTION);
        // status() waits for a "Using database" label ending in "(0 datasets)" and returns its
        // whole text.
        assertEquals("Using database: jdbc:derby:" + home + "/.compid/db (0 datasets)", status("(0 datasets)"));
        assertTrue(Files.readAllLines(new File(home, ".compid/compid.properties").toPath()).contains("db.user=compid"));
        // Read straight through the DAO layer: the new database must hold DBVERMAJOR = 1.
        assertEquals("1", DAOFactory.getInstance().getSettingDAO().get("DBVERMAJOR").getValue());

        menu("importParagonXmlMenuItem");
        Window dialog = window("Dataset importer for Paragon (xml)");
        set(dialog, "Input file", new InputFile(new File(GuiTest.class.getResource("/sample-paragon.xml").toURI()).getPath()));
        set(dialog, "Dataset title", "gui");
        // The import runs as a job; waiting for the count to reach "(1 datasets)" is what shows
        // that it has finished.
        press(dialog, "Run");
        status("(1 datasets)");

        menu("generalStatsMenuItem");
        dialog = window("General Statistics Reporter");
        JList<?> datasets = find(dialog, JList.class).get(0);
        // The selection is made on the event thread before Run, so the reporter gets the imported
        // dataset.
        onEdt(() -> datasets.setSelectedIndex(0));
        press(dialog, "Run");
        // Found by component name, because the frame may contain other tabbed panes.
        JTabbedPane tabs = (JTabbedPane) find(frame(), JTabbedPane.class).stream()
                .filter(t -> "mainTabbedPane".equals(t.getName())).findFirst().get();
        // Index 0 is the tab already present; the finished report adds the tab at index 1.
        waitFor("report tab", () -> tabs.getTabCount() == 2);
        assertEquals("General Statistics", tabs.getTitleAt(1));
        // The report tab is made current before the parameter and export menu items are used;
        // menu() waits until they are enabled.
        onEdt(() -> tabs.setSelectedIndex(1));

        menu("showReportParametersMenuItem");
        JTable parameters = find(window("Parameters: General Statistics"), JTable.class).get(0);
        // Row 0 holds the report title; row 1's value shows the dataset title "gui" set on import.
        assertEquals(Arrays.asList("Report Title", "General Statistics"), Arrays.asList(parameters.getValueAt(0, 0), parameters.getValueAt(0, 1)));
        assertEquals("gui", parameters.getValueAt(1, 1).toString());

        menu("exportToExcelMenuItem");
        dialog = window("Report exporter (Excel)");
        File xls = new File(home, "report.xls");
        set(dialog, "Output file", new OutputFile(xls.getPath()));
        press(dialog, "Run");
        // The exporter reports completion in its own dialog; its message is checked before OK
        // closes it.
        Window done = window("Report exporter (Excel) has finished");
        assertEquals("Report exported successfully.", message(done));
        answer(done, JOptionPane.OK_OPTION);
        assertTrue(xls.length() > 0);

        // exit asks while a report tab is open; No keeps the program running
        menu("exitMenuItem");
        answer(window("Really exit?"), JOptionPane.NO_OPTION);
        // The frame check would be meaningless while the confirmation dialog is still up, so the
        // test first waits for it to go away.
        waitFor("confirmation closed", () -> showing("Really exit?") == null);
        assertTrue(frame().isShowing());

        // The report tab's close button has the text "×"; once the tab closes, only the first tab
        // is left.
        press(tabs, "\u00d7");
        waitFor("tab closed", () -> tabs.getTabCount() == 1);

        menu("viewJobsMenuItem");
        JTable jobs = find(window("Jobs"), JTable.class).get(0);
        // Polls the jobs table for a row whose first two columns read "General Statistics
        // Reporter" and "FINISHED".
        waitFor("jobs listed", () -> {
            for (int r = 0; r < jobs.getRowCount(); r++) {
                if ("General Statistics Reporter FINISHED".equals(jobs.getValueAt(r, 0) + " " + jobs.getValueAt(r, 1))) {
                    return true;
                }
            }
            return false;
        });

        menu("aboutMenuItem");
        press(window("About Compid"), "Close");

        menu("helpMenuItem");
        JEditorPane help = find(window("Help Browser - Compid"), JEditorPane.class).get(0);
        // The help page may load after the window shows, so the test polls until the document has
        // text.
        waitFor("intro page", () -> help.getDocument().getLength() > 0);
        String intro = help.getDocument().getText(0, help.getDocument().getLength());
        assertTrue(intro, intro.contains("Operations > Import dataset"));

        menu("vennCreatorMenuItem");
        // The creator window must contain exactly one VennDiagram.
        assertEquals(1, find(window("Venn Diagram Creator"), VennDiagram.class).size());
    }

    @Test public void commandLine() throws Exception {
        // Bad arguments must print this message; child() also requires exit status 0.
        String out = child("compid.application.CompidApp", "--bogus");
        assertTrue(out, out.contains("Invalid command line arguments."));

        File conf = new File(TMP.getRoot(), "my.properties");
        try (FileWriter w = new FileWriter(conf)) {
            // website.url is empty, so visiting the website fails with "No web address given.".
            w.write("db.url=jdbc:derby:" + TMP.getRoot() + "/confdb\ndb.user=u\ndb.password=p\nwebsite.url=\n");
        }
        // Runs this class's main in the child, so the same startup steps can be scripted there.
        out = child(GuiTest.class.getName(), "--conf", conf.getPath());
        assertTrue(out, out.contains("STATUS Using database: jdbc:derby:" + TMP.getRoot() + "/confdb (0 datasets)"));
        assertTrue(out, out.contains("WEBSITE No web address given."));
        // The database is created at the URL from --conf. No db.lck is left behind, so Derby was
        // shut down. The child's home gets no compid.properties while --conf is given.
        assertTrue(new File(TMP.getRoot(), "confdb/service.properties").isFile());
        assertFalse("database not shut down", new File(TMP.getRoot(), "confdb/db.lck").exists());
        assertFalse(new File(TMP.getRoot(), "childhome/.compid/compid.properties").exists());
    }

    /** In a child JVM: starts Compid, creates its database, visits the website, exits from the menu. */
    public static void main(String[] args) {
        try {
            // The arguments, such as --conf, are passed on to the program's own entry point.
            CompidApp.main(args);
            answer(window("Create database?"), JOptionPane.YES_OPTION);
            // Printed with prefixes so that the parent can pick these lines out of the mixed
            // output.
            System.out.println("STATUS " + status("datasets)"));
            menu("visitWebsiteMenuItem");
            Window error = window("Error starting browser");
            System.out.println("WEBSITE " + message(error));
            answer(error, JOptionPane.OK_OPTION);
            menu("exitMenuItem");
            // A normal exit from the menu ends this JVM first; the parent requires status 0 from
            // it.
            Thread.sleep(30000);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached only if the program is still running after 30 s or a step threw, so status 1
        // makes the parent's check fail.
        System.exit(1);
    }

    private static String child(String main, String... args) throws Exception {
        // Uses the same java and classpath as this JVM, with its own home and Derby log under TMP.
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + TMP.getRoot() + "/childhome",
                "-Dderby.stream.error.file=" + TMP.getRoot() + "/child-derby.log", main));
        cmd.addAll(Arrays.asList(args));
        File out = TMP.newFile();
        // stderr is merged into the same file, so failure messages include stack traces.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // Does nothing to a process that has ended; it kills one that is still running after 60 s.
        p.destroyForcibly();
        String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
        // The output is read before these assertions so it appears in their failure messages;
        // exitValue is reached only once the process has ended.
        assertTrue("child did not end: " + text, ended);
        assertEquals(text, 0, p.exitValue());
        return text;
    }

    private static JFrame frame() {
        return CompidApp.getApplication().getMainFrame();
    }

    private static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms on the calling thread, failing after 30 s with the given description.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static Window showing(String title) {
        for (Window w : Window.getWindows()) {
            // Only dialogs and frames have titles here; any other window gets null and never
            // matches.
            String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
            if (w.isShowing() && title.equals(t)) {
                return w;
            }
        }
        return null;
    }

    private static Window window(String title) throws InterruptedException {
        // The first showing window with this title is returned once one appears.
        waitFor("window " + title, () -> showing(title) != null);
        return showing(title);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) {
            found.add((T) c);
        }
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
                : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
        for (Component child : children) {
            found.addAll(find(child, type));
        }
        return found;
    }

    /** Clicks the button with this text, later on the event thread (it may open a modal dialog). */
    private static void press(Component in, String text) {
        // The first button in depth-first order with exactly this text is clicked.
        for (AbstractButton b : find(in, AbstractButton.class)) {
            if (text.equals(b.getText())) {
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Clicks a menu item of the main window, which must be enabled and visible as the user sees it. */
    private static void menu(String name) throws Exception {
        for (JMenuItem item : find(frame().getJMenuBar(), JMenuItem.class)) {
            if (name.equals(item.getName())) {
                waitFor(name + " enabled", () -> {
                    // Walks from the item up to the menu bar, crossing from each popup menu to the
                    // JMenu that opens it. Every step must be enabled and visible, except popup
                    // menus, which stay hidden while closed.
                    for (Component c = item; c != null; c = c instanceof JPopupMenu ? ((JPopupMenu) c).getInvoker() : c.getParent()) {
                        if (!c.isEnabled() || !(c.isVisible() || c instanceof JPopupMenu)) {
                            return false;
                        }
                    }
                    return true;
                });
                SwingUtilities.invokeLater(item::doClick);
                return;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    /** Puts a value into a ParameterDialog's editor of the field, as the user would. */
    private static void set(Window dialog, String field, Object value) throws Exception {
        // Matches by the parameter field's name, not by any label text.
        for (ValueComponent editor : find(dialog, ValueComponent.class)) {
            if (editor.getField().getName().equals(field)) {
                onEdt(() -> editor.setValue(value));
                return;
            }
        }
        throw new AssertionError("no field " + field);
    }

    /** Answers a JOptionPane dialog as its button would. */
    private static void answer(Window w, int option) throws Exception {
        JOptionPane pane = find(w, JOptionPane.class).get(0);
        // Setting the pane's value closes its dialog and returns that option to whoever opened it,
        // the same as pressing the button.
        onEdt(() -> pane.setValue(option));
    }

    private static String message(Window w) {
        return String.valueOf(find(w, JOptionPane.class).get(0).getMessage());
    }

    /** The status line, once it ends as given. */
    private static String status(String end) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        String[] text = {""};
        waitFor("status " + end, () -> {
            for (JLabel l : find(frame(), JLabel.class)) {
                // Labels with null text are skipped; only the "Using database" label with the
                // given ending counts.
                if (l.getText() != null && l.getText().startsWith("Using database") && l.getText().endsWith(end)) {
                    text[0] = l.getText();
                    return true;
                }
            }
            return false;
        });
        return text[0];
    }
}
