package compid.data;

import compid.data.tuples.PeptideHit;
import compid.sequences.AminoSequence;

import java.util.Collection;

import net.aavalla.utils.general.RetrievalHashSet;

/**
 * This class is used to store a peptide sequence and all its hits. It is used by the QueryHandler to send peptides to the
 * inference algorithm. Note that this class may not be very efficient as it connects each PeptideHit to the sequence
 * it is hitting.
 *
 */
public class PeptideSequenceWithHits implements Comparable {

    private final RetrievalHashSet<PeptideHit> hits;
    private final AminoSequence sequence;

    public PeptideSequenceWithHits(String sequence, Collection<PeptideHit> hits) throws Exception {
        this(new AminoSequence(sequence), hits);
    }

    public PeptideSequenceWithHits(AminoSequence sequence, Collection<PeptideHit> hits) {
        if (sequence == null) {
            // A sequence is required, since equals, hashCode and compareTo all use it.
            throw new NullPointerException();
        }
        this.sequence = sequence;

        // null hits gives an empty set. Otherwise a new set is built, so addHit never changes the
        // caller's collection.
        if (hits == null) {
            this.hits = new RetrievalHashSet<PeptideHit>(0);
        } else {
            this.hits = new RetrievalHashSet<PeptideHit>(hits);
        }
    }

    public AminoSequence getSequence() {
        return sequence;
    }

    public int getHitCount() {
        return hits.size();
    }

    /**
     * In case there are several hits, it's often practical to get a hit which can represent this sequence. This method
     * returns a pointer to a hit with the highest confidence score. Expect this method to be somewhat slow if you
     * call it often.
     * @return a pointer to a PeptideHit with the highest (comparable) confidence, null if there are no hits
     */
    public PeptideHit getGoodRepresentingHit() {
        PeptideHit chosen = null;
        // The start value never decides. The first hit is always taken, and on equal scores the
        // earliest in iteration order stays.
        double chosenScore = -2.0;
        for (PeptideHit pepHit : hits) {
            double score = pepHit.getComparableConfidence();
            if (chosen == null || score > chosenScore) {
                chosen = pepHit;
                chosenScore = score;
            }
        }
        return chosen;
    }

    public RetrievalHashSet<PeptideHit> getHits() {
        // Returns a new set, so changes to it do not reach this object. Use addHit to add.
        return new RetrievalHashSet<PeptideHit>(hits);
    }

    public boolean addHit(PeptideHit pepHit) {
        return hits.add(pepHit);
    }

    /**
     * Orders by the sequence text. Passing any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {
        return sequence.toString().compareTo(((PeptideSequenceWithHits)obj).sequence.toString());
    }

    /**
     * Only the sequence counts. Two objects with different hits are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PeptideSequenceWithHits other = (PeptideSequenceWithHits) obj;
        if (this.sequence != other.sequence && (this.sequence == null || !this.sequence.equals(other.sequence))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 37 * hash + (this.sequence != null ? this.sequence.hashCode() : 0);
        return hash;
    }



}
