/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

/**
 * String joining and slicing.
 */
public class StrUtils {

    private StrUtils() {
    }

    /** The items (String.valueOf each) joined by the separator. */
    public static String catStrings(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** s repeated times times, joined by the separator ("" for times &lt;= 0). */
    public static String catStringTimes(String s, String separator, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /** s cut into consecutive pieces of maxLen characters (the last may be shorter). */
    public static String[] slice(String s, int maxLen) {
        String[] pieces = new String[(s.length() + maxLen - 1) / maxLen];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = s.substring(i * maxLen, Math.min(s.length(), (i + 1) * maxLen));
        }
        return pieces;
    }
}
