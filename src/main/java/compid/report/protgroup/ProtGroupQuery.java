package compid.report.protgroup;

import compid.data.tuples.DatasetInfo;
import compid.data.tuples.PeptideHit;
import compid.sequences.AminoSequence;

import java.io.Serializable;

/**
 * A pointer from a protein group to its peptide. This class encapsulates
 * the peptide and some extra data related to that peptide, specifically in
 * the context to which it belongs.
 *
 */
public final class ProtGroupQuery implements Comparable<ProtGroupQuery>, Serializable {

    private static final long serialVersionUID = 54321L;

    private final AminoSequence seq;
    private final double origScore;
    private final DatasetInfo.AlgType algorithm;
    private final String scan;
    private final int preCalcHash;

    public ProtGroupQuery(AminoSequence sequence,
                          double score,
                          DatasetInfo.AlgType algorithm,
                          String scanTitle)
                              throws IllegalArgumentException {
        // An empty sequence is rejected with IllegalArgumentException. A null sequence fails here
        // with a NullPointerException, before any field is set.
        if (sequence.getLength() == 0) {
            throw new IllegalArgumentException("Peptide must have a non-empty sequence");
        }

        this.seq = sequence;
        this.origScore = score;
        this.algorithm = algorithm;
        // A null scan title is stored as "", so compareTo can call scan.compareTo without a null
        // check, and equals and hashCode treat null and "" alike.
        this.scan = scanTitle == null ? "" : scanTitle;
        // This must stay the last step because the hash reads the fields assigned above. All
        // fields are final, so the cached value never goes stale.
        this.preCalcHash = preCalculateHashCode();
    }

    /**
     * @param sequence peptide sequence
     * @param score peptide's search score
     * @param algorithm search algorithm which produced the score
     * @param scanTitle name of the scan that identified this peptide
     * @throws IllegalArgumentException when the sequence is empty
     */
    public ProtGroupQuery(String sequence,
                          double score,
                          DatasetInfo.AlgType algorithm,
                          String scanTitle)
                              throws IllegalArgumentException {
        this(new AminoSequence(sequence),score,algorithm,scanTitle);
    }

    public final AminoSequence getSequence() {
        return seq;
    }

    public final double getScore() {
        return origScore;
    }

    /**
     * Returns score according to PeptideHit's getComparableConfidence() method rules.
     * See that Javadoc for description on how these scores are calculated.
     * @return the peptide score for this protein hit
     */
    public final double getComparableScore() {
        return PeptideHit.getComparableConfidence(origScore, algorithm);
    }

    public final DatasetInfo.AlgType getAlgorithm() {
        return algorithm;
    }

    public final String getScanTitle() {
        return scan;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ProtGroupQuery other = (ProtGroupQuery) obj;
        if (this.seq != other.seq && (this.seq == null || !this.seq.equals(other.seq))) {
            return false;
        }
        if (this.origScore != other.origScore) {
            return false;
        }
        if (this.algorithm != other.algorithm) {
            return false;
        }
        if ((this.scan == null) ? (other.scan != null) : !this.scan.equals(other.scan)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.preCalcHash;
    }

    @Override
    public final int compareTo(ProtGroupQuery o) {
        // Queries are ordered by ascending comparable score. Ties are broken by hash, then scan,
        // sequence text, raw score and algorithm, so distinct queries with equal scores are not
        // collapsed in sorted sets. Score differences return -2 or 2, so callers should rely only
        // on the sign.
        if (this == o || this.equals(o)) {
            return 0;
        } else {
            if (this.getComparableScore() < o.getComparableScore()) {
                return -2;
            } else if (getComparableScore() > o.getComparableScore()) {
                return 2;
            } else {
                int hashDifference = Integer.compare(this.hashCode(), o.hashCode());
                if (hashDifference == 0) {
                    //unequal queries with equal hash codes are ordered by their fields
                    hashDifference = this.scan.compareTo(o.scan);
                    if (hashDifference == 0) hashDifference = this.seq.toString().compareTo(o.seq.toString());
                    if (hashDifference == 0) hashDifference = Double.compare(this.origScore, o.origScore);
                    return hashDifference != 0 ? hashDifference : this.algorithm.compareTo(o.algorithm);
                } else {
                    return hashDifference;
                }
            }
        }
    }

    private final int preCalculateHashCode() {
        int hash = 7;
        hash = 41 * hash + (this.seq != null ? this.seq.hashCode() : 0);
        // Folds the 64-bit pattern of the score into 32 bits by XOR-ing its high and low halves.
        hash = 41 * hash + (int) (Double.doubleToLongBits(this.origScore) ^ (Double.doubleToLongBits(this.origScore) >>> 32));
        hash = 41 * hash + (this.algorithm != null ? this.algorithm.hashCode() : 0);
        hash = 41 * hash + (this.scan != null ? this.scan.hashCode() : 0);
        return hash;
    }
}
