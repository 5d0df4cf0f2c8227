/* Stand-in for Matrix Science's Mascot Parser (msparser), written for Compid: reads real Mascot .dat files. */
package matrix_science.msparser;

/**
 * Named by MascotParserLoader only, to check that msparser.jar is on hand; Compid never uses it.
 */
public class ms_datfile {
}
