package compid.sequences;

import java.util.HashMap;
import java.util.ListIterator;

import net.aavalla.utils.general.VirtualMatrix;

/**
 * Aligns sequences so that the optimum alignment is only searched within a band of maxAlt
 * positions (widened by the length difference of the sequences) around the diagonal.<br/>Note that
 * this aligner returns alignments with a score of negative infinity for sequences that are not
 * (loosely) equal if no alterations are allowed
 */
public class BoundedAligner extends Aligner {
	private final int maxAlt;	// the maximum number of allowed characer-substitutions


 /**
	* Standard constructor using the simple amino acid similarity matrix.
	* @InParam maxAlterations The maximum number of alterations that bounds the alignment band
	*/
	public BoundedAligner(int maxAlterations) {
		super(AminoAcid.getSimilarityMatrix(AminoAcid.AminoSMType.SIMPLE));
		maxAlt = maxAlterations;
	}


 /**
	* Computes the bounded alignment of two sequences.
	* @InParam seqA A sequence to align
	* @InParam seqB Another sequence to align
	* @OutParam The alignment with its score, substitution count and gaps
	*/
	@Override protected Alignment doActualAlignment(Sequence seqA, Sequence seqB) throws Exception {
		if(seqA==null || seqB==null) throw new Exception("AlignmentProblem: null sequence");

		// Without allowed alterations, only identical or loosely equal sequences align
		if(maxAlt<1) {
			// With no alterations allowed, equal sequences give MAX_VALUE with 0 substitutions.
			// All others give negative infinity with Integer.MAX_VALUE substitutions, and both
			// sides share one empty gap map.
			final Sequence[] seqs = new Sequence[]{seqA, seqB};
			final HashMap<Integer,Integer> noGaps = new HashMap<Integer,Integer>(0, 1.0f);
			final HashMap<Integer,Integer>[] gaps = (HashMap<Integer,Integer>[])new HashMap[]{noGaps, noGaps};
			if(seqA==seqB) return new Alignment(seqs, Double.MAX_VALUE, 0, gaps);
			if(seqA.getLength()==seqB.getLength() && seqA.equalsLoosely(seqB))
				return new Alignment(seqs, Double.MAX_VALUE, 0, gaps);
			return new Alignment(seqs, Double.NEGATIVE_INFINITY, Integer.MAX_VALUE, gaps);
		}
		// The band widens by the length difference. For example, lengths 10 and 7 with maxAlt 2
		// give maxJUnderI 5 and maxJOverI 2, so row i covers j from i-5 to i+2.
		final int maxJUnderI = Math.max(maxAlt, maxAlt+seqA.getLength()-seqB.getLength());
		final int maxJOverI = Math.max(maxAlt, maxAlt+seqB.getLength()-seqA.getLength());

		// The virtually used area is bounded by maxAlt around the diagonal; cells outside default
		// to negative infinity
		final VirtualMatrix<Double> matrix = new VirtualMatrix<Double>(seqA.getLength()+1,
			seqB.getLength()+1, maxAlt, 0d, Double.NEGATIVE_INFINITY);

		// The first row and column contain the cumulated gap scores taken from the similarity matrix
		int i,j;
		for(i=0; i<=seqA.getLength(); i++)
			matrix.set(i, 0, i*simMatrix.getOpenGapScore());
		for(j=0; j<=seqB.getLength(); j++)
			matrix.set(0, j, j*simMatrix.getOpenGapScore());

		// Calculate the cummulated matrix values going from upper-left to lower-right. Keep the value
		// of each insert-operation in mind. Moving at a small distance to the diagonal is cheaper for
		// using the VirtualMatrix in an additional memory-saving way
		ListIterator<Component> aIter = seqA.iterator();
		ListIterator<Component> bIter = null;
		i=0;
		Component compA = null;
		Component compB = null;
		while(aIter.hasNext()) {
			compA = aIter.next();
			i++;

			// A fresh iterator is needed for each row. In the last row the upper bound
			// lenA+maxJOverI is at least lenB+maxAlt, so no break occurs and bIter finishes at its
			// end, as the traceback expects.
			bIter = seqB.iterator();
			j=0;
			while(bIter.hasNext()) {
				compB = bIter.next();
				j++;

				// Calculation is only done for elements within maximum distance from the main diagonal
				if(j<i-maxJUnderI) continue;
				else if(j>i+maxJOverI) break;

				// The results of 3 possibilities are the possible score from the cell above this cell,
				// the value added to the diagonal-preceding value or the left-side one
				double thisPairScore = simMatrix.getSimilarityScore(compA, compB);
				double chNoGap = matrix.get(i-1,j-1) + thisPairScore;
				double chAGap = matrix.get(i-1,j) + simMatrix.getOpenGapScore();
				double chBGap = matrix.get(i,j-1) + simMatrix.getOpenGapScore();

				// On ties the earlier choice stays: the A-gap first, then the B-gap; the diagonal
				// wins only when strictly better.
				matrix.set(i, j, chAGap);
				if(chBGap > matrix.get(i, j)) matrix.set(i, j, chBGap);
				if(chNoGap > matrix.get(i, j)) matrix.set(i, j, chNoGap);
			}
		}

		// Now, in this 'final' alignment matrix, walk back to the zero-column and/or zero-row by
		// comparing each cell with its possible predecessors to reconstruct the alignment
		i=seqA.getLength();
		j=seqB.getLength();
		HashMap<Integer,Integer> aGaps = new HashMap<Integer,Integer>(8);
		HashMap<Integer,Integer> bGaps = new HashMap<Integer,Integer>(8);
		Integer oldGap = null;
		int substCount = 0;
		int oldI = -1;
		int oldJ = -1;
		// After the fill, both iterators stand at their ends, so the first previous() yields the
		// last element. Stepping only when an index changed keeps compA at element i and compB at
		// element j.
		while(i>0 && j>0) {
			// Step the iterators back only when the respective index has changed
			if(oldI!=i) {
				compA = aIter.previous();
				oldI=i;
			}
			if(oldJ!=j) {
				compB = bIter.previous();
				oldJ=j;
			}

			double thisPairScore = simMatrix.getSimilarityScore(compA, compB);
			// The sums are recomputed exactly as in the fill, so exact double equality finds the
			// step taken. The traceback prefers the diagonal on ties.
			if(matrix.get(i,j).doubleValue()==matrix.get(i-1, j-1).doubleValue()+thisPairScore) {
				// We save the substitution-count only to know whether the number is to high for bounded
				// alignment that would allow for postalignment of slightly different strings
				if(!compA.equals(compB) && !compA.equalsLoosely(compB)) substCount++;

				i--;
				j--;
				continue;
			}

			// Element i of A faces a gap, which is recorded in B's map before position j.
			if(matrix.get(i,j).doubleValue()==matrix.get(i-1, j).doubleValue()+simMatrix.getOpenGapScore()) {
				// Protocoll the gap
				oldGap = bGaps.get(j);
				if(oldGap==null) oldGap=0;
				oldGap++;
				bGaps.put(j, oldGap);
				i--;

				// Each gap adds one to substCount, just like a mismatch. For example, ACD against
				// AD gives 1.
				substCount++;
				continue;
			}

			// Protocoll the inserted gap
			oldGap = aGaps.get(i);
			if(oldGap==null) oldGap=0;
			oldGap++;
			aGaps.put(i, oldGap);
			j--;

			substCount++;
		}

		// Any remaining aminoacid is simply aligned to nothing (one index is already zero!)
		while(i>0) {
			// Leftover elements sit at the front, so their gaps go under key 0 of the other
			// sequence.
			oldGap = bGaps.get(0);
			if(oldGap==null) oldGap=0;
			oldGap++;
			bGaps.put(0, oldGap);

			i--;
			substCount++;
		}
		while(j>0) {
			oldGap = aGaps.get(0);
			if(oldGap==null) oldGap=0;
			oldGap++;
			aGaps.put(0, oldGap);

			j--;
			substCount++;
		}

		// Result
		final Sequence[] seqs = new Sequence[]{seqA, seqB};
		final HashMap<Integer,Integer>[] gaps = (HashMap<Integer,Integer>[])new HashMap[]{aGaps, bGaps};
		return new Alignment(seqs, matrix.get(seqA.getLength(), seqB.getLength()), substCount, gaps);
	}
}
