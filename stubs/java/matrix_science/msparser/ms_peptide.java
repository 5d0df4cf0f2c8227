/* Stand-in for Matrix Science's Mascot Parser (msparser), written for Compid: reads real Mascot .dat files. */
package matrix_science.msparser;

/**
 * A peptide match of one query, or an empty one ("" sequence, score 0) for a query without a match.
 */
public class ms_peptide {

    private final int query;
    private final String sequence;
    private final double ionsScore;
    private final double observed;
    private final int charge;

    ms_peptide(int query, String sequence, double ionsScore, double observed, int charge) {
        this.query = query;
        this.sequence = sequence;
        this.ionsScore = ionsScore;
        this.observed = observed;
        this.charge = charge;
    }

    public int getQuery() {
        return query;
    }

    public String getPeptideStr() {
        return sequence;
    }

    public double getIonsScore() {
        return ionsScore;
    }

    /** Observed precursor m/z. */
    public double getObserved() {
        return observed;
    }

    /** Precursor charge (negative for negative ions, 0 for a neutral Mr). */
    public int getCharge() {
        return charge;
    }

    public void delete() {
    }
}
