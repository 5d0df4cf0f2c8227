package compid.report.protgroup;

import compid.data.tuples.DatasetInfo;
import compid.data.tuples.ProteinHit;
import compid.sequences.AminoSequence;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Contains data of one member (protein) in a protein group.
 *
 */
public final class ProtGroupMember implements Iterable<ProtGroupQuery>, Comparable<ProtGroupMember> {

	/**
	 * equals and hashCode are not overridden, so sets and maps match members by identity.
	 * compareTo ties fall back to the identity hash.
	 */
	private final String acc;
	private final double score;
	private final ProteinHit.GroupMemberStatus type;
	private final int datasetId;
	private final AminoSequence seq;
	private final String name;

	private final SortedSet<ProtGroupQuery> queries;

	/**
	 * For documentation of exceptions see other constructors.
	 */
	public ProtGroupMember(String accession, double score, ProteinHit.GroupMemberStatus type,
			DatasetInfo dataset, AminoSequence protSeq, String protName,
			Set<ProtGroupQuery> queries) throws IllegalArgumentException, NullPointerException {

		// The null checks come first, so the primary key is never read from a null dataset.
		if ((accession == null) || (type == null) || (dataset == null))
			throw new NullPointerException();
		// Dataset primary keys below 1 are taken as unset.
		if (accession.isEmpty() || (dataset.getPrimaryKey() < 1))
			throw new IllegalArgumentException();

		this.acc = accession;
		this.score = score;
		this.type = type;
		this.datasetId = dataset.getPrimaryKey();
		// A null name is stored as an empty string, so getName never returns null.
		if (protName == null) this.name = "";
		else this.name = protName;

		// An empty sequence is stored as null, so hasSequence is false for it.
		if ((protSeq == null) || (protSeq.getLength() == 0)) this.seq = null;
		else this.seq = protSeq;

		// An empty query set is stored as null, making hasQueries false and getQueries and
		// iterator return null. Otherwise the queries are copied into a TreeSet and reversed, so
		// the highest-ordered query comes first. Queries equal under their compareTo collapse into
		// one, and the result cannot be modified.
		if ((queries == null) || queries.isEmpty()) this.queries = null;
		else this.queries = Collections.unmodifiableSortedSet( new TreeSet<ProtGroupQuery>(queries).descendingSet() );
	}

	/**
	 * Protein group member with no query peptides.
	 * @throws IllegalArgumentException on an empty accession or a dataset without a valid primary key.
	 * @throws NullPointerException on a null accession, type or dataset.
	 */
	public ProtGroupMember(String accession, double score, ProteinHit.GroupMemberStatus type,
			DatasetInfo dataset, AminoSequence protSeq, String protName)
			throws IllegalArgumentException, NullPointerException {
		this(accession, score, type, dataset, protSeq, protName, null);
	}

	/**
	 * Protein group member with no protein sequence.
	 * @throws IllegalArgumentException on an empty accession or a dataset without a valid primary key.
	 * @throws NullPointerException on a null accession, type or dataset.
	 */
	public ProtGroupMember(String accession, double score, ProteinHit.GroupMemberStatus type,
			DatasetInfo dataset, String protName, Set<ProtGroupQuery> queries)
			throws IllegalArgumentException, NullPointerException {
		this(accession, score, type, dataset, null, protName, queries);
	}

	/**
	 * Protein group member with just a few parameters.
	 * @throws IllegalArgumentException on an empty accession or a dataset without a valid primary key.
	 * @throws NullPointerException on a null accession, type or dataset.
	 */
	public ProtGroupMember(String accession, double score, ProteinHit.GroupMemberStatus type,
			DatasetInfo dataset, String protName) throws IllegalArgumentException, NullPointerException {
		this(accession, score, type, dataset, null, protName, null);
	}

	/**
	 * Are there any queries in this group member?
	 */
	public final boolean hasQueries() { return this.queries != null; }

	/**
	 * Does this protein group member have it's sequence available?
	 */
	public final boolean hasSequence() { return this.seq != null; }

	/**
	 * The accession for this protein group member.
	 */
	public final String getAccession() { return this.acc; }

	/**
	 * The name of the protein.
	 */
	public final String getName() { return this.name; }

	/**
	 * The score of the protein inside it's parent dataset.
	 */
	public final double getScore() { return this.score; }

	/**
	 * Original type of the protein group member inside it's parent dataset.
	 */
	public final ProteinHit.GroupMemberStatus getType() { return this.type; }

	/**
	 * The ID of the dataset this protein comes from.
	 */
	public final int getDatasetId() { return this.datasetId; }

	/**
	 * Get sorted list of queries having the /best/ query first.
	 * @return A Set of queries or null if none.
	 */
	public final SortedSet<ProtGroupQuery> getQueries() { return this.queries; }

	/**
	 * @return All distinct peptides this protein has.
	 */
	public final Set<AminoSequence> getDistinctPeptideSequences() {
		// Keeps first-seen order, so the best query's sequence comes first. A repeated sequence is
		// kept once.
		LinkedHashSet<AminoSequence> peps = new LinkedHashSet<AminoSequence>();
		// Call this only when hasQueries is true. Otherwise getQueries is null and this loop
		// throws NullPointerException.
		for (ProtGroupQuery q : getQueries()) {
			peps.add(q.getSequence());
		}
		return peps;
	}

	/**
	 * @return Number of different peptides present as queries.
	 */
	public final int getDistinctPeptideCount() {
		return getDistinctPeptideSequences().size();
	}

	/**
	 * @return The full amino acid sequence or null if not available.
	 */
	public final AminoSequence getSequence() { return this.seq; }

	/**
	 * Iterate over the pep/query objects stored in this protein object.
	 * @return An iterator for the queries or null if no queries.
	 */
	@Override
	public Iterator<ProtGroupQuery> iterator() {
		// Returns null rather than an empty iterator, so check hasQueries before a for-each loop.
		if (!hasQueries()) return null;
		else return this.queries.iterator();
	}

	/**
	 * The /better/ protein group member has a larger score. Winners are always favoured.
	 */
	@Override
	public int compareTo(ProtGroupMember o) {

		if (this == o) return 0;

		// A WINNER ranks above any non-WINNER regardless of score. Only the sign of the 2 and -2
		// results matters.
		if (this.type == ProteinHit.GroupMemberStatus.WINNER) {

			if (o.type.equals(ProteinHit.GroupMemberStatus.WINNER)) {
				// Within the same class a higher score ranks higher, and equal scores fall back to
				// identity hash order.
				if (this.score < o.score) return -1;
				else if (this.score > o.score) return 1;
				else {
					int hashDifference = Integer.compare(this.hashCode(), o.hashCode());
					if (hashDifference == 0) {
						/* Hash code collision */
						System.out.println("DEBUG: ProtGroupMember comparator returned an inconsistent result");
						return 1;
					}
					else return hashDifference;
				}
			} else {
				return 2;
			}

		} else {

			if (o.type.equals(ProteinHit.GroupMemberStatus.WINNER)) {
				return -2;
			}

			if (this.score < o.score) return -1;
			else if (this.score > o.score) return 1;
			else {
				int hashDifference = Integer.compare(this.hashCode(), o.hashCode());
				if (hashDifference == 0) {
					/* Hash code collision */
					System.out.println("DEBUG: ProtGroupMember comparator returned an inconsistent result");
					return 1;
				}
				else return hashDifference;
			}

		}
	}

}
