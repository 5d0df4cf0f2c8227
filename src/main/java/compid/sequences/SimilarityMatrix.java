package compid.sequences;

import java.util.HashMap;

/**
 * Similarity matrix for alignments of certain types of objects.
 */

public class SimilarityMatrix
{
    /** The sequence of components in the matrix */
    private final Sequence components;
    /** Similarity scores between components */
    private final double[][] matrix;
    /** Opening a gap into one alignment */
    private final double openGapScore;
    /** Extending a gap in one alignment */
    private final double extendGapScore;
    /** GapScorer.. null if a linear function is to be used */
    private GapScorer gapFunction;
    /** Map for indexing to internal 2d array */
    private final HashMap<Component,Integer> indexes;
    
    
    /** Creates a new instance of SimilarityMatrix. Construct matrix of this size:
     *  ( component list size X component list size).
     */
    public SimilarityMatrix(Sequence componentList,
            double[][] scores,
            final double openGapScore,
            GapScorer gapCalculator )
            throws Exception
    {
        // The open and extend scores are taken from the scorer at 0 and 1 previous gaps.
        this(componentList, scores, gapCalculator.getGapScore(0), gapCalculator.getGapScore(1));
        // This must follow the delegated constructor, which sets gapFunction to null.
        gapFunction = gapCalculator;
    }
    
    
    /** Creates a new instance of SimilarityMatrix. Construct matrix of this size:
     *  ( component list size X component list size). Use the same weights for opening
     *  and extending gaps.
     */
    public SimilarityMatrix(Sequence componentList,
            double[][] scores, final double linearGapScore )
            throws Exception
    {
        this(componentList, scores, linearGapScore, linearGapScore);
    }
    
    
    /** Creates a new instance of SimilarityMatrix. Construct matrix of this size:
     *  ( component list size X component list size).
     */
    public SimilarityMatrix(Sequence componentList,
            double[][] scores, final double openGapScore, double extendGapScore )
            throws Exception
    {
        // Copy the stored scores
        // But copying all references is not recommended!
        components = componentList;
        int compCount = components.getLength();
        {
            // There must be at least one component, and scores must be square, with one row and
            // one column per component.
            if (compCount < 1 || scores.length != compCount) {
                throw new Exception("");
            }
        }
        matrix = new double[compCount][compCount];
        for (int i=0;i<compCount;i++) {
            {    if (scores[i].length != compCount) {
                throw new Exception("");
            }}
            for (int j=0;j<compCount;j++) {
                // Values are copied, so later changes to the caller's array have no effect.
                matrix[i][j] = scores[i][j];
            }
        }
        this.openGapScore = openGapScore;
        this.extendGapScore = extendGapScore;
        this.gapFunction = null;
        
        // Construct map for indexing to the internal matrix
        indexes = new HashMap<Component,Integer>(compCount, 1.0f);
        final Component[] componentArray = components.getAsArray();
        for (int i=0;i<compCount;i++) {
            // A component's row and column equal its position in the list. Components equal by
            // equals and hashCode share one key, so duplicates shrink the map and fail the size
            // check below.
            indexes.put(componentArray[i], i);
        }
        // Duplicate components in the list are rejected here.
        {
            if (compCount != indexes.size()) {
                throw new Exception("");
            }
        }
    }
    
    
    
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Inspectors
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    /** Get an array that defines the components and their relation
     * in this matrix. */
    public final Component[] getComponents() {
        return components.getAsArray();
    }
    
    
    /** Get the whole matrix in an double [][]. */
    public final double[][] getScores()
    {
        double[][] result = new double[matrix.length][matrix.length];
        for (int i=0;i<matrix.length;i++) {
            for (int j=0;j<matrix.length;j++) {
                result[i][j] = matrix[i][j];
            }
        }
        return result;
    }
    
    
    /** Get gap opening score. */
    public final double getOpenGapScore() {
        // A stored scorer overrides the fixed values.
        if (gapFunction != null)
            return gapFunction.getGapScore(0);
        return openGapScore;
    }
    
    
    /** Get gap score. */
    public final double getGapScore(int previousGaps) {
        if (gapFunction != null)
            return gapFunction.getGapScore(previousGaps);
        // Without a scorer, 0 previous gaps gives the open score and 1 or more gives the extend
        // score.
        if (previousGaps < 1)
            return openGapScore;
        return extendGapScore;
    }
    
    
    /** Get a similarity score between two Components. */
    public final double getSimilarityScore(Component scA, Component scB)
    throws Exception
    {
        // Lookup uses equals and hashCode, so any component equal to a listed one finds that
        // component's row.
        final Integer indexA = indexes.get(scA);
        final Integer indexB = indexes.get(scB);
        // If either component is missing from the list, an exception is raised rather than a
        // default score returned.
        if (indexA != null && indexB != null) {
            return matrix[indexA][indexB];
        }
        throw new Exception("");
    }
    
    
    
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Functional
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    /** Test whatever this matrix can process information from different Component
     * objects or not. This class does not allow permutations on components in the form
     * of a Sequence and thus non-predicted components cannot be processed.
     */
    public final boolean isCompatible(Component sc) {
        if (sc == null)
            return false;
        return (indexes.containsKey(sc));
    }
    
    
    /** Test whatever we can align two Sequence objects of different. The other object
     * must not contain any non-predicted Component objects that this matrix does
     * not contain similarity scores for.
     */
    public final boolean isCompatible(Sequence seq) {
        // Null and empty sequences are never compatible.
        if (seq == null || seq.getLength() < 1)
            return false;
        final Component[] seqArr = seq.getAsArray();
        for (int i=0;i<seqArr.length;i++) {
            if (! isCompatible(seqArr[i]))
                return false;
        }
        return true;
    }
    
}
