/* Stand-in for Matrix Science's Mascot Parser (msparser), written for Compid: reads real Mascot .dat files. */
package matrix_science.msparser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Peptide summary of an MS/MS result file, computed from the rank-1 match of each query:
 * <ul>
 * <li>a match is used if its ions score passes ignoreIonsScoreBelow (a score, or an expect value
 * when below 1; 0 = all) and its sequence is at least minPepLen long;</li>
 * <li>proteins are the accessions listed for the used matches; a protein's score is the sum of the
 * best ions score of each distinct sequence, or with MSRES_MUDPIT_PROTEIN_SCORE the sum over its
 * queries of the ions score's excess over the query's identity threshold 10*log10(20*qmatch), plus
 * the highest threshold among those excesses (0 if none);</li>
 * <li>in descending score (then more queries, then file order), a protein whose queries equal a
 * winner's is GROUP_COMPLETE, a proper subset GROUP_SUBSET of the first such winner; otherwise it
 * becomes a winner if fewer than maxHitsToReport were found, its probability 10^(-score/10) is
 * below minProbability (when that is above 0), and, with MSRES_REQUIRE_BOLD_RED, it has a query no
 * better winner has.</li>
 * </ul>
 * The UniGene file and the single-hit accession are not supported (Compid passes null).
 */
public class ms_peptidesummary extends ms_mascotresults {

    public ms_peptidesummary(ms_mascotresfile file, int flags, double minProbability, int maxHitsToReport,
            String unigeneIndexFile, double ignoreIonsScoreBelow, int minPepLen, String singleHit) {
        super(file);
        Map<String, ms_protein> proteins = new LinkedHashMap<>();
        Map<Integer, ms_peptide> matches = new HashMap<>();
        Map<Integer, Double> thresholds = new HashMap<>();
        for (int q = 1; q <= file.getNumQueries(); q++) {
            try {
                ms_peptide pep = getPeptide(q, 1);
                double qmatch = Math.max(1, Double.parseDouble(file.get("summary", "qmatch" + q)));
                double score = pep.getIonsScore();
                String seq = pep.getPeptideStr();
                if (seq.isEmpty() || seq.length() < minPepLen
                        || (ignoreIonsScoreBelow >= 1 && score < ignoreIonsScoreBelow)
                        || (ignoreIonsScoreBelow > 0 && ignoreIonsScoreBelow < 1
                            && qmatch * Math.pow(10, -score / 10) > ignoreIonsScoreBelow)) {
                    continue;
                }
                // after ';': "ACC1":frame:start:end:multiplicity,"ACC2":...
                String line = file.get("peptides", "q" + q + "_p1");
                for (int a = line.indexOf('"', line.indexOf(';')); a >= 0; ) {
                    int b = line.indexOf('"', a + 1);
                    String accession = line.substring(a + 1, b);
                    if (!proteins.containsKey(accession)) {
                        proteins.put(accession, new ms_protein(accession));
                    }
                    proteins.get(accession).add(q);
                    a = line.indexOf('"', b + 1);
                }
                matches.put(q, pep);
                thresholds.put(q, 10 * Math.log10(20 * qmatch));
            } catch (RuntimeException ex) {
                file.setError("Cannot read query " + q + " of the peptides or summary section: " + ex);
            }
        }

        for (ms_protein p : proteins.values()) {
            if ((flags & MSRES_MUDPIT_PROTEIN_SCORE) != 0) {
                double excess = 0;
                double top = 0;
                for (int q : p.querySet) {
                    double t = thresholds.get(q);
                    if (matches.get(q).getIonsScore() > t) {
                        excess += matches.get(q).getIonsScore() - t;
                        top = Math.max(top, t);
                    }
                }
                p.score = excess + top;
            } else {
                Map<String, Double> best = new HashMap<>();
                for (int q : p.querySet) {
                    best.merge(matches.get(q).getPeptideStr(), matches.get(q).getIonsScore(), Math::max);
                }
                for (double s : best.values()) {
                    p.score += s;
                }
            }
        }

        List<ms_protein> sorted = new ArrayList<>(proteins.values());
        sorted.sort(Comparator.comparingDouble((ms_protein p) -> -p.score).thenComparing(p -> -p.querySet.size()));
        Set<Integer> claimed = new HashSet<>();
        for (ms_protein p : sorted) {
            ms_protein winner = null;
            for (ms_protein w : hits) {
                if (w.querySet.containsAll(p.querySet)) {
                    winner = w;
                    break;
                }
            }
            if (winner != null) {
                p.grouping = winner.querySet.size() == p.querySet.size()
                        ? ms_protein.GROUP_COMPLETE : ms_protein.GROUP_SUBSET;
                members.get(winner).add(p);
            } else if (hits.size() < maxHitsToReport
                    && (minProbability <= 0 || Math.pow(10, -p.score / 10) < minProbability)
                    && ((flags & MSRES_REQUIRE_BOLD_RED) == 0 || !claimed.containsAll(p.querySet))) {
                hits.add(p);
                members.put(p, new ArrayList<ms_protein>());
                claimed.addAll(p.querySet);
            }
        }
    }
}
