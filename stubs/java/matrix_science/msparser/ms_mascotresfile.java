/* Stand-in for Matrix Science's Mascot Parser (msparser), written for Compid: reads real Mascot .dat files. */
package matrix_science.msparser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * A Mascot result (.dat) file: a MIME multipart text whose sections (parameters, header, summary,
 * peptides, proteins, query1..N, ...) are read into key/value maps.
 */
public class ms_mascotresfile {

    private static final int ERR_FILE = 1;

    private final Map<String, Map<String, String>> sections = new HashMap<>();
    private final boolean valid;
    private int numQueries;
    private int lastError;
    private String lastErrorString = "";

    public ms_mascotresfile(String path) {
        String boundary = null;
        try {
            Map<String, String> section = null;
            for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.ISO_8859_1)) {
                if (boundary == null) {
                    int b = line.indexOf("boundary=");
                    if (b >= 0) {
                        boundary = "--" + line.substring(b + 9).replace("\"", "").trim();
                    }
                } else if (line.startsWith(boundary)) {
                    section = null;
                } else if (section == null) {
                    int n = line.indexOf("name=\"");
                    if (n >= 0) {
                        section = new HashMap<>();
                        sections.put(line.substring(n + 6, line.indexOf('"', n + 6)), section);
                    }
                } else {
                    // key=value; protein keys are quoted accessions: "ACC"=value
                    int eq = line.startsWith("\"") ? line.indexOf("\"=", 1) + 1 : line.indexOf('=');
                    if (eq > 0) {
                        String key = line.startsWith("\"") ? line.substring(1, eq - 1) : line.substring(0, eq);
                        section.put(key, line.substring(eq + 1));
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            setError("Cannot read " + path + ": " + ex);
        }
        if (lastError == 0 && boundary == null) {
            setError(path + " is not a Mascot result file (no MIME boundary).");
        } else if (lastError == 0 && !(sections.containsKey("parameters") && sections.containsKey("header")
                && sections.containsKey("summary"))) {
            setError(path + " lacks the parameters, header or summary section.");
        } else if (lastError == 0) {
            try {
                numQueries = Integer.parseInt(get("header", "queries").trim());
            } catch (RuntimeException ex) {
                setError(path + " has no valid query count (queries=) in its header section.");
            }
        }
        valid = lastError == 0;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * True for an MS/MS ions search (SEARCH=MIS), or a sequence query with MS/MS peaks;
     * false for a peptide mass fingerprint (PMF).
     */
    public boolean isMSMS() {
        String search = get("parameters", "SEARCH");
        if ("MIS".equals(search)) {
            return true;
        }
        for (int q = 1; "SQ".equals(search) && q <= numQueries; q++) {
            if (get("query" + q, "Ions1") != null) {
                return true;
            }
        }
        return false;
    }

    public int getNumQueries() {
        return numQueries;
    }

    /** 0 when all is well. */
    public int getLastError() {
        return lastError;
    }

    public String getLastErrorString() {
        return lastErrorString;
    }

    public void delete() {
    }

    /** A value of a section, or null. */
    String get(String section, String key) {
        Map<String, String> s = sections.get(section);
        return s == null ? null : s.get(key);
    }

    void setError(String message) {
        lastError = ERR_FILE;
        lastErrorString = message;
    }
}
