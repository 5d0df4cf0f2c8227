/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters.validators;

import net.aavalla.utils.jobpool.parameters.FieldInstance;

/**
 * Settings: minimum and maximum (inclusive); null = no limit.
 */
public class DoubleMinMaxValidator extends ParameterValidator<Double> {

    private final Double min;
    private final Double max;

    public DoubleMinMaxValidator(FieldInstance field, String[] settings) {
        super(field, settings);
        String[] s = getSettings();
        min = s.length > 0 && s[0] != null ? Double.valueOf(s[0].trim()) : null;
        max = s.length > 1 && s[1] != null ? Double.valueOf(s[1].trim()) : null;
    }

    @Override
    public String validate(Double value) {
        if (value == null || value.isNaN()) {
            return "A number is required";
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
        return "Number" + (min == null ? "" : ", at least " + min) + (max == null ? "" : ", at most " + max);
    }
}
