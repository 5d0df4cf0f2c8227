package compid.sequences;

import java.util.ArrayList;

/**
 * Represents a sequence of amino acids. Note that all features supported by this class depend on
 * the assumption that the sequence consists of aminoacid-objects!
 */
public class AminoSequence extends Sequence {

 /**
	* Creates an empty AminoSequence object
	*/
	private AminoSequence() {
	}


 /**
	* Standard parameter-constructor. The string representing the aminoacids are case-insensitive
	* @InParam aminoSeq A String consisting of 1-byte-chr-representations for proper aminoacids
	* (compatible with 'AminoAcid.produceAminoAcid).
	* Every character not found to be a valid amino acid is simply ignored.<br/><b>Note:</b> Amino
	* sequences should be checked for having length '1' or bigger!
	*/
	public AminoSequence(String aminoSeq) {
		// For example, " ac-d* " becomes ACD with length 3. Input without any valid symbol yields
		// an empty sequence, so callers check the length.
		aminoSeq = aminoSeq.trim().toUpperCase();
		ArrayList<AminoAcid> aminoList = new ArrayList<AminoAcid>(aminoSeq.length());
		for(int i=0; i<aminoSeq.length(); i++) {
			AminoAcid aa = AminoAcid.produceAminoAcid(aminoSeq.charAt(i));
			if(aa!=null) aminoList.add(aa);
		}

		AminoAcid[] aminos = new AminoAcid[aminoList.size()];
		aminoList.toArray(aminos);
		aminoList.clear();
		aminoList = null;
		initializeSequenceUnsafe(aminos);
	}


 /**
	* Constructor from an array of amino acids. The loose equality flag is not used.
	*/
	public AminoSequence(AminoAcid[] aminoSeq, boolean looseEquality) {
		try {
			initializeSequence(aminoSeq);
		} catch(Exception ex) {
			/* An array that cannot be used leaves the sequence uninitialized */
		}
	}


	@Override
	public boolean isCompatible(Sequence seq) {
		if(seq==null || seq.getClass()!=getClass()) return false;
		return true;
	}


	@Override public boolean isCompatible(Component sc) {
		// An exact class check, so subclasses of AminoAcid are not accepted.
		if(sc.getClass()==AminoAcid.class) return true;
		return false;
	}


	@Override public AminoSequence getCompatibleComponents() {
		return AminoAcid.getAllAminoAcids();
	}


	/**
	 * Returns a boolean describing whether all characters in the string are amino acids. Thus, a string
	 * without length is assumed to be an amino acid string.
	 * @InParam seq The string to be examined
	 * @OutParam 'true' iff all character of the string represent an amino acid symbol. 'False' else
	 *	(or if null was inserted)
	 */
	public static boolean isAminoSequence(String seq) {
		// Case-sensitive: "acd" fails although the string constructor accepts it, and an empty
		// string returns true.
		if(seq==null) return false;
		for(int i=0; i<seq.length(); i++)
			if(!AminoAcid.isAminoAcidSymbol(seq.charAt(i))) return false;
		return true;
	}
}
