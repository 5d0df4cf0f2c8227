package compid.report.protgroup;

import compid.data.tuples.ProteinHit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.aavalla.utils.general.Pair;
import net.aavalla.utils.general.UniqueComparable;
import net.aavalla.utils.jobpool.parameters.SyncEnumSet;

/**
 * Contains a collection of protein groups.
 * Synchronized on 'this'.
 *
 */
public final class ProtGroupCollection implements Iterable<ProtGroup> {

	/**
	 * Insertion order is kept, so pair scoring and iteration follow the order groups were added.
	 * Merged groups are appended at the end.
	 */
	private final LinkedHashSet<ProtGroup> groups = new LinkedHashSet<ProtGroup>(256);
	private final List<ProtGroupParams> clusterLog = new ArrayList<ProtGroupParams>(1);

	/**
	 * Adds a new protein group to the collection, marking it complete if it isn't yet.
	 * @return true if was a new group, false if was already added before.
	 * @throws IllegalStateException if the protein group is empty.
	 */
	public final synchronized boolean add(ProtGroup group) throws IllegalStateException {
		// Scoring reads members through getMembers, which needs complete groups. An empty group
		// makes setComplete throw here, and that group is not added.
		if (!group.isComplete()) group.setComplete();
		return groups.add(group);
	}

	/**
	 * Number of protein groups in the collection.
	 */
	public final synchronized int size() {
		return groups.size();
	}

	/**
	 * Returns an iterator over the protein groups of the collection.
	 */
	@Override
	public synchronized Iterator<ProtGroup> iterator() {
		return groups.iterator();
	}

	/**
	 * The clustering methods used.
	 * @return A list of ProtGroupParams.
	 */
	public final synchronized List<ProtGroupParams> getClusteringLog() {
		// Returns a copy, so callers cannot alter the log.
		return new ArrayList<ProtGroupParams>(clusterLog);
	}

	/**
	 * Clusterize groups inside this collection using the given parameters,
	 * and append the parameters to the current clustering log.
	 */
	public final synchronized void clusterize(ProtGroupParams p) {

		final ProteinPairScorer protPairScorer = new ProteinPairScorer(
				p.useAccession, p.method, p.strictPepEquality, p.minPepsForPeptideBasedMethods,
				p.seqMaxSubsts, true);

		/* Collection of scores along with references to the groups to be combined */
		TreeMap<UniqueComparable<Double>, Pair<ProtGroup>> scores =
			new TreeMap<UniqueComparable<Double>, Pair<ProtGroup>>();

		/*
		 * Mapping from each group to the combine-scores it takes part in.
		 */
		HashMap<ProtGroup, LinkedList<UniqueComparable<Double>>> groupToScores =
			new HashMap<ProtGroup, LinkedList<UniqueComparable<Double>>>();

		/*
		 * Compare each group to each other and store scores.
		 */
		
		System.out.println("DEBUG: ProtGroupCollection: Scoring original pairs...");
		
		// An indexed snapshot lets each unordered pair be scored once. For example, 4 groups give
		// 4*3/2 = 6 comparisons.
		ArrayList<ProtGroup> l = new ArrayList<ProtGroup>(groups);
		int origGroupCount = l.size();
		for (int i = 0; i < origGroupCount; i++) {

			ProtGroup g1 = l.get(i);
			LinkedList<UniqueComparable<Double>> g1Scores;

			if (i == 0) {
				/* We only need to create these for the first group because we also scan through them
				 * below when comparing groups to each other, so they will already exist. */
				g1Scores = new LinkedList<UniqueComparable<Double>>();
				groupToScores.put(g1, g1Scores);
			} else {
				g1Scores = groupToScores.get(g1);
			}

			for (int j = i + 1; j < l.size(); j++) {
				ProtGroup g2 = l.get(j);
				LinkedList<UniqueComparable<Double>> g2Scores;
				if (i == 0) {
					g2Scores = new LinkedList<UniqueComparable<Double>>();
					groupToScores.put(g2, g2Scores);
				} else {
					g2Scores = groupToScores.get(g2);
				}

				Double score =
					getGroupCombineScore(g1, g2, p.groupThLinkage, p.cutoffMinPeps,
							p.cutoffStatuses1, p.cutoffStatuses2, protPairScorer);
				if (score != null) {
					// The same key object goes into the tree and into both groups' lists, so that
					// exact entry can be removed once either group is merged.
					UniqueComparable<Double> uniqueScore = new UniqueComparable<Double>(score);
					g1Scores.add(uniqueScore);
					g2Scores.add(uniqueScore);
					scores.put(uniqueScore, new Pair<ProtGroup>(g1, g2));
				}
			}

		}

		l = null;

		System.out.println("DEBUG: ProtGroupCollection: Clustering...");

		int debug_passes = 0;

		/*
		 * Keep combining groups while possible, making the best groups first.
		 */
		while (!scores.isEmpty()) {

			// Each pass turns two groups into one, so n groups allow at most n - 1 passes.
			debug_passes++;

			// The highest score is taken, so the most similar pair is merged first.
			Map.Entry<UniqueComparable<Double>, Pair<ProtGroup>> bestEntry = scores.pollLastEntry();
			ProtGroup g1 = bestEntry.getValue().o1, g2 = bestEntry.getValue().o2;

			/* Remove old scores that reference groups g1 and g2 from score tree */
			for (UniqueComparable<Double> oldUniqueScore : groupToScores.get(g1)) {
				// Lists may still hold keys already dropped from the tree. Removing an absent key
				// does nothing, so stale keys are harmless.
				scores.remove(oldUniqueScore);
			}
			for (UniqueComparable<Double> oldUniqueScore : groupToScores.get(g2)) {
				scores.remove(oldUniqueScore);
			}
			groupToScores.remove(g1);
			groupToScores.remove(g2);
			// Removed before rescoring so the loop below does not score the new group against its
			// own parts.
			groups.remove(g1);
			groups.remove(g2);

			/* Combine groups and score the combined group */
			ProtGroup newG = new ProtGroup(g1, g2);
			// The new group is already complete and keeps each member's original group id, so it
			// can be scored at once.
			LinkedList<UniqueComparable<Double>> newGScores = new LinkedList<UniqueComparable<Double>>();
			groupToScores.put(newG, newGScores);

			for (ProtGroup g : groups) {

				// Every remaining group got a list at the start or when a merge created it, so
				// this is never null.
				LinkedList<UniqueComparable<Double>> oldGScores = groupToScores.get(g);
				Double score =
					getGroupCombineScore(newG, g, p.groupThLinkage, p.cutoffMinPeps,
							p.cutoffStatuses1, p.cutoffStatuses2, protPairScorer);
				if (score != null) {
					UniqueComparable<Double> uniqueScore = new UniqueComparable<Double>(score);
					oldGScores.add(uniqueScore);
					newGScores.add(uniqueScore);
					scores.put(uniqueScore, new Pair<ProtGroup>(newG, g));
				}
			}

			// Added after the loop. Adding while iterating groups would throw
			// ConcurrentModificationException, and newG would be scored against itself.
			groups.add(newG);

		} /* while (!scores.isEmpty()) */

		System.out.println("DEBUG: ProtGroupCollection: clustering passes: " + debug_passes);
		System.out.println("DEBUG: ProtGroupCollection: cache hits: " + protPairScorer.cacheHits() +
				", misses: " + protPairScorer.cacheMisses());

		clusterLog.add(p);
	}

	/**
	 * @return The combine score or null if the groups are not combinable according to threshold.
	 */
	private Double getGroupCombineScore(
			ProtGroup g1, ProtGroup g2, ProtGroupParams.LinkageMethod lm, int thMinPeps,
			SyncEnumSet<ProteinHit.GroupMemberStatus> thStat1, SyncEnumSet<ProteinHit.GroupMemberStatus> thStat2,
			ProteinPairScorer pps) {

		// These start values only matter when no pair gets a score, and that case returns null
		// below.
		double worstScore = Double.POSITIVE_INFINITY, bestScore = Double.NEGATIVE_INFINITY;
		int pairsPassingThreshold = 0, pairsHavingScore = 0;

		for (ProtGroupMember p1 : g1.getMembers()) {

			for (ProtGroupMember p2 : g2.getMembers()) {

				// A pair counts only if it passes the peptide cutoff and its types match the two
				// status sets in either order, one member in set 1 and the other in set 2.
				boolean passesTh = true;

				/* Check the number of queries the groups are based on */
				if (thMinPeps > 1) {
					// A cutoff of 1 or less skips this check. Members without queries are never
					// held to it.
					if (p1.hasQueries() && p1.getDistinctPeptideCount() < thMinPeps) passesTh = false;
					else if (p2.hasQueries() && p2.getDistinctPeptideCount() < thMinPeps) passesTh = false;
				}

				/* Check that entry statuses in the original group are wanted. */
				if ( !thStat1.contains(p1.getType()) || !thStat2.contains(p2.getType()) ) {
					/* Quick way to check the both-sides possibility: */
					if ( !thStat1.contains(p2.getType()) || !thStat2.contains(p1.getType()) )
						passesTh = false;
				}

				if (passesTh) {
					pairsPassingThreshold++;

					Double score = pps.similarity(p1, p2);
					// Complete linkage needs every passing pair scored, so one missing score rules
					// the merge out. Single just skips the pair.
					if (score == null) {
						if (lm.equals(ProtGroupParams.LinkageMethod.Complete)) {
							/* One pair couldn't get a score so it's now impossible to combine the
							 * groups using Complete linkage method. */
							return null;
						} else {
							continue;
						}
					}

					pairsHavingScore++;
					if (score < worstScore) worstScore = score;
					if (score > bestScore) bestScore = score;
				}

			} /* for (ProtGroupMember p2 : g2) */

		} /* for (ProtGroupMember p1 : g1) */

		// If no pair got a score, for example because every pair failed the cutoffs, the groups
		// are not combined.
		if (pairsHavingScore > 0) {
			switch (lm) {
			case Complete:
				// Reaching here with Complete means no score was missing, so the counts are equal
				// and the least similar pair's score is returned.
				return (pairsPassingThreshold == pairsHavingScore ? worstScore : null);
			case Single:
				return (pairsHavingScore > 0 ? bestScore : null);
			default:
				throw new RuntimeException("Programming error: new linkage method added but not implemented");
			}
		} else return null;

	}

}
