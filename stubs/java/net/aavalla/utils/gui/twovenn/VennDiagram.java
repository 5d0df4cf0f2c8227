/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.gui.twovenn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import net.aavalla.utils.jobpool.JobPool;

/**
 * Venn diagram creator: the user enters the sizes of sets A and B, their intersection and the
 * three region labels, and sees the area-proportional diagram, drawn to the panel's size.
 */
public class VennDiagram extends JPanel {

    private final JobPool pool;
    private final JTextField aTotal = new JTextField("100");
    private final JTextField bTotal = new JTextField("80");
    private final JTextField abIntersect = new JTextField("30");
    private final JTextField aLabel = new JTextField("A-(A\u2229B)");
    private final JTextField bLabel = new JTextField("B-(A\u2229B)");
    private final JTextField abLabel = new JTextField("A\u2229B");
    private final JLabel message = new JLabel(" ");
    private VennParameters params;

    private final JComponent canvas = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (params != null && getWidth() > 0 && getHeight() > 0) {
                VennDrawData d = VennCreator.calculateVennDrawData(params, getWidth(), getHeight());
                g.drawImage(VennCreator.createVennImage(params, d, true), 0, 0, null);
            }
        }
    };

    /**
     * @param pool the program's job pool (kept; drawing needs no jobs)
     * @param liveUpdate true: redraw as the user types; false: redraw when Draw is pressed
     */
    public VennDiagram(JobPool pool, boolean liveUpdate) {
        super(new BorderLayout());
        this.pool = pool;

        JPanel fields = new JPanel(new GridLayout(0, 4, 5, 3));
        fields.add(new JLabel("Size of A"));
        fields.add(aTotal);
        fields.add(new JLabel("Label of A only"));
        fields.add(aLabel);
        fields.add(new JLabel("Size of B"));
        fields.add(bTotal);
        fields.add(new JLabel("Label of B only"));
        fields.add(bLabel);
        fields.add(new JLabel("Size of A\u2229B"));
        fields.add(abIntersect);
        fields.add(new JLabel("Label of A\u2229B"));
        fields.add(abLabel);
        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        top.add(fields, BorderLayout.CENTER);
        top.add(message, BorderLayout.SOUTH);
        message.setForeground(Color.RED);
        if (liveUpdate) {
            DocumentListener l = new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    redraw();
                }

                public void removeUpdate(DocumentEvent e) {
                    redraw();
                }

                public void changedUpdate(DocumentEvent e) {
                    redraw();
                }
            };
            for (JTextField f : new JTextField[]{aTotal, bTotal, abIntersect, aLabel, bLabel, abLabel}) {
                f.getDocument().addDocumentListener(l);
            }
        } else {
            JButton draw = new JButton("Draw");
            draw.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    redraw();
                }
            });
            top.add(draw, BorderLayout.EAST);
        }
        add(top, BorderLayout.NORTH);
        add(canvas, BorderLayout.CENTER);
        redraw();
    }

    /** Reads the fields; draws the diagram, or clears it and says what is wrong. */
    private void redraw() {
        params = null;
        try {
            int a = Integer.parseInt(aTotal.getText().trim());
            int b = Integer.parseInt(bTotal.getText().trim());
            int ab = Integer.parseInt(abIntersect.getText().trim());
            if (a < 0 || b < 0 || ab < 0) {
                message.setText("Sizes must not be negative.");
            } else if (ab > Math.min(a, b)) {
                message.setText("The intersection cannot be larger than A or B.");
            } else {
                message.setText(" ");
                params = new VennParameters();
                params.setaTotal(a);
                params.setbTotal(b);
                params.setAbIntersect(ab);
                params.setaLabel(aLabel.getText());
                params.setbLabel(bLabel.getText());
                params.setAbLabel(abLabel.getText());
                params.setLineThickness(2);
            }
        } catch (NumberFormatException ex) {
            message.setText("Sizes must be whole numbers.");
        }
        canvas.repaint();
    }
}
