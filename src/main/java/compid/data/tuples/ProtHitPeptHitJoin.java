/*
 * Represents the link between one ProteinHit and one PeptideHit as a tuple labelled
 * PROTPEPTHITSJOIN. The constructor rejects a null side, and both setters ignore null, so both
 * references stay non-null for the object's whole life. Equality and hash code rest only on the
 * two linked hits. Because getColsAndValues returns an empty map, the inherited existence check
 * consists solely of whatever foreign keys were set through setAllForeignKeys.
 */
package compid.data.tuples;

import java.util.HashMap;

/**
 *
 * Joins a protein hit with a peptide hit. The join tuple itself has no
 * columns of its own.
 *
 */
public final class ProtHitPeptHitJoin extends Tuple {
    public static final String TABLELABEL = "PROTPEPTHITSJOIN";

    private ProteinHit proteinHit = null;
    private PeptideHit peptideHit = null;

    public ProtHitPeptHitJoin(final ProteinHit proteinHit, final PeptideHit peptideHit) {
        this.proteinHit = proteinHit;
        this.peptideHit = peptideHit;
        // Fields are assigned before the check, but throwing NullPointerException here means no
        // half-built instance is ever returned to the caller.
        if(this.proteinHit == null || this.peptideHit == null) {
            throw new NullPointerException("ProteinHit and PeptideHit must be"
                    + "set.");
        }
    }

    public ProteinHit getProteinHit() {
        return proteinHit;
    }

    public PeptideHit getPeptideHit() {
        return peptideHit;
    }

    public void setProteinHit(final ProteinHit protHit) {
        // A null argument leaves the current hit in place rather than clearing it, which keeps the
        // non-null guarantee from the constructor.
        if(protHit == null) {
            return;
        }
        proteinHit = protHit;
    }

    public void setPeptideHit(final PeptideHit pepHit) {
        if(pepHit == null) {
            return;
        }
        peptideHit = pepHit;
    }

    @Override
    public boolean equals(Object obj) {
        //check for null
        if (obj == null) {
            return false;
        }
        //check that the objects are of the same type
        if (getClass() != obj.getClass()) {
            return false;
        }
        //ok now do the check
        final ProtHitPeptHitJoin other = (ProtHitPeptHitJoin) obj;

        // Passes when both references are identical; otherwise the decision is delegated to
        // ProteinHit.equals.
        if (this.proteinHit != other.proteinHit
                &&
                (this.proteinHit == null ||
                    !this.proteinHit.equals(other.proteinHit))) {
            return false;
        }

        if(this.peptideHit != other.peptideHit
                &&
                (this.peptideHit == null ||
                    !this.peptideHit.equals(other.peptideHit))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Each hit's hash is folded in with multiplier 37, starting from 3, covering exactly the
        // two fields that equals compares.
        hash = 37 * hash + (this.proteinHit != null ? this.proteinHit.hashCode() : 0);
        hash = 37 * hash + (this.peptideHit != null ? this.peptideHit.hashCode() : 0);
        return hash;
    }

    @Override
    public String getTableLabel() {
        return TABLELABEL;
    }

    @Override
    public HashMap<String, Object> getColsAndValues() {
        return new HashMap<String, Object>(0);
    }

}
