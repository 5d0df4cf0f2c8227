/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

/**
 * Checks whether values can be read as numbers.
 */
public class CastHelper {

    private CastHelper() {
    }

    /** True iff Integer.parseInt(s) succeeds. */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /** True for a Number, and for a string that Double.parseDouble accepts. */
    public static boolean isNumerical(Object o) {
        if (o instanceof Number) {
            return true;
        }
        if (!(o instanceof CharSequence)) {
            return false;
        }
        try {
            Double.parseDouble(o.toString());
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
}
