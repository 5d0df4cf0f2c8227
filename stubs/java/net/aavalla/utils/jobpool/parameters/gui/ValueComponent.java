/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import net.aavalla.utils.jobpool.parameters.FieldInstance;

/**
 * The editor of one parameter field in a {@link ParameterDialog}. It shows a value (setValue) and
 * gives back the one the user has chosen (getValue); the dialog writes that to the field.
 * The panel has a BorderLayout.
 */
public abstract class ValueComponent extends JPanel {

    private final FieldInstance field;
    private final boolean allowEdit;

    public ValueComponent(FieldInstance field, boolean allowEdit) {
        super(new BorderLayout());
        this.field = field;
        this.allowEdit = allowEdit;
    }

    public FieldInstance getField() {
        return field;
    }

    public boolean isAllowEdit() {
        return allowEdit;
    }

    /**
     * The value the user has chosen.
     * @throws IllegalArgumentException with a message for the user if the input is not a valid value
     */
    public abstract Object getValue();

    /** Shows the value. */
    public abstract void setValue(Object value);
}
