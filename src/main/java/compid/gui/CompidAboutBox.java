/*
 * Builds a modal About dialog from the application's resource map, with the title, the
 * description, and version and vendor rows in a two-column grid above a Close button that disposes
 * the dialog. One GridBagConstraints object is reused for every add, so each placement depends on
 * the fields set before it.
 */
package compid.gui;

import compid.application.CompidApp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.ResourceMap;

/**
 * Help > About: the application's name, version, vendor and description.
 */
public class CompidAboutBox extends JDialog {

    public CompidAboutBox(Frame parent) {
        // Passing true makes the dialog modal, so input to the parent frame is blocked until it
        // closes.
        super(parent, true);
        ResourceMap resourceMap = CompidApp.getApplication().getHardResource();
        String appTitle = resourceMap.getString("Application.title");
        setTitle("About " + appTitle);
        setName("aboutBox"); // NOI18N
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel infoPanel = new JPanel(new GridBagLayout());
        infoPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 2, 8);

        JLabel titleLabel = new JLabel(appTitle);
        // The title is bold and 4 points larger than the label's default font, so a 12-point font
        // becomes 16.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 4));
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        infoPanel.add(titleLabel, c);

        c.gridy = 1;
        infoPanel.add(new JLabel(resourceMap.getString("Application.description")), c);

        // The title and description span both columns. Setting gridwidth back to 1 before the rows
        // keeps each key and its value in separate columns.
        c.gridwidth = 1;
        addRow(infoPanel, c, 2, "Version:", resourceMap.getString("Application.version"));
        addRow(infoPanel, c, 3, "Vendor:", resourceMap.getString("Application.vendor"));

        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);
        // This lets the Enter key close the dialog.
        getRootPane().setDefaultButton(closeButton);

        getContentPane().add(infoPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        setResizable(false);
        // pack sizes the dialog to fit its labels, and because the dialog is not resizable, that
        // size stays fixed.
        pack();
    }

    /**
     * Puts the bold key in column 0 and the value in column 1 of the given row. It changes gridx
     * and gridy on the shared constraints, and any later add inherits those values.
     */
    private static void addRow(JPanel panel, GridBagConstraints c, int row, String key, String value) {
        c.gridy = row;
        c.gridx = 0;
        JLabel keyLabel = new JLabel(key);
        keyLabel.setFont(keyLabel.getFont().deriveFont(Font.BOLD));
        panel.add(keyLabel, c);
        c.gridx = 1;
        panel.add(new JLabel(value), c);
    }

}
