/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool.parameters.validators;

import java.util.Objects;

import net.aavalla.utils.jobpool.parameters.FieldInstance;

/**
 * Settings: minimum length, maximum length (null = no limit), and optionally one value accepted
 * as it is, usually null ({"1", "64", NULL} accepts null but not an empty string).
 * Without that third setting null is refused.
 */
public class StringValidator extends ParameterValidator<String> {

    private final Integer min;
    private final Integer max;

    public StringValidator(FieldInstance field, String[] settings) {
        super(field, settings);
        String[] s = getSettings();
        min = s.length > 0 && s[0] != null ? Integer.valueOf(s[0].trim()) : null;
        max = s.length > 1 && s[1] != null ? Integer.valueOf(s[1].trim()) : null;
    }

    @Override
    public String validate(String value) {
        String[] s = getSettings();
        if (s.length > 2 && Objects.equals(value, s[2])) {
            return null;
        }
        if (value == null) {
            return "A value is required";
        }
        if (min != null && value.length() < min) {
            return min == 1 ? "Must not be empty" : "Must be at least " + min + " characters long";
        }
        if (max != null && value.length() > max) {
            return "Must be at most " + max + " characters long";
        }
        return null;
    }

    @Override
    public String uiValidationRules() {
        return "Text of " + (min == null ? 0 : min) + (max == null ? " or more" : " to " + max) + " characters";
    }
}
