package compid.sequences;

/**
 * Defines a general way to align sequences with respect to an underlying concept of score opti-
 * mization. The result is obtained as a 'Alignment'-object and contains the sequences and gap
 * lengths for the different positions. The scoring mechanism is defined by the 'SimilarityMatrix'
 * of the aligner.
 */
public abstract class Aligner {
	/**
	 * Never null, since the constructor rejects null, so align and the getter use it without
	 * checks.
	 */
	protected final SimilarityMatrix simMatrix;	// Matrix used and provided through a getter


 /**
	* Internal constructor to be executed by subclasses. Simply sets the backed simMatrix to the
	* submitted value. A 'NullPointerException' is thrown if 'null' is submitted instead of a matrix.
	* @InParam matrix The matrix that will be used for this aligner-object
	*/
	protected Aligner(SimilarityMatrix matrix) throws NullPointerException {
		// A null can arrive from AminoSMType.SIMPLE when its matrix could not be built, so a
		// BoundedAligner construction then fails here.
		if(matrix==null) throw new NullPointerException();
		this.simMatrix = matrix;
	}


 /**
	* Returns whether a sequence is compatible with the similarity matrix of this aligner. Intended
	* for external usage without the risk of a time-consuming actual alignment
	* @InParam seq A sequence to align
	* @OutParam Whether the sequence is compatible for aligning with this aligner
	*/
	public final boolean isCompatible(Sequence seq) {
		return simMatrix.isCompatible(seq);
	}


 /**
	* Returns the similarity/score matrix used for this aligner
	* @OutParam The matrix used by this aligner. Should always be a non-null value
	*/
	public final SimilarityMatrix getSimilarityMatrix() {
		return simMatrix;
	}


 /**
	* Aligns two sequences if they are compatible. If they are not compatible, an exception is
	* thrown instead. NOTE THAT if you will use the same method with the sequences swapped, then
	* the resulting alignment-sequences may be swapped, too (possible gaps are inserted elsewhere!).
	* @InParam seqA A sequence to align
	* @InParam seqB Another sequence to align
	* @OutParam An optimal alignment for the sequences
	* @OptParam An Exception if the sequences are incompatible for alignment
	*/
	public final Alignment align(Sequence seqA, Sequence seqB) throws Exception {
		// Both sequences must pass the matrix check; doActualAlignment relies on this and does not
		// repeat it.
		if(isCompatible(seqA) && isCompatible(seqB)) {
			return doActualAlignment(seqA, seqB);
		}

		throw new Exception("Sequences not compatible");
	}


 /**
	* This method has to be implemented by any class extending 'Aligner' to realize the actual
	* alignment-calculation. Compatibility of the aligned sequences need not be checked here since
	* 'align' has already checked it. If an alignment cannot be computed for another reason, an
	* exception is thrown.
	* @InParam seqA A sequence to align
	* @InParam seqB Another sequence to align
	* @OutParam An optimal alignment for the sequences
	* @OptParam An Exception if an alignment could not be calculated
	*/
	protected abstract Alignment doActualAlignment(Sequence seqA, Sequence seqB) throws Exception;
}
