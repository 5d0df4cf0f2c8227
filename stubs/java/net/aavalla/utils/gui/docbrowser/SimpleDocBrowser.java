/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.gui.docbrowser;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilderFactory;
import net.aavalla.utils.general.BareBonesBrowserLaunch;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A help window: a contents tree on the left, the selected HTML page on the right.
 * <p>The contents come from an index file in the documentation folder:</p>
 * <pre>
 * &lt;index&gt;
 *   &lt;page id="intro" title="Introduction" file="intro.html"&gt;
 *     &lt;page id="..." title="..." file="..."/&gt;   (pages nest to any depth)
 *   &lt;/page&gt;
 * &lt;/index&gt;
 * </pre>
 * File names are relative to the documentation folder, which may lie inside a jar. Links between
 * pages are followed in the window; http(s) links open in the desktop's browser.
 */
public class SimpleDocBrowser extends JFrame {

    private final String base;
    private final Map<String, DefaultMutableTreeNode> nodes = new HashMap<String, DefaultMutableTreeNode>();
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final JTree tree = new JTree(root);
    private final JEditorPane pane = new JEditorPane();

    /** One entry of the contents tree. */
    private static final class Page {
        final String id;
        final String title;
        final String file;

        Page(Element e) {
            id = e.getAttribute("id");
            title = e.getAttribute("title");
            file = e.getAttribute("file");
        }

        @Override
        public String toString() {
            return title;
        }
    }

    /**
     * @param docBase the documentation folder (a file: or jar: URL)
     * @param indexFile the index file's name in that folder
     * @param hideOnClose true: closing the window only hides it, so the one browser can be shown
     *        again; false: closing disposes of it
     * @param title the window title
     */
    public SimpleDocBrowser(URL docBase, String indexFile, boolean hideOnClose, String title) {
        super(title);
        setDefaultCloseOperation(hideOnClose ? HIDE_ON_CLOSE : DISPOSE_ON_CLOSE);
        base = docBase == null ? null : docBase.toString().replaceAll("/+$", "") + "/";

        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    follow(e.getURL(), e.getDescription());
                }
            }
        });
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                if (n != null) {
                    show(((Page) n.getUserObject()).file);
                }
            }
        });

        try {
            if (base == null) {
                throw new IOException("documentation folder not found");
            }
            Element index = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(base + indexFile).getDocumentElement();
            addPages(root, index);
            ((DefaultTreeModel) tree.getModel()).reload();
        } catch (Exception ex) {
            pane.setText("<html><body>The help index could not be read: " + ex + "</body></html>");
        }

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(pane));
        split.setDividerLocation(250);
        add(split);
        setSize(new Dimension(850, 600));
        setLocationRelativeTo(null);
    }

    /** Selects the page with this id in the tree and shows it. */
    public void showPageById(String id) {
        DefaultMutableTreeNode n = nodes.get(id);
        if (n == null) {
            pane.setText("<html><body>No help page with id '" + id + "'.</body></html>");
            return;
        }
        TreePath path = new TreePath(n.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    /** Expands every entry of the contents tree. */
    public void expandAll() {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    private void addPages(DefaultMutableTreeNode parent, Element e) {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element && "page".equals(c.getNodeName())) {
                Page page = new Page((Element) c);
                DefaultMutableTreeNode n = new DefaultMutableTreeNode(page);
                parent.add(n);
                nodes.put(page.id, n);
                addPages(n, (Element) c);
            }
        }
    }

    private void show(String file) {
        try {
            pane.setPage(new URL(base + file));
        } catch (IOException ex) {
            pane.setText("<html><body>Could not open " + file + ": " + ex.getMessage() + "</body></html>");
        }
    }

    /** Opens a clicked link: web links in the desktop's browser, others here. */
    private void follow(URL url, String href) {
        if (url == null) {
            pane.setText("<html><body>Broken link: " + href + "</body></html>");
        } else if (url.getProtocol().startsWith("http")) {
            try {
                BareBonesBrowserLaunch.openURL(url.toString());
            } catch (RuntimeException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Could not open link", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            for (DefaultMutableTreeNode n : nodes.values()) {
                if (url.toString().startsWith(base + ((Page) n.getUserObject()).file)) {
                    tree.setSelectionPath(new TreePath(n.getPath()));
                }
            }
            try {
                pane.setPage(url);
            } catch (IOException ex) {
                pane.setText("<html><body>Could not open " + url + ": " + ex.getMessage() + "</body></html>");
            }
        }
    }
}
