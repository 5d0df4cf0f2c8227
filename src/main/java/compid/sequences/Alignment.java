package compid.sequences;

import java.util.HashMap;
import java.util.ListIterator;

/**
 * A product to be returned by any aligner-implementation. It holds the aligned sequences, the
 * score, the substitution count and the gap locations.<br/>Gap lengths are coded using one map per
 * sequence: each key is a position of the original sequence and its value the number of gaps that
 * appear directly before that position. A key equal to the sequence length denotes gaps after the
 * last element.
*/
public class Alignment {
	private final Sequence[] origSeqs;	// length: 'number of involved sequences'
	private final double score;					// The score value for these alignments
	private final int substitutionCount;// Number of positions where the two aligned sequences do
																			// NOT contain equal entries

	// Maps represent the gaps for the respective sequences/alignments. The integer is the amount
	// of gaps to be inserted before the core position that is the respective map key position.
	private final HashMap<Integer,Integer>[] gapLocations;



/* CONSTRUCTOR(S) & SETTERS */

 /**
	* Constructs an 'Alignment'-instance.
	* @InParam sequences The sequences that were aligned. Must not be null
	* @InParam score The score value for the described alignment
	* @InParam substCount The number of non-equal elements if the 'sequences' have been aligned to
	*	each other
	* @InParam gapLocations Maps containing pairs (<position index> - <number of gaps to
	*	appear before element with that index>). Positions without gaps have no entry.
	* @OutParam An 'Alignment'-object
	*/
	Alignment(Sequence[] sequences, double score, int substCount, HashMap<Integer,Integer>[] gapLocations) {
		if(sequences==null) throw new NullPointerException();
		// The arrays are stored as given, not copied, so later changes by the caller show through.
		this.origSeqs = sequences;
		this.score = score;
		this.substitutionCount = substCount;
		// gapLocations may be null or hold null entries; asAlignedString then prints that sequence
		// without gaps.
		this.gapLocations = gapLocations;
	}


/* GETTERS */

 /**
	* Returns the number of aligned sequences.
	* @OutParam The number of sequences related to this alignment
	*/
	public int sequenceCount() {
		return origSeqs.length;
	}


 /**
	* Returns the score value given to this alignment by the aligner that created it.
	* @OutParam The score for these alignments
	*/
	public double getScore() {
		return score;
	}


 /**
	* Returns the number of substitutions and gaps in the aligned sequences.
	* @OutParam The number of substitutions so that the two aligned sequences become identical.
	*	Integer.MAX_VALUE may denote that aligning the sequences was not possible at all
	*/
	public int getSubstitutionCount() {
		// For BoundedAligner this counts every gap as well as every mismatch.
		return substitutionCount;
	}


 /**
	* Gets the 'index'-th sequence that was aligned in this 'Alignment'-object. Indexing starts
	* at '0'!
	* @InParam index The index of the sequence that has been aligned. Minimum value is '0'
	* @OutParam The index-th sequence
	*/
	public Sequence getSequence(int index) {
		if(index<0 || index>=origSeqs.length) throw new IndexOutOfBoundsException();
		return origSeqs[index];
	}


 /**
	* Returns a string for the 'index'-th aligned sequence. It contains the elements of the
	* original underlying sequence along with gap-placeholders from 'GapComponent'.
	* @InParam index The index of the sequence that has been aligned. Minimum value is '0'
	* @OutParam A string representing the aligned index-th sequence
	*/
	public String asAlignedString(int index) {
		if(index<0 || index>=origSeqs.length) throw new IndexOutOfBoundsException();

		// Standard 'real' sequence is converted to a aligned-version when displaying
		StringBuilder sb = new StringBuilder();
		GapComponent gapComponent = GapComponent.createGapComponent();
		ListIterator<Component> iter = origSeqs[index].iterator();
		int i=0;
		while(iter.hasNext()) {
			if(gapLocations!=null && gapLocations[index]!=null) {
				// Gaps stored under key i are printed before element i.
				if(gapLocations[index].containsKey(i)) {
					Integer gapsHere = gapLocations[index].get(i);
					for(int g=0; g<gapsHere.intValue(); g++) sb.append(gapComponent);
				}
			}

			sb.append(iter.next());
			i++;
		}
		// A key equal to the sequence length holds trailing gaps. For example, "ACD" with {0:1,
		// 3:2} gives one gap component, then A, C, D, then two gap components.
		if(gapLocations!=null && gapLocations[index]!=null) {
			if(gapLocations[index].containsKey(i)) {
				Integer gapsHere = gapLocations[index].get(i);
				for(int g=0; g<gapsHere.intValue(); g++) sb.append(gapComponent);
			}
		}
		return sb.toString();
	}
}
