package compid.report.protgroup;

import compid.sequences.Alignment;
import compid.sequences.AminoSequence;
import compid.sequences.BoundedAligner;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Set;

import net.aavalla.utils.general.Pair;

/**
 * This class is instantiated once per parameter set. All decisions in this class thus depend
 * on the parameters that were set for the whole project. Scores per parameterset (instance)
 * are only calculated one time and then stored in a hashtable.<br/>
 * Input for the score calculations are 'ProtGroupMember's. Note that scores are only calculated
 * if the datatype required by the chosen calculation method is actually present in both members
 * (otherwise 'null' will be returned).<br/><br/> Results are cached in a HashMap held through a
 * SoftReference, meaning that, if garbage collection happens, then previously calculated results
 * may be gone.
 */
public class ProteinPairScorer {
	/**
	 * Returned for equal accessions and for identical or loosely equal sequences. It lies far
	 * above any peptide ratio, which cannot exceed 0.5 because common ≤ smaller ≤ bigger. For
	 * example, 4 common peptides out of sets of 4 and 6 give 4/10 = 0.4.
	 */
	private static final double EQUALACCESSIONSCORE = Double.MAX_VALUE;

	// Data for which similarity scores should be calculated when two proteins should be merged
	private final boolean passByAccession;
	private final ProtGroupParams.ClusteringMethod method;
	private final boolean strictPep;
	private final int minPepsForCommonPeps;
	private final int maxAAsubsts;

	// Data for scoring/sorting
	private final BoundedAligner aligner;
	/**
	 * Null when caching is off. It is never reset to null later, so usesCache() answers the same
	 * for the whole life of the instance. getCache replaces a collected referent with a fresh map.
	 */
	private SoftReference<HashMap<Pair<ProtGroupMember>,Double>> softCache;

	// Some statistics
	private long cacheHits = 0;
	/**
	 * Every call to similarity counts as either a hit or a miss. With caching off, every call is a
	 * miss.
	 */
	private long cacheMisses = 0;


 /**
	* Creates an instance of ProteinPairScorer for particular parameters. It might be re-used to
	* calculate scores for pairs of grouped proteins from a particular parameter set
	* @param passByAccession Protein pairs with equal accessions should be merged before anything
  * else is done
	* @param method Method for calculating pair similarity scores
  * @param strictPepEquality Whether common peptides must be exactly equal (otherwise loose
  * equality of the peptide sequences suffices)
	* @param minPepsForCommonPeps Minimum amount of peptides that must be common to two proteins
	*	for the peptides to be used as a clue for merging the proteins
	* @param maxAAsubsts For the sequence-method, the maximum number of substitutions allowed
	*	between both sequences if both are to be merged
  * @param useCache Whether calculated scores should be kept in and retrieved from a cache
	*/
	public ProteinPairScorer(boolean passByAccession, ProtGroupParams.ClusteringMethod method,
		boolean strictPepEquality, int minPepsForCommonPeps, int maxAAsubsts, boolean useCache) {

		this.passByAccession = passByAccession;
		this.method = method;
		this.strictPep = strictPepEquality;
		this.minPepsForCommonPeps = minPepsForCommonPeps;
		this.maxAAsubsts = maxAAsubsts;
		// Only the Sequence method needs an aligner, and scoreBySequence is reached only with that
		// method, so this null is never used. The same maxAAsubsts sets both the alignment band
		// and the substitution limit checked in scoreBySequence.
		this.aligner = (method.equals(ProtGroupParams.ClusteringMethod.Sequence) ?
			new BoundedAligner(maxAAsubsts) : null);

		if(useCache) softCache = new SoftReference<HashMap<Pair<ProtGroupMember>,Double>>(
			new HashMap<Pair<ProtGroupMember>,Double>(512));
		else softCache = null;
	}


/* CORE FUNCTIONALITY */

 /**
	* Calculates the numerical similarity score for two protein group members. If pass-by-accession
	* is set and the accessions match, similarity is deemed maximum. Otherwise the score of the
	* chosen clustering method is returned. Any pair for which the required data is not present
	* yields a null-value score.
	* @InParam p1 A protein group member to be matched with p2
	* @InParam p2 A protein group member to be matched with p1
	* @OutParam The calculated similarity score for the proteins incorporated in p1 and p2. A null-
	* value is returned if scoring was impossible (data missing) or the proteins are too different
	*/
	public final synchronized Double similarity(ProtGroupMember p1, ProtGroupMember p2) {
		Pair<ProtGroupMember> pp = new Pair<ProtGroupMember>(p1,p2);
		// containsKey is used rather than a null test on get, because null is itself cached as the
		// result "no score" and must still count as a hit.
		if(usesCache() && getCache().containsKey(pp)) {
			cacheHits++;
			return getCache().get(pp);
		}
		cacheMisses++;

		// No score... pass score by acc. is done if possible
		Double score = null;
		// An accession match takes precedence over the chosen method. Differing accessions fall
		// through, so AccessionOnly then compares once more and again yields null.
		if(passByAccession) {
			score = scoreByAcc(p1, p2);
			if(score != null) {
				if(usesCache()) getCache().put(pp, score);	// cache
				return score;
			}
		}


		// Other scores... not *so* uniform
		switch(method) {
			case AccessionOnly: score = scoreByAcc(p1, p2); break;
			case PeptideSubset: score = scoreByPepSubset(p1, p2, strictPep, minPepsForCommonPeps);
				break;
			case CommonPeptides: score = scoreByCommonPeps(p1, p2, strictPep, minPepsForCommonPeps);
				break;
			case Sequence: score = scoreBySequence(p1, p2, maxAAsubsts); break;
			// Reached only if the enum gains a constant that is not handled above.
			default: throw new RuntimeException("Programming error: new groupingmethods added, " +
				"but not used everywhere. Aborting.");
		}

		// Done
		if(usesCache()) getCache().put(pp, score);
		return score;
	}


 /**
	* Returns a boolean denoting whether this instance was flagged to have cache values evaluated
	* @return Whether the calculations made through this scorer are intended to take cached values
	* into account wherever possible
	*/
	public final boolean usesCache() {
		return (softCache != null);
	}


 /**
	* Clears all data stored in the cache of this scorer object
	*/
	public final synchronized void clearCache() {
		// Clearing drops the map but keeps the hit and miss counters. The next getCache call
		// creates an empty map and prints its debug line.
		if(softCache != null) softCache.clear();
	}


 /**
	* Returns the amount of successful lookups in this pair-scorer so far
	* @return The amount of successful lookups in this pair-scorer so far
	*/
	public final synchronized long cacheHits() {
		return cacheHits;
	}


 /**
	* Returns the amount of values that had to be calculated so far.
	* @return The amount of values that had to be calculated so far.
	*/
	public final synchronized long cacheMisses() {
		return cacheMisses;
	}

	public synchronized int cachedElementsCount() {
		if(softCache == null) return 0;
		// After clearCache or garbage collection this allocates a fresh empty map and returns 0.
		return getCache().size();
	}


/* SCORE-CALCULATORS per method */

 /**
	* Return the maximum double value for equal accessions.
	* @InParam p1 One of the two protein group members to be examined
	* @InParam p2 The other one of the two protein group members to be examined
	* @OutParam Double.MAX_VALUE if both members have the same accession. A null-value else. Don't
	* care whether in this instance, the pass-by-accession-option was set
	*/
	private synchronized Double scoreByAcc(ProtGroupMember p1, ProtGroupMember p2) {
		if(p1.getAccession().equals(p2.getAccession())) return EQUALACCESSIONSCORE;
		return null;
	}


 /**
	* This calculates a metric based on the property that all peptides of the protein with fewer
	* peptides should be found among the peptides of the other. It is:<br/><br/>
	* (amount of common peptides)/((#peptides small protein) + (#peptides big protein)).
	* If one of the two required properties for this method is not present, if the smaller protein
	* has fewer than 'minSharedPeps' peptides or if not all of its peptides are common, a
	* null-value is returned.
	* @InParam p1 One of the two protein group members to be examined
	* @InParam p2 The other one of the two protein group members to be examined
	* @InParam strictPeptideEquality Denotes that peptides must be exactly equal to count as common
	* @InParam minSharedPeps The minimum number of peptides of the smaller protein
	* @OutParam The similarity score or a null-value
	*/
	private synchronized Double scoreByPepSubset(ProtGroupMember p1, ProtGroupMember p2,
		boolean strictPeptideEquality, int minSharedPeps) {
		if(!p1.hasQueries() || !p2.hasQueries()) return null;

		// At least proteins with enough peptides must be in common for a more detailed analysis
		Set<AminoSequence> pSmall = p1.getDistinctPeptideSequences();
		Set<AminoSequence> pBig = p2.getDistinctPeptideSequences();
		// Orders the sets so pSmall holds fewer distinct peptides. On equal sizes, p1's set stays
		// pSmall.
		if(pBig.size() < pSmall.size()) {
			Set<AminoSequence> pTemp = pBig;
			pBig = pSmall;
			pSmall = pTemp;
		}
		if(pSmall.size() < minSharedPeps) return null;
		// From here on, the threshold is the full size of the smaller set, so the check below
		// returns null unless every peptide of it is common. For example, sets of 3 and 5 with 2
		// common fail.
		minSharedPeps = pSmall.size();

		// Now do the actual search... This may be slow but what the hell
		int common = commonPepsCount(pSmall, pBig, strictPeptideEquality);
		if(common < minSharedPeps) return null;

		// For example, 3 of 3 common against a set of 5 gives 3/8 = 0.375.
		return new Double( ((double)common) / ((double)(pSmall.size()+pBig.size())) );
	}


 /**
	* This calculates a metric based on the number of peptides common to both proteins. It is:
	* <br/><br/> (amount of common peptides)/((#peptides small protein) + (#peptides big protein)).
	* If one of the two required properties for this method is not present or fewer than
	* 'minSharedPeps' peptides are common, a null-value is returned.
	* @InParam p1 One of the two protein group members to be examined
	* @InParam p2 The other one of the two protein group members to be examined
	* @InParam strictPeptideEquality Denotes that peptides must be exactly equal to count as common
	* @InParam minSharedPeps The minimum number of peptides shared by both proteins so that those
	*	peptides can be used as a clue for merging the proteins
	* @OutParam The similarity score or a null-value
	*/
	private synchronized Double scoreByCommonPeps(ProtGroupMember p1, ProtGroupMember p2, boolean strictPeptideEquality, int minSharedPeps) {
		// At least proteins require peptides for this method to work
		if(!p1.hasQueries() || !p2.hasQueries()) return null;

		// They must also contain sufficiently many common peptides
		Set<AminoSequence> pSmall = p1.getDistinctPeptideSequences();
		Set<AminoSequence> pBig = p2.getDistinctPeptideSequences();
		if(pBig.size() < pSmall.size()) {
			Set<AminoSequence> pTemp = pBig;
			pBig = pSmall;
			pSmall = pTemp;
		}
		// Only the number of common peptides must reach minSharedPeps; the smaller set may hold
		// peptides the bigger lacks. For example, minSharedPeps 2 with sets of 4 and 6 sharing 2
		// gives 2/10 = 0.2.
		if(pSmall.size() < minSharedPeps) return null;

		// Now do the actual search... This may be slow but what the hell
		int common = commonPepsCount(pSmall, pBig, strictPeptideEquality);
		if(common < minSharedPeps) return null;

		return new Double( ((double)common) / ((double)(pSmall.size()+pBig.size())) );
	}


 /**
	* Counts the peptides of the smaller set that are found in the bigger set, either by exact or
	* by loose equality
 	*/
	private synchronized int commonPepsCount(Set<AminoSequence> pSmall, Set<AminoSequence> pBig, boolean strictPeptideEquality) {
		// Swapping again lets the outer loop always run over the smaller set, whatever order the
		// caller used.
		if(pBig.size() < pSmall.size()) {
			Set<AminoSequence> pTemp = pBig;
			pBig = pSmall;
			pSmall = pTemp;
		}

		// Now actual search for equal peptides, given the right equality-conditions
		int common = 0;
		if(strictPeptideEquality) {
			for(AminoSequence pepSmall : pSmall) {
				if(pBig.contains(pepSmall)) common++;
			}

		} else {
			// Each small peptide counts at most once, so common never exceeds pSmall.size(). One
			// big peptide may still match several small ones.
			for(AminoSequence pepSmall : pSmall) {
				for(AminoSequence pepBig : pBig) {
					if(pepSmall.equalsLoosely(pepBig)) {
						common++;
						break;	// if any match suffices... accept it and go to the next small pep
					}
				}
			}
		}

		// Result
		return common;
	}


 /**
	* This calculates a metric based on a bounded alignment of the two sequences. No alignment is
	* done if the lengths of the two sequences differ by more than 'maxSubsts'. If the two
	* sequences are identical or loosely equal, this is deemed maximum similarity.
	* @InParam p1 One of the two protein group members to be examined
	* @InParam p2 The other one of the two protein group members to be examined
	* @InParam maxSubsts The maximum number of substitutions allowed in the alignment. No
	*	alignment is done if this is not positive
	* @OutParam The similarity score. A null-value if a sequence is missing or empty, or if the
	*	sequences could not be aligned within the allowed substitutions
	*/
	private synchronized Double scoreBySequence(ProtGroupMember p1, ProtGroupMember p2, int maxSubsts) {
		// At least proteins require a sequence for this method to be of help
		if(!p1.hasSequence() || !p2.hasSequence()) return null;
		AminoSequence seq1 = p1.getSequence();
		AminoSequence seq2 = p2.getSequence();
		// A sequence left empty, for example because all its characters were dropped while
		// parsing, gives no score.
		if(seq1.getLength() < 1 || seq2.getLength() < 1) return null;

		// The very same sequence object
		if(seq1 == seq2) return EQUALACCESSIONSCORE;

		// Both sequences can be equal, but ignoring ambiguous amino acids
		if(seq1.getLength() == seq2.getLength() && seq1.equalsLoosely(seq2)) return EQUALACCESSIONSCORE;

		// Finally , the expensive alignment-calculation
		// We save some time if the sequences are definitely way to different
		if(maxSubsts <= 0 || Math.abs(seq1.getLength()-seq2.getLength()) > maxSubsts) return null;
		// Reaching this point means maxSubsts ≥ 1 and the length difference is within it. Each
		// extra residue needs a gap, and BoundedAligner counts every gap as one substitution, so a
		// larger difference could never pass the check below.
		try {
			Alignment al = aligner.align(seq1, seq2);
			// The band limits where the aligner searches, not how many substitutions the result
			// holds, so the count is checked here.
			if(al.getSubstitutionCount() > maxSubsts) return null;

			return new Double(al.getScore());
		} catch(Exception ex) {
System.out.println("DEBUG: alignment failed");
		}
		// Incompatible sequences or a failed alignment end in a null score, like any other pair
		// that cannot be scored.
		return null;
	}


/* AUX METHODS */
 /**
	* Returns the cache-structure keeping this object's scoring-data. If the data-structure was
	* garbage collected, a new one is created and 'usesCache' also returns 'true'
	* @OutParam The cache for precalculated score values
	*/
	private synchronized HashMap<Pair<ProtGroupMember>,Double> getCache() {
		// Only called while softCache is non-null, which the callers check first.
		HashMap<Pair<ProtGroupMember>,Double> hm = softCache.get();
		if(hm == null) {
			System.out.println("DEBUG: ProteinPairScorer cache has been cleaned before");
			hm = new HashMap<Pair<ProtGroupMember>,Double>(512);
			softCache = new SoftReference<HashMap<Pair<ProtGroupMember>,Double>>(hm);
		}
		return hm;
	}
}
