/* Stand-in for Matrix Science's Mascot Parser (msparser), written for Compid: reads real Mascot .dat files. */
package matrix_science.msparser;

/**
 * One query (spectrum) of a Mascot result file: its "queryN" section.
 */
public class ms_inputquery {

    private final String title;

    public ms_inputquery(ms_mascotresfile file, int query) {
        String t = file.get("query" + query, "title");
        title = t == null ? "" : t;
    }

    /**
     * The query's title; unescaped decodes Mascot's %XX escapes (a byte each).
     */
    public String getStringTitle(boolean unescaped) {
        if (!unescaped) {
            return title;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            int hi = c == '%' && i + 2 < title.length() ? Character.digit(title.charAt(i + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(title.charAt(i + 2), 16) : -1;
            if (lo >= 0) {
                sb.append((char) (hi * 16 + lo));
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void delete() {
    }
}
