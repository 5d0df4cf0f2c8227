package compid.sequences;

/** Default interface for a function that produces similarity score for gaps. */
public interface GapScorer {
    
    /**
     * getGapScore(previousGaps). Calculates score for a gap position preceded
     * by previousGaps gaps. This is used in SimilarityMatrix.
     */
    public double getGapScore(int previousGaps);
}
