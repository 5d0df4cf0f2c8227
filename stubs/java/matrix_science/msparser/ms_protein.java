/* Stand-in for Matrix Science's Mascot Parser (msparser), written for Compid: reads real Mascot .dat files. */
package matrix_science.msparser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A protein hit of a peptide summary, with its peptide entries (rank-1 matches only).
 */
public class ms_protein {

    /** Same peptides as the group's winner. */
    public static final int GROUP_COMPLETE = 1;
    /** A proper subset of the winner's peptides. */
    public static final int GROUP_SUBSET = 2;
    /** An entry whose query already appears earlier in this protein (a repeated site). */
    public static final int DUPE_DuplicateSameQuery = 2;

    private final String accession;
    /** Query numbers of the peptide entries, in file order (a query twice for a repeated site). */
    final List<Integer> queries = new ArrayList<>();
    final Set<Integer> querySet = new HashSet<>();
    double score;
    int grouping;

    ms_protein(String accession) {
        this.accession = accession;
    }

    void add(int query) {
        queries.add(query);
        querySet.add(query);
    }

    public String getAccession() {
        return accession;
    }

    public double getScore() {
        return score;
    }

    public int getGrouping() {
        return grouping;
    }

    public int getNumPeptides() {
        return queries.size();
    }

    public int getPeptideQuery(int i) {
        return queries.get(i - 1);
    }

    /** The rank of entry i: always 1, as only top matches are used. */
    public int getPeptideP(int i) {
        return 1;
    }

    public int getPeptideDuplicate(int i) {
        return queries.subList(0, i - 1).contains(queries.get(i - 1)) ? DUPE_DuplicateSameQuery : 0;
    }

    public void delete() {
    }
}
