package compid.data.tuples;

import compid.sequences.AminoSequence;

import java.util.HashMap;

/**
 * This is a peptide, known by its amino acid sequence.
 *
 * Peptides are shared by all datasets: the same sequence is stored once and
 * each dataset refers to it through its peptide hits.
 *
 */
public final class Peptide extends Tuple {
    public static final String TABLELABEL = "PEPTIDE";

    private final AminoSequence sequence;

    /**
     *
     * @param sequence the amino acid sequence of the peptide
     */
    public Peptide(final String sequence) {
        this.sequence = new AminoSequence(sequence);
        setTupleHasNoForeignKeys();
    }

    public AminoSequence getSequence() {
        return this.sequence;
    }

    @Override
    public boolean equals(final Object obj) {
        //check for null
        if (obj == null) {
            return false;
        }
        //check that the objects are of the same type
        if (getClass() != obj.getClass()) {
            return false;
        }
        //ok now do the check
        final Peptide other = (Peptide) obj;

        if (this.sequence != other.sequence
                &&
                (this.sequence == null ||
                !this.sequence.equals(other.sequence))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + (this.sequence != null ? this.sequence.hashCode() : 0);
        return hash;
    }

    public String getTableLabel() {
        return TABLELABEL;
    }

    public HashMap<String, Object> getColsAndValues() {
        HashMap<String, Object> map = new HashMap<String, Object>(1, (float) 1);
        map.put("PEPSEQUENCE", sequence.toString());
        return map;
    }
}
