package compid.sequences;

import java.util.HashMap;
import java.util.ListIterator;

/**
 * A Needleman-Wunsch alignment algorithm.
 */
public final class NeedlemanWunschAligner
extends Aligner
{

    public NeedlemanWunschAligner(SimilarityMatrix matrix){
        super(matrix);
    }
    
    
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Interface
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    
    
    /**
     * Does the actual alignment of two sequences.
     */
    protected Alignment doActualAlignment(Sequence seqA, Sequence seqB)
    throws Exception
    {
        // A null sequence on either side falls through to the exception at the end.
        if (seqA != null && seqB != null) {
            
            // Declarations
            ListIterator<Component> aIter = null;    // To run through elements in seqA
            ListIterator<Component> bIter = null;    // To run through elements in seqB
            Component compA = null;        // An element in seqA
            Component compB = null;        // An element in seqB
            int substCount = 0;    // Count of substitutions and gaps in the alignment
            
            // Cell [i][j] holds the best score for aligning the first i components of seqA with
            // the first j of seqB. Row and column 0 stand for the empty prefix.
            double[][] matrix = new double[seqA.getLength()+1][seqB.getLength()+1];
            
            
            // ----------------------------------------------------------------
            // Calculate preliminaries for the matrix
            
            // Initialize first rows to the score of gapping one sequence
            for (int i=0; i<=seqA.getLength(); i++) {
                // Border cells are all gaps. With an open gap score of -1, matrix[3][0] is -3.
                matrix[i][0] = i*simMatrix.getOpenGapScore();
            }            
            for (int j=0; j<=seqB.getLength(); j++) {
                matrix[0][j] = j*simMatrix.getOpenGapScore();
            }
            
            aIter = seqA.iterator();
            int i = 0;
            int j = 0;
            
            
            // ----------------------------------------------------------------    
            // Calculate core for the matrix
            
            // Walking through the first sequence.
            while (aIter.hasNext()) {
                
                compA = aIter.next();
                i++;
                
                // Each row gets a fresh iterator. After the last row, bIter is left past the end
                // of seqB, and the traceback below relies on that.
                bIter = seqB.iterator();
                j = 0;
                
                // Walking through the second sequence.
                while (bIter.hasNext()) {
                    
                    compB = bIter.next();
                    j++;
                    
                    // Determine current state
                    double thisPairScore = simMatrix.getSimilarityScore(compA, compB);
                    
                    
                    // Score for previousScore + scoreFor two elements paired
                    double chNoGap = matrix[i-1][j-1] + thisPairScore;
                    // Score for doing a gap from the first sequence
                    double chAGap  = matrix[i-1][ j ] + simMatrix.getOpenGapScore();
                    // Score for doing a gap from the second sequence
                    double chBGap  = matrix[ i ][j-1] + simMatrix.getOpenGapScore();
                    
                    // Score
                    matrix[i][j] = chAGap;
                    // Each gap step costs getOpenGapScore() whatever its length, so the extend
                    // score is never used here. A replacement needs a strictly greater score, so
                    // on ties the A-gap value is kept.
                    if (chBGap  > matrix[i][j]) { matrix[i][j] = chBGap; }
                    if (chNoGap > matrix[i][j]) { matrix[i][j] = chNoGap; }
                    
                } // end while(bIter.hasNext())
                
            } // end while(aIter.hasNext()))
            
            
            // Both iterators sit past their last component here. Each previous() call below
            // therefore returns A[i] and B[j] for the current i and j.
            i = seqA.getLength();
            j = seqB.getLength();
            
            Integer oldGap = null;
            HashMap<Integer, Integer> aGaps = new HashMap<Integer, Integer>(8);
            HashMap<Integer, Integer> bGaps = new HashMap<Integer, Integer>(8);
            
            // i and j drop by at most one per step, so one previous() call per change keeps the
            // components in step with the indices.
            int oldI = -1;    // To prevent unnecessary advancing of the iterator
            int oldJ = -1;    //
            
            
            // ----------------------------------------------------------------    
            // Follow the fill order to find the path of the alignment
            
            // Moving upwards and leftwards through the table, from the last
            // element to the first (in a traceback manner).
            while(i > 0 && j > 0)
            {
                
                // If we have moved to another element,
                // move the iterator along to find the corresponding sequence components.
                if (oldI != i) { compA = aIter.previous(); oldI = i;}
                if (oldJ != j) { compB = bIter.previous(); oldJ = j;}
                
                // Score for two elements paired.
                double thisPairScore = simMatrix.getSimilarityScore(compA, compB);
                
                
                // If the score for components A[i] and B[j] caused the score in this position
                // then do no gap here, and count a substitution if the components differ.
                if( matrix[i][j] == matrix[i-1][j-1] + thisPairScore ) {
                    // Exact double comparison works because the same sums are recomputed from the
                    // same values. A diagonal step counts as a substitution only when the
                    // components are neither equal nor loosely equal.
                    if (!compA.equals(compB) && !compA.equalsLoosely(compB))
                        substCount++;
                    i--;j--;
                }
                
                // Else if the score for component A[i] causes the score in this position
                // then add a gap to the second sequence for A[i], and add
                // 1 to the count
                else if ( matrix[i][j] == matrix[i-1][j] + simMatrix.getOpenGapScore() ) {
                    // Find out the gap length (how many gaps before this position).
                    oldGap = bGaps.get(j);
                    // Add one gap more to previously added
                    if (oldGap == null)
                        oldGap = 0;        // Not found from HashMap, assume 0
                    // bGaps maps a position in seqB to the number of gaps placed after its j-th
                    // component. Key 0 means before the first component.
                    oldGap++;            // gap + 1
                    // Add the new gap length
                    bGaps.put(j, oldGap);
                    i--;substCount++;
                }
                
                // Else the score for component B[j] causes the score in this position,
                // so add a gap to the first sequence for B[j], and add
                // 1 to the count
                else {
                    // Find out the gap length (how many gaps before this position).
                    oldGap = aGaps.get(i);
                    // Add one gap more to previously added
                    if (oldGap == null)
                        oldGap = 0;        // Not found from HashMap, assume 0
                    oldGap++;            // gap + 1
                    // Add the new gap length
                    aGaps.put(i, oldGap);
                    j--;substCount++;
                }
            }
            
            
            // ----------------------------------------------------------------    
            // Add the final gaps to alignments equalizing their lengths
            
            // Gap the start of the second sequence for the remaining components of the first
            while(i > 0) {
                // Components of seqA still left when j reaches 0 are paired with gaps before
                // seqB's first component. Each one is also counted in substCount.
                oldGap = bGaps.get(0);
                if (oldGap == null)
                    oldGap = 0;        // Not found from HashMap, assume 0
                oldGap++;            // gap + 1
                bGaps.put(0, oldGap);
                i--;
                substCount++;
            }
            // Gap the start of the first sequence for the remaining components of the second
            while(j > 0){
                oldGap = aGaps.get(0);
                if (oldGap == null)
                    oldGap = 0;        // Not found from HashMap, assume 0
                oldGap++;            // gap + 1
                aGaps.put(0, oldGap);
                j--;
                substCount++;
            }
            
            // ----------------------------------------------------------------
            // Return a new Alignment object
            Sequence seqs[] = new Sequence[2];
            seqs[0] = seqA;
            seqs[1] = seqB;
            HashMap<Integer,Integer>[] gaps = new HashMap[2];
            gaps[0] = aGaps;
            gaps[1] = bGaps;
            // The reported score is the bottom-right cell, the best score for the whole sequences.
            return new Alignment(seqs, matrix[seqA.getLength()][seqB.getLength()],
                                 substCount, gaps );
            
        }
        
        // A missing sequence cannot be aligned
        throw new Exception("AlignmentProblem");
    }
}
