/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * File helpers: line-ending detection and the location of a class's code.
 */
public class FileUtils {

    /** Line-ending styles. */
    public enum EOLStyle {
        /** not detected; its EOL() is the platform separator */
        UNKNOWN(System.lineSeparator()),
        /** the platform's line separator */
        SYSTEM(System.lineSeparator()),
        LF("\n"),
        CRLF("\r\n"),
        CR("\r");

        private final String eol;

        EOLStyle(String eol) {
            this.eol = eol;
        }

        /** The line terminator of this style. */
        public String EOL() {
            return eol;
        }
    }

    private FileUtils() {
    }

    /** The line ending of the file's first line, or UNKNOWN when it has none. */
    public static EOLStyle getFileEOLStyle(File f) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(f));
        try {
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\n') {
                    return EOLStyle.LF;
                }
                if (c == '\r') {
                    return in.read() == '\n' ? EOLStyle.CRLF : EOLStyle.CR;
                }
            }
            return EOLStyle.UNKNOWN;
        } finally {
            in.close();
        }
    }

    /** The directory holding the class's code: the jar's directory, or the classes directory. */
    public static File getClassPath(Class<?> c) {
        CodeSource cs = c.getProtectionDomain().getCodeSource();
        File f;
        try {
            f = new File(cs.getLocation().toURI());
        } catch (URISyntaxException ex) {
            throw new IllegalStateException(ex);
        }
        return f.isFile() ? f.getParentFile() : f;
    }
}
