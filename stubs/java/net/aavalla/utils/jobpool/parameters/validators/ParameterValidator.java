/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters.validators;

import net.aavalla.utils.jobpool.parameters.FieldInstance;

/**
 * Checks the value of one parameter field. Subclasses need a public (FieldInstance, String[])
 * constructor: they are created by reflection from FieldAnnotations.validator() and validatorSettings().
 */
public abstract class ParameterValidator<T> {

    private static final String NULL = "$$$[NULL]$$$_represents_null";

    private final FieldInstance field;
    private final String[] settings;

    public ParameterValidator(FieldInstance field, String[] settings) {
        this.field = field;
        this.settings = settings.clone();
        for (int i = 0; i < this.settings.length; i++) {
            if (NULL.equals(this.settings[i])) {
                this.settings[i] = null;
            }
        }
    }

    protected FieldInstance getField() {
        return field;
    }

    /** The settings, with the NULL marker turned into null. */
    protected String[] getSettings() {
        return settings;
    }

    /** @return null if the value is valid, else an error message */
    public abstract String validate(T value);

    /** The rule in words, for the user. */
    public abstract String uiValidationRules();
}
