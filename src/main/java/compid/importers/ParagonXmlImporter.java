/*
 * Streams a Paragon (ProteinPilot) XML result file through a XOM NodeFactory that reads each
 * element when it closes and then drops it, building a FullDataset as a side effect. Matches seen
 * inside a spectrum become peptide hits once that spectrum closes and its query exists.
 * Protein2match ids gather until their protein closes, and each group member then turns a stored
 * protein into a protein hit joined to its peptide hits, numbered by protein group. The order in
 * the file matters: spectra must close before the proteins that cite their match ids, and proteins
 * before the group members that name them. At document end, if unassigned peptides are included,
 * the best hit of each query that no group member claimed is added.
 */
package compid.importers;

import compid.data.FullDataset;
import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Peptide;
import compid.data.tuples.PeptideHit;
import compid.data.tuples.ProtHitPeptHitJoin;
import compid.data.tuples.ProtSeq;
import compid.data.tuples.Protein;
import compid.data.tuples.ProteinHit;
import compid.data.tuples.Query;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;

import net.aavalla.utils.jobpool.parameters.FieldAnnotations;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.NodeFactory;
import nu.xom.Nodes;
import nu.xom.ParsingException;

public class ParagonXmlImporter extends DatasetFileImporter<ParagonXmlImporter.ParagonXmlImporterParams> {

	private static final String FILE_EXT = ".xml";

	public class ParagonXmlImporterParams  extends DatasetFileImporterParams {
		/**
		 * When false, the best-hit table is never filled, so the dataset only gets peptide hits
		 * joined to a group member; every spectrum still becomes a query.
		 */
		@FieldAnnotations(name = "Include Unassigned Peptides", description = "Import also peptides which aren't assigned to any proteins. \nThis should be chosen if one wishes to create peptide reports \nfor all peptides. All queries are imported in any case.")
		private boolean includeUnassigned = true;
		public ParagonXmlImporterParams() {
			super();
			this.setDescription("Imports a dataset from Paragon in " + FILE_EXT + " format");
		}
	}

	public ParagonXmlImporter() {
		super();
		this.setName("Dataset importer for Paragon (xml)");
	}

	@Override
	protected FullDataset getAsDataSet(ParagonXmlImporterParams p ) throws ImportException {
		final DatasetInfo cpDSInfo = new DatasetInfo(p.getName(), p.getDescr(), p.getDB(), p.getFile().getName(), DatasetInfo.AlgType.PARAGON, null, new Date());
		// The params string is only set when the flag is true, so it always records "true".
		if (p.includeUnassigned ) cpDSInfo.setParams("Unassigned Peptides = " + p.includeUnassigned);

		// The factory holds all parsing state; the Document the builder returns is not used, only
		// factory.dataset.
		XOMStreamingParagonDatasetFactory factory = new XOMStreamingParagonDatasetFactory(cpDSInfo, p);
		final Builder parser = new Builder( factory );

		try {

			// Building drives the factory callbacks element by element, so the dataset is complete
			// once this returns.
			parser.build(p.getFile());

		} catch (ParsingException ex) {
			ex.printStackTrace();
			throw new ImportException(p.getFile()
				+ " is not a well-formed ProteinPilot 3 XML document");
		} catch (IOException ex) {
			throw new ImportException(ex);
		}

		// A file can parse yet yield no joins, for example when no group member names a protein
		// whose match ids resolved; such a file is rejected.
		if (factory.dataset.getProtHitPeptHitJoins().size() < 1) {
			throw new ImportException("No protein hit data found in "
				+ p.getFile());
		}

		return factory.dataset;
	}

	@Override
	public String getFileNameExtension() {
		return FILE_EXT;
	}

	@Override
	protected ParagonXmlImporterParams getNonfinalEditableParameters() {
		return new ParagonXmlImporterParams();
	}

	private static enum ParagonElementType {
		Spectrum, Match, Protein, Protein2Match, ProteinGroup, GroupMember, ParMinUnused, Other
	}

	private class ParagonElement extends Element {

		public final ParagonElementType elementType;

		/**
		 * Names are trimmed and lowercased before the element exists, so "Spectrum" and "spectrum"
		 * both map to Spectrum; a prefixed name is classified by its local part.
		 */
		public ParagonElement(String name, String namespace) {
			super(name.trim().toLowerCase(), namespace);

			name = this.getLocalName();

			if ( name.equals("spectrum") ) {
				elementType = ParagonElementType.Spectrum;
			} else if ( name.equals("match") ) {
				elementType = ParagonElementType.Match;
			} else if ( name.equals("protein") ) {
				elementType = ParagonElementType.Protein;
			} else if ( name.equals("protein2match") ) {
				elementType = ParagonElementType.Protein2Match;
			} else if ( name.equals("proteingroup") ) {
				elementType = ParagonElementType.ProteinGroup;
			} else if ( name.equals("groupmember") ) {
				elementType = ParagonElementType.GroupMember;
			} else if ( name.equals("ui_min_unused_protscore") ) {
				elementType = ParagonElementType.ParMinUnused;
			} else {
				elementType = ParagonElementType.Other;
			}
		}
	}


	private class XOMStreamingParagonDatasetFactory extends NodeFactory {




		/**
		 * Holds one match until its enclosing spectrum closes and the Query it needs can be built.
		 */
		private class PeptideHitInfo {
			private final Peptide pep;

			private final double conf;
			private final String matchId;

			private PeptideHitInfo( Peptide pep, double conf, String matchId ) {
				this.pep = pep; this.conf = conf; this.matchId = matchId;
			}

			private final Peptide getPeptide() { return pep; }

			private final double getConf() { return conf; }
			private final String getMatchId() { return matchId; }
		}

		private class ProteinHitInfo {

			private final Protein prot;
			private final double scoreUnused, scoreTotal;
			private final List<PeptideHit> pepHits;

			/**
			 * Match ids are resolved right away against peptide hits from earlier spectra, and the
			 * hits go into a new list, so the caller may clear its id list afterwards; ids not
			 * found are logged and skipped.
			 */
			private ProteinHitInfo(Protein prot,
					double scoreUnused, double scoreTotal, Collection<String> pephitIds) {
				this.prot = prot;
				this.scoreUnused = scoreUnused;
				this.scoreTotal = scoreTotal;

				pepHits = new ArrayList<>(pephitIds.size());

				for ( String id : pephitIds ) {
					final PeptideHit ph = idsToPepMatches.get(id);
					if ( ph != null ) {
						pepHits.add(ph);
					} else System.out.println("DEBUG: Peptide match id ("
							+ id + ") not found from id " +
							"table (size: " + idsToPepMatches.size()
							+ ") in Paragon XML import");
				}
			}

			public final Protein getProt() { return prot; }
			public final double getScoreUnused() { return scoreUnused; }
			public final double getScoreTotal() { return scoreTotal; }
			public final List<PeptideHit> getPepHits() { return pepHits; }

		}

		/**
		 * Returning this shared empty Nodes keeps the node out of the tree, so memory stays flat
		 * however large the file is.
		 */
		private final Nodes empty = new Nodes();
		private final FullDataset dataset = new FullDataset();
		private final DatasetInfo datasetInfo;
		private final boolean includeUnassigned;

		/**
		 * Mirrors the open elements; the top is the element whose attributes are being made or
		 * that is being finished.
		 */
		private final Deque<ParagonElement> stack = new ArrayDeque<ParagonElement>();

		/**
		 * Maps temp ids from peptide matches to the actual peptide matches.
		 */
		private final HashMap<String, PeptideHit> idsToPepMatches
			= new HashMap<String, PeptideHit>(512);

		/**
		 * Keyed by the protein's xml:id; a later protein with the same id replaces the earlier
		 * one.
		 */
		private final HashMap<String, ProteinHitInfo> accToProteinHits
			= new HashMap<String, ProteinHitInfo>(128);

		/**
		 * Filled by matches and cleared when their spectrum closes; the id list below is cleared
		 * when its protein closes.
		 */
		private final List<PeptideHitInfo> currPepMatches = new ArrayList<PeptideHitInfo>();
		private final List<String> currProtPepMatchIds = new ArrayList<String>();

		/**
		 * Candidates for unassigned peptides: one best hit per query, removed once a group member
		 * claims any hit of that query.
		 */
		private final HashMap<Query, PeptideHit> queryToBestHit
			= new HashMap<Query, PeptideHit>(512);

		private PeptideHitInfo bestPeptideForThisQuery = null;
		/**
		 * Starting at negative infinity makes the first match always win; the strict comparison
		 * keeps the earliest of equal scores, so for scores 30, 45, 45 the second match is kept.
		 */
		private double bestPeptideForThisQueryScore = Double.NEGATIVE_INFINITY;
		/**
		 * Members close before their group does, so the first group's members get 1 and the
		 * increment serves the next group.
		 */
		private int protGroupCounter = 1;

		private StringBuilder paramStrB = new StringBuilder();

		public XOMStreamingParagonDatasetFactory(DatasetInfo dsi, ParagonXmlImporterParams p) {
			datasetInfo = dsi;
			includeUnassigned = p.includeUnassigned;
		}

		@Override
		public ParagonElement startMakingElement(String name, String namespace) {

			ParagonElement element = new ParagonElement(name, namespace);
			stack.push( element );
			return element;
		}

		public Nodes finishMakingElement(Element element) {

			final ParagonElement e;

			try {
				// The popped element is the one just finished; the root, found when the stack is
				// then empty, skips all type handling.
				e = stack.pop();
				// the root element has to be kept for the document
				if ( stack.isEmpty() ) return new Nodes(element);
			} catch (NoSuchElementException ex) {
				System.out.println("DEBUG: no such element in xml");
				return empty;
			}

			if ( e.elementType.equals(ParagonElementType.Other) ) return empty;

			if ( e.elementType.equals(ParagonElementType.Match) ) {

				// Attribute names are looked up lowercased because makeAttribute stored them that
				// way.
				Peptide pep = new Peptide( e.getAttributeValue("seq") );

				PeptideHitInfo phi = new PeptideHitInfo(pep,
					Double.parseDouble( e.getAttributeValue("confidence") ),
					e.getAttributeValue("id", "http://www.w3.org/XML/1998/namespace"));

				currPepMatches.add(phi);
				double score = Double.parseDouble( e.getAttributeValue("score") );

				if ( score > bestPeptideForThisQueryScore ) {
					bestPeptideForThisQuery = phi;
					bestPeptideForThisQueryScore = score;
				}

			} else if ( e.elementType.equals(ParagonElementType.Spectrum) ) {
				
				// A missing or non-numeric attribute throws here; it is printed, and that
				// spectrum's matches are dropped by the reset below.
				try {
					Query q = new Query(datasetInfo,
						e.getAttributeValue("id", "http://www.w3.org/XML/1998/namespace"),
						Double.parseDouble( e.getAttributeValue("precursormass") ),
						Double.parseDouble( e.getAttributeValue("charge") ) );

					dataset.addQuery(q);

					for ( PeptideHitInfo pephitinfo : currPepMatches ) {
						PeptideHit ph = new PeptideHit(
							pephitinfo.getPeptide(), q, pephitinfo.getConf());

						// The best hit is recorded only when unassigned peptides are wanted;
						// otherwise the table stays empty.
						if ( includeUnassigned &&
								pephitinfo.equals(bestPeptideForThisQuery) ) {
							queryToBestHit.put(q, ph);
						}

						// A repeated match id overwrites the earlier hit.
						idsToPepMatches.put( pephitinfo.getMatchId(), ph);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// The reset runs even after a failure, so matches never carry over into the next
				// spectrum.
				currPepMatches.clear();
				bestPeptideForThisQuery=null;
				bestPeptideForThisQueryScore = Double.NEGATIVE_INFINITY;


			} else if ( e.elementType.equals(ParagonElementType.Protein2Match) ) {

				// Ids gather until the enclosing protein closes and consumes them.
				currProtPepMatchIds.add( e.getAttributeValue("match_id") );

			} else if ( e.elementType.equals(ParagonElementType.Protein) ) {

				ProtSeq protSeq = null;
				String seqStr = e.getAttributeValue("sequence");
				// A missing or empty sequence leaves the protein without a ProtSeq.
				if ( seqStr != null && seqStr.length()>0 )
					protSeq = new ProtSeq( seqStr );

				Protein prot = new Protein(
					e.getAttributeValue("id", "http://www.w3.org/XML/1998/namespace"),
					e.getAttributeValue("name"),
					e.getAttributeValue("species"), null, protSeq );

				ProteinHitInfo phi = new ProteinHitInfo(prot,
					Double.parseDouble( e.getAttributeValue("unused_protscore") ),
					Double.parseDouble( e.getAttributeValue("protscore") ),
					currProtPepMatchIds);

				currProtPepMatchIds.clear();
				accToProteinHits.put(prot.getAccession(), phi);

			} else if ( e.elementType.equals(ParagonElementType.GroupMember) ) {

				// The protein attribute must equal the xml:id of a protein that has already
				// closed.
				ProteinHitInfo phi = accToProteinHits.get( e.getAttributeValue("protein") );

				ProteinHit.GroupMemberStatus status = null;

				// The member type is matched case-insensitively; any unrecognised value becomes
				// SUBUNKNOWN.
				final String memberType = e.getAttributeValue("type").trim().toLowerCase();
				if ( memberType.equals("winner")) status = ProteinHit.GroupMemberStatus.WINNER;
				else if ( memberType.equals("sequencesubset")) status = ProteinHit.GroupMemberStatus.SUBSEQSUBSET;
				else if ( memberType.equals("spectrasubset")) status = ProteinHit.GroupMemberStatus.SUBPEPSUBSET;
				else if ( memberType.equals("isoformwinner")) status = ProteinHit.GroupMemberStatus.SUBISOFORMWINNER;
				else status = ProteinHit.GroupMemberStatus.SUBUNKNOWN;

				// One ProteinHit per group member, so a protein listed in two groups yields two
				// hits with different group numbers.
				ProteinHit prothit = new ProteinHit(phi.getProt(), datasetInfo,
					protGroupCounter, status, phi.getScoreUnused(), phi.getScoreTotal());

				for ( PeptideHit pephit : phi.getPepHits() ) {
					dataset.addProteinHitPeptideHitJoin(
						new ProtHitPeptHitJoin(prothit, pephit) );

					// Once any hit of a query is joined to a protein, that query's best hit no
					// longer counts as unassigned.
					if ( this.includeUnassigned ) queryToBestHit.remove(pephit.getQuery());

				}

			} else if ( e.elementType.equals(ParagonElementType.ProteinGroup) ) {

				protGroupCounter++;

			}

			return empty;
		}

		/**
		 * Attribute names are stored lowercased; attributes of uninteresting
		 * elements are dropped.
		 */
		public Nodes makeAttribute(String name, String URI,
				String value, Attribute.Type type) {

			// The top of the stack is the element being built, since startMakingElement pushed it
			// before its attributes arrive.
			ParagonElement e = stack.peekFirst();

			// With no open element or an uninteresting one, the attribute is dropped.
			if ( e == null || e.elementType.equals(ParagonElementType.Other) ) return empty;

			e.addAttribute( new Attribute(
				name.trim().toLowerCase(), URI, value, type));
				
			return empty;
		}

		/**
		 * Comments, doctype, processing instructions and text are all dropped; every value used is
		 * read from attributes.
		 */
		public Nodes makeComment(String data) {
			return empty;
		}

		public Nodes makeDocType(String rootElementName, String publicID, String systemID) {
			return empty;
		}

		public Nodes makeProcessingInstruction(String target, String data) {
			return empty;
		}

		public Nodes makeText(String data) {
			return empty;
		}

		@Override
		public void finishMakingDocument(Document document) {

			// By now every group member has claimed its queries, so the entries left are the best
			// hits of unclaimed queries.
			if ( includeUnassigned )
				for ( PeptideHit ph : queryToBestHit.values() )
					dataset.addPeptideHit(ph);

			super.finishMakingDocument(document);
		}
	}
}
