/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters.validators;

import net.aavalla.utils.jobpool.parameters.FieldInstance;

/**
 * Settings: minimum and maximum (inclusive); null = no limit.
 */
public class IntegerMinMaxValidator extends ParameterValidator<Integer> {

    private final Integer min;
    private final Integer max;

    public IntegerMinMaxValidator(FieldInstance field, String[] settings) {
        super(field, settings);
        String[] s = getSettings();
        min = s.length > 0 && s[0] != null ? Integer.valueOf(s[0].trim()) : null;
        max = s.length > 1 && s[1] != null ? Integer.valueOf(s[1].trim()) : null;
    }

    @Override
    public String validate(Integer value) {
        if (value == null) {
            return "A whole number is required";
        }
        if (min != null && value < min) {
            return "Must be at least " + min;
        }
        if (max != null && value > max) {
            return "Must be at most " + max;
        }
        return null;
    }

    @Override
    public String uiValidationRules() {
        return "Whole number" + (min == null ? "" : ", at least " + min) + (max == null ? "" : ", at most " + max);
    }
}
