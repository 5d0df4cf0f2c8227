/* Stand-in for Matrix Science's Mascot Parser (msparser), written for Compid: reads real Mascot .dat files. */
package matrix_science.msparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The protein hits of a Mascot result file, grouped: each hit is a group's winner with its
 * same-set (GROUP_COMPLETE) and subset (GROUP_SUBSET) proteins. Filled by ms_peptidesummary.
 */
public class ms_mascotresults {

    public static final int MSRES_DUPE_DEFAULT = 0x0000;
    public static final int MSRES_GROUP_PROTEINS = 0x0001;
    public static final int MSRES_SHOW_SUBSETS = 0x0002;
    public static final int MSRES_REQUIRE_BOLD_RED = 0x0008;
    public static final int MSRES_MUDPIT_PROTEIN_SCORE = 0x0040;

    /** Sort order of the unassigned list: descending ions score (the only order here). */
    public static final int SCORE = 1;

    final ms_mascotresfile file;
    /** Winners, best first. */
    final List<ms_protein> hits = new ArrayList<>();
    /** Same-set and subset proteins of each winner, best first. */
    final Map<ms_protein, List<ms_protein>> members = new HashMap<>();
    private final List<ms_peptide> unassigned = new ArrayList<>();
    private double subsetsThreshold;

    ms_mascotresults(ms_mascotresfile file) {
        this.file = file;
    }

    /**
     * A subset protein is shown if its score is at least the winner's score * (1 - threshold);
     * 0 shows none, 1 shows all.
     */
    public void setSubsetsThreshold(double threshold) {
        subsetsThreshold = threshold;
    }

    public int getNumberOfHits() {
        return hits.size();
    }

    public ms_protein getHit(int hit) {
        return hits.get(hit - 1);
    }

    public ms_protein getNextSimilarProtein(int hit, int id) {
        return member(hit, id, ms_protein.GROUP_COMPLETE, Double.NEGATIVE_INFINITY);
    }

    public ms_protein getNextSubsetProtein(int hit, int id) {
        if (subsetsThreshold <= 0) {
            return null;
        }
        return member(hit, id, ms_protein.GROUP_SUBSET, getHit(hit).score * (1 - subsetsThreshold));
    }

    /** The id-th (1-based) member of group hit with this grouping and at least minScore, or null. */
    private ms_protein member(int hit, int id, int grouping, double minScore) {
        for (ms_protein p : members.get(getHit(hit))) {
            if (p.grouping == grouping && p.score >= minScore && --id == 0) {
                return p;
            }
        }
        return null;
    }

    /** The description from the proteins section ("ACC"=mass,"description"), "" if absent. */
    public String getProteinDescription(String accession) {
        String v = file.get("proteins", accession);
        int comma = v == null ? -1 : v.indexOf(',');
        if (comma < 0) {
            return "";
        }
        String d = v.substring(comma + 1).trim();
        return d.length() >= 2 && d.startsWith("\"") && d.endsWith("\"") ? d.substring(1, d.length() - 1) : d;
    }

    /**
     * Match p of query q (the peptides section's qQ_pP), with the observed m/z and charge of the
     * summary's qexpQ. A query without that match (-1 or no line) gives an empty peptide.
     */
    public ms_peptide getPeptide(int q, int p) {
        String[] exp = file.get("summary", "qexp" + q).split(",");
        String c = exp[1].trim();
        int charge = c.equals("Mr") ? 0
                : Integer.parseInt(c.substring(0, c.length() - 1)) * (c.endsWith("-") ? -1 : 1);
        double observed = Double.parseDouble(exp[0]);
        String line = file.get("peptides", "q" + q + "_p" + p);
        if (line == null || line.trim().equals("-1")) {
            return new ms_peptide(q, "", 0, observed, charge);
        }
        // missedCleavages,calcMr,delta,numIonsMatched,SEQUENCE,peaksUsed,varMods,ionsScore,...;proteins
        String[] f = (line.indexOf(';') < 0 ? line : line.substring(0, line.indexOf(';'))).split(",");
        return new ms_peptide(q, f[4], Double.parseDouble(f[7]), observed, charge);
    }

    /** Lists the queries used by no winner: their top matches, or empty peptides. */
    public void createUnassignedList(int sortBy) {
        Set<Integer> used = new HashSet<>();
        for (ms_protein winner : hits) {
            used.addAll(winner.querySet);
        }
        unassigned.clear();
        for (int q = 1; q <= file.getNumQueries(); q++) {
            if (!used.contains(q)) {
                unassigned.add(getPeptide(q, 1));
            }
        }
        unassigned.sort((a, b) -> Double.compare(b.getIonsScore(), a.getIonsScore()));
    }

    public int getNumberOfUnassigned() {
        return unassigned.size();
    }

    public ms_peptide getUnassigned(int i) {
        return unassigned.get(i - 1);
    }

    public void delete() {
    }
}
