/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.aavalla.utils.gui.docbrowser.SimpleDocBrowser;
import net.aavalla.utils.jobpool.JobPool;
import net.aavalla.utils.jobpool.ParameterizedJob;
import net.aavalla.utils.jobpool.parameters.FieldInstance;
import net.aavalla.utils.jobpool.parameters.InputFile;
import net.aavalla.utils.jobpool.parameters.OutputFile;
import net.aavalla.utils.jobpool.parameters.ParameterCollection;
import net.aavalla.utils.jobpool.parameters.SyncEnumSet;
import net.aavalla.utils.jobpool.parameters.validators.ParameterValidator;

/**
 * Lets the user edit the parameters of a job and then run it: Run writes the values to the job's
 * parameter collection, checks them (each field's validator, then validateFieldRelations) and, if
 * they are valid, adds the job to the pool and closes. An error is shown and the dialog stays open.
 */
public class ParameterDialog extends JDialog {

    private static SimpleDocBrowser browser;

    private final ParameterizedJob<?, ?> job;
    private final JobPool pool;
    private final ParameterCollection parameters;
    private final List<ValueComponent> editors = new ArrayList<ValueComponent>();

    /** The help browser opened by the Help button. */
    public static void setBrowser(SimpleDocBrowser helpBrowser) {
        browser = helpBrowser;
    }

    public ParameterDialog(Frame owner, boolean modal, ParameterizedJob<?, ?> job, JobPool pool, Image icon) {
        super(owner, job.getName(), modal);
        this.job = job;
        this.pool = pool;
        this.parameters = job.getParameters();
        if (icon != null) {
            setIconImage(icon);
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JLabel title = new JLabel("<html><b>" + job.getName() + "</b><br/>" + parameters.getDescription() + "</html>");
        title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(title, BorderLayout.NORTH);

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.LINE_START;
        for (FieldInstance f : parameters.getFieldInstances()) {
            if (f.getAnnotations().internal()) {
                continue;
            }
            ValueComponent editor = createEditor(f);
            editor.setValue(f.getValue());
            editors.add(editor);
            JLabel label = new JLabel(f.getName());
            label.setToolTipText(toolTip(f));
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            fields.add(label, c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            fields.add(editor, c);
        }
        add(new JScrollPane(fields), BorderLayout.CENTER);

        JButton help = new JButton("Help");
        help.setEnabled(browser != null && parameters.getHelpID() != null);
        help.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                browser.showPageById(parameters.getHelpID());
                browser.setVisible(true);
            }
        });
        JButton run = new JButton("Run");
        run.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                runJob();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(help);
        buttons.add(run);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(run);

        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        if (getHeight() > screen.height * 9 / 10) {
            setSize(getWidth() + 20, screen.height * 9 / 10);
        }
        setLocationRelativeTo(owner);
    }

    /** Writes and checks the values; adds the job to the pool and closes if they are valid. */
    private void runJob() {
        String error = applyValues();
        if (error != null) {
            JOptionPane.showMessageDialog(this, error, "Invalid parameters", JOptionPane.ERROR_MESSAGE);
            return;
        }
        pool.addJob(job);
        dispose();
    }

    /** @return the first error, or null */
    @SuppressWarnings("unchecked")
    private String applyValues() {
        for (ValueComponent editor : editors) {
            try {
                editor.getField().setValue(editor.getValue());
            } catch (IllegalArgumentException ex) {
                return editor.getField().getName() + ": " + ex.getMessage();
            }
        }
        for (FieldInstance f : parameters.getFieldInstances()) {
            ParameterValidator<Object> validator = (ParameterValidator<Object>) f.getValidator();
            String error = validator == null ? null : validator.validate(f.getValue());
            if (error != null) {
                return f.getName() + ": " + error;
            }
        }
        return parameters.validateFieldRelations();
    }

    private static String toolTip(FieldInstance f) {
        String tip = f.getAnnotations().description().replace("\n", "<br/>");
        ParameterValidator<?> validator = f.getValidator();
        if (validator != null && !validator.uiValidationRules().isEmpty()) {
            tip += (tip.isEmpty() ? "" : "<br/>") + "<i>" + validator.uiValidationRules() + "</i>";
        }
        return tip.isEmpty() ? null : "<html>" + tip + "</html>";
    }

    private static ValueComponent createEditor(FieldInstance f) {
        Class<?> type = f.getType();
        if (type == boolean.class || type == Boolean.class) {
            return new BooleanEditor(f);
        } else if (type == String.class) {
            return new TextEditor(f);
        } else if (type == int.class || type == Integer.class || type == double.class || type == Double.class) {
            return new NumberEditor(f);
        } else if (type.isEnum()) {
            return new EnumEditor(f);
        } else if (type == SyncEnumSet.class) {
            return new EnumSetEditor(f);
        } else if (type == InputFile.class || type == OutputFile.class) {
            return new FileEditor(f);
        }
        ValueComponent editor = f.getValueComponent(true);
        if (editor == null) {
            throw new IllegalArgumentException("No editor for field " + f.getName() + " of type " + type.getName());
        }
        return editor;
    }

    /** A check box. */
    private static class BooleanEditor extends ValueComponent {
        private final JCheckBox box = new JCheckBox();

        BooleanEditor(FieldInstance f) {
            super(f, true);
            add(box);
        }

        @Override public Object getValue() {
            return box.isSelected();
        }

        @Override public void setValue(Object value) {
            box.setSelected(Boolean.TRUE.equals(value));
        }
    }

    /** A text field, or a text area of the annotation's number of lines. */
    private static class TextEditor extends ValueComponent {
        private final JTextComponent text;

        TextEditor(FieldInstance f) {
            super(f, true);
            int lines = f.getAnnotations().lines();
            if (lines > 1) {
                text = new JTextArea(lines, 30);
                add(new JScrollPane(text));
            } else {
                text = new JTextField(20);
                add(text);
            }
        }

        @Override public Object getValue() {
            return text.getText();
        }

        @Override public void setValue(Object value) {
            text.setText(value == null ? "" : value.toString());
        }
    }

    /** A text field for an int or a double. */
    private static class NumberEditor extends ValueComponent {
        private final JTextField text = new JTextField(10);
        private final boolean integer;

        NumberEditor(FieldInstance f) {
            super(f, true);
            integer = f.getType() == int.class || f.getType() == Integer.class;
            add(text, BorderLayout.WEST);
        }

        @Override public Object getValue() {
            String s = text.getText().trim();
            try {
                return integer ? (Object) Integer.valueOf(s) : (Object) Double.valueOf(s);
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("'" + s + "' is not a " + (integer ? "whole number" : "number"));
            }
        }

        @Override public void setValue(Object value) {
            text.setText(value == null ? "" : value.toString());
        }
    }

    /** A combo box of the enum's constants (shown by toString). */
    private static class EnumEditor extends ValueComponent {
        private final JComboBox<Object> combo;

        EnumEditor(FieldInstance f) {
            super(f, true);
            combo = new JComboBox<Object>(f.getType().getEnumConstants());
            add(combo, BorderLayout.WEST);
        }

        @Override public Object getValue() {
            return combo.getSelectedItem();
        }

        @Override public void setValue(Object value) {
            combo.setSelectedItem(value);
        }
    }

    /** A check box for each constant of a SyncEnumSet's enum. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static class EnumSetEditor extends ValueComponent {
        private final SyncEnumSet template;
        private final Object[] constants;
        private final JCheckBox[] boxes;

        EnumSetEditor(FieldInstance f) {
            super(f, true);
            template = (SyncEnumSet) f.getValue();
            constants = template.getElementType().getEnumConstants();
            boxes = new JCheckBox[constants.length];
            JPanel panel = new JPanel(new GridLayout(0, 2));
            for (int i = 0; i < constants.length; i++) {
                boxes[i] = new JCheckBox(constants[i].toString());
                panel.add(boxes[i]);
            }
            add(panel);
        }

        @Override public Object getValue() {
            SyncEnumSet set = template.clone();
            set.clear();
            for (int i = 0; i < constants.length; i++) {
                if (boxes[i].isSelected()) {
                    set.add(constants[i]);
                }
            }
            return set;
        }

        @Override public void setValue(Object value) {
            for (int i = 0; i < constants.length; i++) {
                boxes[i].setSelected(((SyncEnumSet) value).contains(constants[i]));
            }
        }
    }

    /** A path field with a button opening a file chooser. */
    private static class FileEditor extends ValueComponent {
        private final JTextField path = new JTextField(25);
        private final boolean input;

        FileEditor(FieldInstance f) {
            super(f, true);
            input = f.getType() == InputFile.class;
            JButton choose = new JButton("...");
            choose.addActionListener(new ActionListener() {
                @Override public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser();
                    if (!path.getText().trim().isEmpty()) {
                        chooser.setSelectedFile(new File(path.getText().trim()));
                    }
                    int answer = input ? chooser.showOpenDialog(FileEditor.this) : chooser.showSaveDialog(FileEditor.this);
                    if (answer == JFileChooser.APPROVE_OPTION) {
                        path.setText(chooser.getSelectedFile().getPath());
                    }
                }
            });
            add(path);
            add(choose, BorderLayout.EAST);
        }

        @Override public Object getValue() {
            String s = path.getText().trim();
            if (s.isEmpty()) {
                return null;
            }
            return input ? new InputFile(s) : new OutputFile(s);
        }

        @Override public void setValue(Object value) {
            path.setText(value == null ? "" : ((File) value).getPath());
        }
    }
}
