/*
 * Tests protein grouping with each clustering method and linkage, plus the two aligners the
 * Sequence method relies on. groups() puts each member into a group of its own, runs clusterize
 * with the chosen parameters, and writes the result as a sorted set of sorted member names, such
 * as "[ab, c, d, e]". The outcome can then be compared as one string whatever the order of groups.
 * When no members are passed, it uses five default proteins: a, b and c with sequences in dataset
 * 1, and d and e without sequences in dataset 2.
 */
package compid.report.protgroup;

import static org.junit.Assert.assertEquals;

import compid.data.tuples.DatasetInfo;
import compid.data.tuples.ProteinHit.GroupMemberStatus;
import compid.sequences.Aligner;
import compid.sequences.AminoAcid;
import compid.sequences.AminoSequence;
import compid.sequences.Alignment;
import compid.sequences.BoundedAligner;
import compid.sequences.NeedlemanWunschAligner;
import compid.sequences.SimilarityMatrix;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * Protein grouping (ProtGroupCollection.clusterize through ProteinPairScorer) by each clustering
 * method and linkage, and the aligners the Sequence method uses.
 */
public class GroupingTest {

    /**
     * 40 residues, so aligning it with itself scores 40 in the aligner test.
     */
    private static final String S = "MKWVTFISLLLLFSSAYSRGVFRRDTHKSEIAHRFKDLGE";

    private static String mutate(String s, int... at) {
        // Each listed index is always changed: to W, or to G if it is already W. For example,
        // index 10 ('L') becomes 'W'.
        char[] c = s.toCharArray();
        for (int i : at) {
            c[i] = c[i] == 'W' ? 'G' : 'W';
        }
        return new String(c);
    }

    private static ProtGroupMember member(String name, String acc, int dataset, String seq, String... peptides) {
        // The dataset number becomes its primary key; that key is what getSubGroup is queried by
        // below.
        DatasetInfo ds = new DatasetInfo("ds" + dataset, "", "", "", DatasetInfo.AlgType.MASCOT, "", null);
        ds.setPrimaryKey(dataset);
        Set<ProtGroupQuery> queries = new HashSet<ProtGroupQuery>();
        for (String p : peptides) {
            queries.add(new ProtGroupQuery(p, 50, DatasetInfo.AlgType.MASCOT, name + p));
        }
        // A null sequence gives a member with no AminoSequence, as for d and e.
        return new ProtGroupMember(acc, 100, GroupMemberStatus.WINNER, ds, seq == null ? null : new AminoSequence(seq), name, queries);
    }

    /** The groups made from one-protein groups, each written as its members' names. */
    private static String groups(ProtGroupParams.ClusteringMethod method, ProtGroupParams.LinkageMethod linkage,
            boolean byAccession, int maxSubsts, ProtGroupMember... members) {
        ProtGroupCollection coll = new ProtGroupCollection();
        // Passed members replace the default set completely.
        for (ProtGroupMember m : members.length > 0 ? members : new ProtGroupMember[] {
                member("a", "P1", 1, S, "LVNELTEFAK", "YLYEIAR"),
                member("b", "P2", 1, mutate(S, 10), "LVNELTEFAK", "YLYEIAR", "HLVDEPQNLIK"),
                member("c", "P3", 1, mutate(S, 20, 30), "HLVDEPQNLIK", "VATVSLPR"),
                member("d", "P1", 2, null, "AEFVEVTK"),
                member("e", "P4", 2, null, "VATVSLPR", "LSSPATLNSR")}) {
            ProtGroup g = new ProtGroup();
            g.addMember(m);
            coll.add(g);
        }
        ProtGroupParams p = new ProtGroupParams();
        p.method = method;
        p.groupThLinkage = linkage;
        p.useAccession = byAccession;
        p.seqMaxSubsts = maxSubsts;
        // Merges the collection's groups in place; the loop below reads the result.
        coll.clusterize(p);
        TreeSet<String> result = new TreeSet<String>();
        for (ProtGroup g : coll) {
            TreeSet<String> names = new TreeSet<String>();
            for (ProtGroupMember m : g.getMembers()) {
                names.add(m.getName());
            }
            // Names are joined with no separator, so a group of a and b reads "ab".
            result.add(String.join("", names));
        }
        return result.toString();
    }

    @Test public void clusteringMethodsAndLinkage() {
        ProtGroupParams.LinkageMethod complete = ProtGroupParams.LinkageMethod.Complete;
        ProtGroupParams.LinkageMethod single = ProtGroupParams.LinkageMethod.Single;
        // a's peptides are a subset of b's; b shares one with c, c one with e
        assertEquals("[ab, c, d, e]", groups(ProtGroupParams.ClusteringMethod.PeptideSubset, complete, false, 3));
        // Under complete linkage the shared-peptide links give two pairs.
        assertEquals("[ab, ce, d]", groups(ProtGroupParams.ClusteringMethod.CommonPeptides, complete, false, 3));
        // Single linkage chains a, b, c and e through their shared peptides into one group.
        assertEquals("[abce, d]", groups(ProtGroupParams.ClusteringMethod.CommonPeptides, single, false, 3));
        // b differs from a at 1 residue, c at 2 (and from b at 3); d and e have no sequence
        assertEquals("[abc, d, e]", groups(ProtGroupParams.ClusteringMethod.Sequence, complete, false, 3));
        // With only 1 allowed, only b joins a.
        assertEquals("[ab, c, d, e]", groups(ProtGroupParams.ClusteringMethod.Sequence, complete, false, 1));
        // a and d have the same accession
        assertEquals("[ad, b, c, e]", groups(ProtGroupParams.ClusteringMethod.AccessionOnly, complete, false, 3));
        // With useAccession on, a and d join by accession. Under complete linkage b then stays
        // apart.
        assertEquals("[ad, b, c, e]", groups(ProtGroupParams.ClusteringMethod.PeptideSubset, complete, true, 3));
        // Single linkage also draws b in through its link to a.
        assertEquals("[abd, c, e]", groups(ProtGroupParams.ClusteringMethod.PeptideSubset, single, true, 3));
        // x and y group first; z is as near to each of them (1/4) as the worst pair allows, nearer to w (1/3)
        assertEquals("[wz, xy]", groups(ProtGroupParams.ClusteringMethod.CommonPeptides, complete, false, 3,
                member("x", "P5", 3, null, "LVNELTEFAK", "YLYEIAR"), member("y", "P6", 3, null, "LVNELTEFAK", "YLYEIAR"),
                member("z", "P7", 3, null, "LVNELTEFAK", "VATVSLPR"), member("w", "P8", 3, null, "VATVSLPR")));
        // the subgroup of a dataset no member comes from is empty
        ProtGroup g = new ProtGroup();
        g.addMember(member("a", "P1", 1, S));
        g.setComplete();
        // a comes from dataset 1 only, so asking for dataset 2 gives no members.
        assertEquals(0, g.getSubGroup(null, Collections.singleton(2)).getMembers().size());
    }

    @Test public void alignersCountSubstitutionsAndGaps() throws Exception {
        AminoSequence s = new AminoSequence(S);
        // Drops index 20, so the second sequence has 39 residues and needs one gap.
        String deleted = S.substring(0, 20) + S.substring(21);
        for (Aligner aligner : new Aligner[] {
                new NeedlemanWunschAligner(AminoAcid.getSimilarityMatrix(AminoAcid.AminoSMType.SIMPLE)), new BoundedAligner(3)}) {
            // The class name labels every assertion, so a failure shows which aligner it came
            // from.
            String name = aligner.getClass().getSimpleName();
            Alignment same = aligner.align(s, new AminoSequence(S));
            assertEquals(name, 0, same.getSubstitutionCount());
            assertEquals(name, 40, same.getScore(), 0);
            // X matches any residue
            assertEquals(name, 0, aligner.align(s, new AminoSequence(S.substring(0, 5) + "X" + S.substring(6))).getSubstitutionCount());
            Alignment substituted = aligner.align(s, new AminoSequence(mutate(S, 10)));
            assertEquals(name, 1, substituted.getSubstitutionCount());
            // One substitution and one single-residue gap both cost 2, so each scores 38.
            assertEquals(name, 38, substituted.getScore(), 0);
            Alignment gapped = aligner.align(s, new AminoSequence(deleted));
            assertEquals(name, 1, gapped.getSubstitutionCount());
            assertEquals(name, 38, gapped.getScore(), 0);
            // The first sequence is unchanged in the alignment; the second has exactly one '-'.
            assertEquals(name, S, gapped.asAlignedString(0));
            assertEquals(name, 1, gapped.asAlignedString(1).replaceAll("[^-]", "").length());
            // The two mutants differ at indexes 10, 20 and 30, so 3 substitutions are counted.
            assertEquals(name, 3, aligner.align(new AminoSequence(mutate(S, 10)), new AminoSequence(mutate(S, 20, 30))).getSubstitutionCount());
        }
        // a mismatch costing more than two gaps leaves K and M each against a gap
        double[][] sm = new double[24][24];
        for (int i = 0; i < 24; i++) {
            // Every pair scores -3 and each residue against itself scores 1; the third constructor
            // argument here is -1.
            Arrays.fill(sm[i], -3);
            sm[i][i] = 1;
        }
        Alignment gaps = new NeedlemanWunschAligner(new SimilarityMatrix(AminoAcid.getAllAminoAcids(), sm, -1))
                .align(new AminoSequence("K"), new AminoSequence("M"));
        // Two gaps total -2, which beats a single mismatch at -3, so the aligner uses gaps; each
        // gap counts as one.
        assertEquals("-K M- 2", gaps.asAlignedString(0) + " " + gaps.asAlignedString(1) + " " + gaps.getSubstitutionCount());
        // without alterations allowed only (loosely) equal sequences align
        BoundedAligner strict = new BoundedAligner(0);
        // With 0 alterations allowed, identical sequences get a score of Double.MAX_VALUE.
        assertEquals(Double.MAX_VALUE, strict.align(s, new AminoSequence(S)).getScore(), 0);
        // A sequence with one substitution gets Integer.MAX_VALUE as its substitution count.
        assertEquals(Integer.MAX_VALUE, strict.align(s, new AminoSequence(mutate(S, 10))).getSubstitutionCount());
    }
}
