/*
 * A panel meant to be set as a tab component of a JTabbedPane, showing the tab's title and a close
 * button. The panel keeps no index of its own: both the title and the close action look up its
 * current position in the pane each time they run.
 */
package compid.gui;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tab title with a button that closes the tab.
 */
public class ClosableTabComponent extends JPanel {

    private final JTabbedPane pane;

    public ClosableTabComponent(final JTabbedPane pane) {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        this.pane = pane;
        setOpaque(false);

        // the title is read from the tabbed pane
        JLabel titleLabel = new JLabel() {
            @Override
            public String getText() {
                // Looking up the index on every call lets the label follow tabs that are moved or
                // removed. An index of -1 means the panel is not currently a tab component of the
                // pane, so the label shows no text.
                int i = pane.indexOfTabComponent(ClosableTabComponent.this);
                return i == -1 ? null : pane.getTitleAt(i);
            }
        };
        titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        add(titleLabel);

        JButton closeButton = new JButton("\u00d7");
        closeButton.setToolTipText("Close this tab");
        closeButton.setMargin(new Insets(0, 2, 0, 2));
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setFocusable(false);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeTab();
            }
        });
        add(closeButton);
    }

    private void closeTab() {
        // The index is found at click time; if the panel is no longer in the pane, nothing is
        // removed.
        int i = pane.indexOfTabComponent(this);
        if (i != -1) {
            pane.remove(i);
        }
    }

}
