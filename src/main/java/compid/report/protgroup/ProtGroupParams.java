/*
 * Holds the user-settable options for a Protein Groups report, each annotated with a display name,
 * a description and sometimes a validator plus its settings. The fields are package-private, so
 * ProtGroupCollection.clusterize reads them directly. The scoring fields (accession use, pair
 * method, strict equality, minimum peptides, substitutions) build its ProteinPairScorer. The
 * linkage, minimum-peptide cutoff and status cutoffs drive getGroupCombineScore.
 * validateFieldRelations adds the cross-field rules that per-field validators cannot express.
 */
package compid.report.protgroup;

import compid.data.tuples.ProteinHit;
import compid.report.DatasetCollection;
import compid.report.DatasetCollectionNotEmptyValidator;
import compid.report.ReporterParams;

import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.SyncEnumSet;
import net.aavalla.utils.jobpool.parameters.validators.IntegerMinMaxValidator;
import net.aavalla.utils.jobpool.parameters.validators.StringValidator;

/**
 * clusterize appends the instance itself to the collection's clustering log, and getClusteringLog
 * copies only the list, so later edits to these fields are visible through that log.
 */
public class ProtGroupParams extends ReporterParams {

	/**
	 * Linkage method used for clustering groups.
	 */
	public enum LinkageMethod {
		/** At least one pair of proteins above given threshold. */
		Single,
		/** All combinations of protein pairs must be above given threshold. */
		Complete
	}

	// Clustering methods.
	public enum ClusteringMethod {
		PeptideSubset,
		CommonPeptides,
		Sequence,
		AccessionOnly;

		/**
		 * Maps each constant to its display label and falls back to name() for any constant not
		 * listed.
		 */
		@Override
		public String toString() {
			// Enum constants are singletons, so equals here is an identity test.
			if (this.equals(PeptideSubset)) return "Peptide Subset";
			else if (this.equals(CommonPeptides)) return "Common Peptides";
			else if (this.equals(Sequence)) return "Sequence Similarity";
			else if (this.equals(AccessionOnly)) return "Accession only";
			else return name();
		}
	}

	public enum ParagonScoreType {
		Total, Unused
	}

	@FieldAnnotations(
			name = "Report title",
			description = "Title for this Protein Groups report",
			/* Accepts null but not an empty string. */
			validator = StringValidator.class,
			validatorSettings = { "1", "64", "$$$[NULL]$$$_represents_null" }
	)
	String reportTitle = "Protein Groups";

	@FieldAnnotations(
			name = "Left Datasets (X)",
			description = "Datasets which will be combined (and compared to right datasets if any chosen)",
			validator = DatasetCollectionNotEmptyValidator.class
	)
	DatasetCollection left;

	/**
	 * Has no validator and no initializer, so it starts as null until set.
	 */
	@FieldAnnotations(
			name = "Right Datasets (Y)",
			description = "Datasets which will be combined and compared to left datasets")
	DatasetCollection right;

	/**
	 * For each pair passing the cutoffs, Complete returns the lowest pair score and Single the
	 * highest. With scored pairs 0.9 and 0.4, Complete gives 0.4 and Single gives 0.9. Under
	 * Complete, a single passing pair with no score makes the groups uncombinable (null).
	 */
	@FieldAnnotations(
			name = "Linkage Method",
			description =
				"<p>Linkage method makes it's decision by taking into account only \n" +
				"those proteins which pass the <i><b>Cutoff</b> thresholds</i>. Similarity is \n" +
				"determined by the <i><b>Protein Pair Scoring</b> method</i>.</p>" +
				"<p><table>" +
				"<tr><td><b>Single:</b></td>" +
					"<td>Two groups are combined, if they have any two proteins (one from each group) \n" +
					"                               among the considered proteins that are similar enough.</td></tr> \n" +
				"<tr><td><b>Complete:</b></td>" +
					"<td>Even the least similar considered proteins from each group must be similar enough \n" +
					"                                 for the groups to be combined. </td></tr> \n" +
				"</table></p>"
	)
	LinkageMethod groupThLinkage = LinkageMethod.Complete;

	@FieldAnnotations(
			name = "Ignore Original Grouping",
			description =
				"If selected, the original grouping given by the source \n" +
				"software is ignored. Every protein in the datasets is initially \n" +
				"considered to be a group of one. Sub proteins will also get \n" +
				"their own groups of size one."
	)
	boolean ignoreOriginalGrouping = false;

	/**
	 * Passed with useAccession, strictPepEquality, minPepsForPeptideBasedMethods and seqMaxSubsts
	 * to the ProteinPairScorer constructor, which returns a null similarity for pairs it does not
	 * score.
	 */
	@FieldAnnotations(
			name = "Protein Pair Scoring Method",
			description =
				"<p>This is the method used in scoring <i>protein pairs</i> by their similarity and determining if \n" +
				"they go over a <i>scoring threshold</i> to be given a score. <b><i>Linkage Method</i></b> considers \n" +
				"the amount of scored protein pairs between groups and decides whether the groups \n" +
				"can be combined or not. Proteins not passing the <i><b>Cutoff</b> thresholds</i> are not \n" +
				"scored nor taken into account by the Linkage Method.</p>" +
				"<p><table>" +
					"<tr><td><b>Peptide Subset:</b></td>" +
						"<td>All the peptides of one protein must be found in the other protein</td></tr>" +
					"<tr><td><b>Common Peptides:</b></td>" +
						"<td>Proteins must have a specified amount of common peptides</td></tr>" +
					"<tr><td><b>Sequence:</b></td>" +
						"<td>Proteins' sequences must be similar (allowing for a specified \n" +
						"amount of amino acid alterations). <b><i>Note:</b></i> Protein sequences must \n" +
						"be imported after importing the datasets for this to be effective.</td></tr>" +
					"<tr><td><b>Accession only:</b></td>" +
						"<td>Proteins must have the same accession number.</td></tr>" +
				"</table></p>"
	)
	ClusteringMethod method = ClusteringMethod.PeptideSubset;

	@FieldAnnotations(
			name = "Group by Accession",
			description =
				"If selected, proteins having the same accession are considered to be \n" +
				"similar enough for grouping regardless of the grouping method. \n" +
				"<b>Recommended</b>."
	)
	boolean useAccession = true;

	@FieldAnnotations(
			name = "Peptide-based: Strict Equality",
			description =
				"If selected, peptides must have exactly the same sequences to be considered \n" +
				"the same, otherwise ambiguous amino acid symbols are taken into account: \n" +
				"for example, amino acid symbol X is thought of being equal with any \n" +
				"other amino acid. <i>This setting only has effect when using peptide-based \n" +
				"grouping methods.</i>"
	)
	boolean strictPepEquality = true;

	/**
	 * Unlike cutoffMinPeps, this range starts at 0 and only reaches the pair scorer, not the pair
	 * cutoff check.
	 */
	@FieldAnnotations(
			name = "Peptide-based: Minimum Peptides",
			description =
				"Minimum number of peptides a protein must have to be grouped when \n" +
				"using peptide-based grouping methods. Additionally, with Common \n" +
				"Peptides method, this is used as a minimum number of peptides \n" +
				"proteins must share in order for them to be grouped. <i>This setting \n" +
				"only has effect when using peptide-based grouping methods.</i>",
			validator = IntegerMinMaxValidator.class,
			validatorSettings = { "0", "200" }
	)
	int minPepsForPeptideBasedMethods = 1;

	@FieldAnnotations(
			name = "Sequence: Max AA substitutions",
			description =
				"When using <b>Sequence</b> as the grouping method, this is the \n" +
				"<i>maximum number of single amino acid differences</i> allowed in two \n" +
				"sequences for them to be grouped together, including insertions \n" +
				"and deletions. <i>This setting only has effect if using sequence- \n" +
				"based grouping method.</i>",
			validator = IntegerMinMaxValidator.class,
			validatorSettings = { "0", "100" }
	)
	int seqMaxSubsts = 3;

	/**
	 * A member pair passes the status cutoff if either orientation fits: p1 in A and p2 in B, or
	 * p2 in A and p1 in B. With the defaults, a WINNER paired with a SUBPEPCOMPLETE passes, but
	 * two SUBPEPCOMPLETE members fail because neither is in A.
	 */
	@FieldAnnotations(
			name = "Cutoff: Original Types A",
			description =
				"When combining two groups to form a new group, only \n" +
				"these group member types (as given by the source \n" +
				"software) from one of the groups are taken into \n" +
				"account. Other types are ignored as if they don't \n" +
				"exist. Note that this applies always even if the \n" +
				"two groups originate in the same dataset. Also, only \n" +
				"proteins having their original types in the union \n" +
				"of Original types A and B are displayed in the final \n" +
				"report."
	)
	SyncEnumSet<ProteinHit.GroupMemberStatus> cutoffStatuses1 =
		SyncEnumSet.of(ProteinHit.GroupMemberStatus.WINNER);

	@FieldAnnotations(
			name = "Cutoff: Original Types B",
			description =
				"When combining two groups to form a new group, only \n" +
				"these group member types (as given by the source \n" +
				"software) from one of the groups are taken into \n" +
				"account. Other types are ignored as if they don't \n" +
				"exist. Note that this applies always even if the \n" +
				"two groups originate in the same dataset. Also, only \n" +
				"proteins having their original types in the union \n" +
				"of Original types A and B are displayed in the final \n" +
				"report."
	)
	SyncEnumSet<ProteinHit.GroupMemberStatus> cutoffStatuses2 = SyncEnumSet.of(
		ProteinHit.GroupMemberStatus.WINNER, ProteinHit.GroupMemberStatus.SUBISOFORMWINNER,
		ProteinHit.GroupMemberStatus.SUBPEPCOMPLETE
	);

	/**
	 * getGroupCombineScore applies this only when it is above 1, and only to members that have
	 * queries. With a value of 2, a member whose queries cover one distinct peptide fails every
	 * pair it is in, while a member with no queries is not rejected by this check.
	 */
	@FieldAnnotations(
			name = "Cutoff: Minimum Peptides",
			description =
				"Only proteins having at least this amount of peptide matches \n" +
				"are taken into consideration when combining groups. The other \n" +
				"proteins are treated as if they don't exist (in a group).",
			validator = IntegerMinMaxValidator.class,
			validatorSettings = { "1", "200" }
	)
	int cutoffMinPeps = 1;

	@FieldAnnotations(
			name = "Paragon Score Type",
			description =
				"The type of protein score used for proteins originating in \n" +
				"ProteinPilot. Used for scoring protin pairs and is the score \n" +
				"displayed in the final report. <i>See ProteinPilot documentation \n" +
				"for details.</i>"
	)
	ParagonScoreType paragonScoreType = ParagonScoreType.Total;

	@FieldAnnotations(
			name = "Display protein names",
			description =
				"Displays protein names in resulting lists"
	)
	boolean displayProtNames = true;

	/**
	 * All other settings come from the field initializers; only the superclass description and
	 * help id are set here.
	 */
	public ProtGroupParams() {
		this.setDescription("Creates a Protein Groups Report for a dataset or for a union <br/>" +
				"of several sets. Comparing (unions of) sets is possible.");
		this.setHelpID("protgroups");
	}

	/**
	 * Returns null when the settings are consistent, otherwise the message to show.
	 */
	@Override
	public synchronized String validateFieldRelations() {
		// An empty A or B makes both orientation checks in getGroupCombineScore fail for every
		// pair, so no groups could ever be combined.
		if (this.cutoffStatuses1.isEmpty() || this.cutoffStatuses2.isEmpty()) {
			return "Neither of the Original Types sets (A, B) can be empty.";
		}
		// With the defaults this passes, because A holds only WINNER.
		if (!this.cutoffStatuses1.contains(ProteinHit.GroupMemberStatus.WINNER) &&
				!this.cutoffStatuses2.contains(ProteinHit.GroupMemberStatus.WINNER)) {
			return "At least one of the Original Types sets must contain " +
				ProteinHit.GroupMemberStatus.WINNER.toString() + " for the results " +
				"to be meaningful";
		}
		return null;
	}

}
