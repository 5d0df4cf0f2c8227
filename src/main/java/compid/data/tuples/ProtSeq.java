package compid.data.tuples;

import compid.sequences.AminoSequence;

import java.util.HashMap;

import net.aavalla.utils.general.CryptoUtils;

/**
 * This is a data tuple describing the AminoSequence of a protein.
 *
 * It can have several flags, to indicate the status of the sequence
 * (truncated, altered or unknown).
 *
 */
public final class ProtSeq extends Tuple{
    public static final int MAXSEQUENCELENGTH = 32000;
    public static final String TABLELABEL = "PROTSEQ";

    //bit flags for storing status of this section
    private static final int FLAG_TRUNCATED = 0x1;
    /**
     * The flags are separate bits combined with |, so one sequence can be truncated, altered and
     * unknown at once. Each isX method tests a single bit.
     */
    private static final int FLAG_ALTERED = 0x2;
    private static final int FLAG_UNKNOWN = 0x8000;

    private final AminoSequence sequence;
    private String digestMD5 = null;

    private int status = 0x0;
    /**
     * Constructor by string.
     * @param sequence
     */
    public ProtSeq(final String sequence) {
        this(sequence, false);
    }

    /**
     * Constructor for setting all properties
     * @param sequence
     * @param status
     */
    public ProtSeq(final String sequence, int status) {
        this(sequence, false);
        this.status = status;
    }

    /**
     * The steps run in order: trim, uppercase, then replace J and O with X, so lowercase j and o
     * are caught too. For example, "mjok" becomes "MXXK" with the altered flag set.
     */
    public ProtSeq(final String sequence, final boolean noMaximumLength) {
        if(sequence == null) {
            throw new NullPointerException("Sequence must be set.");
        }
        //trim to max length of db, label the tuplewith a flag
        String seq = sequence;
        if(!noMaximumLength && sequence.length() > MAXSEQUENCELENGTH) {
            seq = seq.substring(0, MAXSEQUENCELENGTH);
            //shouldn't need uppercase, but paranoia
            seq = seq.toUpperCase();
            status |= FLAG_TRUNCATED;
        } else {
            seq = sequence.toUpperCase();
        }

        //label with flag to show if something was removed
        if(seq.contains("J") || seq.contains("O")) {
            //replace with "X"
            seq = seq.replaceAll("[JO]", "X");
            status |= FLAG_ALTERED;
        }

        this.sequence = new AminoSequence(seq);

        // An empty input, such as the placeholder that Protein creates, gets the unknown flag.
        if(this.sequence.getLength() < 1) {
            status |= FLAG_UNKNOWN;
        }

        setTupleHasNoForeignKeys();
    }

    /**
     * Constructor by amino sequence.
     * @param sequence
     */
    public ProtSeq(final AminoSequence sequence) {
        this(sequence.toString());
    }

    /**
     * The normal getter.
     * @return
     */
    public AminoSequence getSequence() {
        return this.sequence;
    }

    /**
     * Just a little shortcut for the length of the sequence.
     * @return
     */
    public int getLength() {
        return this.sequence.getLength();
    }

    public boolean isTruncated() {
        return (status & FLAG_TRUNCATED) == FLAG_TRUNCATED;
    }

    public boolean isAltered() {
        return (status & FLAG_ALTERED) == FLAG_ALTERED;
    }

    public boolean isUnknown() {
        return (status & FLAG_UNKNOWN) == FLAG_UNKNOWN;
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
        final ProtSeq other = (ProtSeq) obj;

        // Only the sequence is compared. Status and digest do not affect equality.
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
        hash = 97 * hash + (this.sequence != null ? this.sequence.hashCode() : 0);
        return hash;
    }

    public String getTableLabel() {
        return TABLELABEL;
    }

    /**
     * The digest is computed once from the stored sequence, which is uppercased and possibly
     * trimmed. It is reused after that.
     */
    public HashMap<String, Object> getColsAndValues() {
        final String seqStr = sequence.toString();
        //set the digest MD5 hash if it's still unknown
        setDigest(seqStr);

        HashMap<String, Object> map = new HashMap<String, Object>(2, (float) 1);
        map.put("DIGEST", digestMD5);
        map.put("SEQUENCE", seqStr);
        map.put("STATUS", status);
        return map;
    }

    @Override
    public synchronized HashMap<String, Object> getKeysAndValuesForExistenceCheck() {
        if(digestMD5 ==  null) {
            setDigest(sequence.toString());
        }

        HashMap<String, Object> map = new HashMap<String, Object>(1, (float) 1);
        map.put("DIGEST", digestMD5);
        return map;
    }

    //thread safe MD5 digest setter
    synchronized private void setDigest(final String seqStr) {
        if(digestMD5 == null) {
            digestMD5 = CryptoUtils.MD5(seqStr);
        }
    }
}
