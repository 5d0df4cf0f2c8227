/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.general;

/**
 * Classifies the lines of a FASTA file.
 */
public class FastaUtils {

    /** The kinds of line in a FASTA file. */
    public enum FastaLineType {
        /** starts with '&gt;' */
        HEADER,
        /** residues */
        SEQUENCE,
        /** starts with ';' (old FASTA comment) */
        COMMENT,
        /** empty */
        EMPTY
    }

    private FastaUtils() {
    }

    /** The type of a (trimmed) FASTA line. */
    public static FastaLineType getFastaLineType(String line) {
        if (line.isEmpty()) {
            return FastaLineType.EMPTY;
        }
        switch (line.charAt(0)) {
            case '>':
                return FastaLineType.HEADER;
            case ';':
                return FastaLineType.COMMENT;
            default:
                return FastaLineType.SEQUENCE;
        }
    }
}
