/*
 * Converts a Mascot DAT search result into a FullDataset through the Mascot Parser library. The
 * nested parameter class holds the user-editable settings. getAsDataSet reads those settings,
 * opens and checks the file, and builds a peptide summary with protein grouping. It then walks
 * each protein group (the winner first, then optional similar and subset members) and joins each
 * protein hit to its peptide hits. Last, it imports the unassigned queries. Native parser objects
 * are deleted on the normal path right after use, and in the finally block if an exception cuts
 * the work short.
 */
package compid.importers;

import compid.data.FullDataset;
import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Peptide;
import compid.data.tuples.PeptideHit;
import compid.data.tuples.ProtHitPeptHitJoin;
import compid.data.tuples.Protein;
import compid.data.tuples.ProteinHit;
import compid.data.tuples.Query;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import matrix_science.msparser.ms_inputquery;
import matrix_science.msparser.ms_mascotresfile;
import matrix_science.msparser.ms_mascotresults;
import matrix_science.msparser.ms_peptide;
import matrix_science.msparser.ms_peptidesummary;
import matrix_science.msparser.ms_protein;

import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.validators.DoubleMinMaxValidator;
import net.aavalla.utils.jobpool.parameters.validators.IntegerMinMaxValidator;

/**
 *
 * Converts Mascot DAT files to our internal dataset format.
 */
public final class MascotDatImporter extends DatasetFileImporter<MascotDatImporter.MascotDatImporterParams>
{
	/**
	 * Used as this importer's display name, set in the constructor.
	 */
	private static final String DESCRIPTION = 
		"Dataset importer for Mascot (dat)";
	private static final String FILE_EXT = ".dat";
	/**
	 * Matched against the upper-cased scan title, so "locus:ABC" also becomes "ABC". A title that
	 * is exactly the prefix is kept unchanged, because stripping it would leave an empty string.
	 */
	private static final String LOCUSPREFIX = "LOCUS:";
	
	/**
	 * A non-static inner class, so each instance belongs to an importer. getAsDataSet reads its
	 * private fields directly: subsetsThreshold and includeUnassigned have no getters and are
	 * reached only that way.
	 */
	public class MascotDatImporterParams extends DatasetFileImporterParams
	{
		// Defaults
		private static final boolean DEF_MUDPIT = true;
		private static final boolean DEF_REQUIREBOLDRED = true;
		/**
		 * Passed as the significance threshold of ms_peptidesummary. The field description says
		 * 0.0 turns the cutoff off.
		 */
		private static final double DEF_MINPROB = 0.05D;
		private static final int DEF_MAXHITS = 6000;
		private static final double DEF_IGNIONSCOREBELOW = 0.0D;
		private static final int DEF_MINPEPLEN = 0;
		/**
		 * Per the Subset Threshold description, 1.0 admits all subset proteins and 0.0 admits
		 * none.
		 */
		private static final double DEF_SUBSETTHRESHOLD = 1.0D;
		
		/**
		 * The validator keeps this between 1 and 20000. It is passed as the result limit, which
		 * caps how many protein groups the outer loop visits.
		 */
		@FieldAnnotations(name = "Max Protein Groups", description =
			"Maximum number of protein groups (ie winner protein hits) that will\n" +
			"be imported beginning with best scoring ones. In addition to these,\n" +
			"secondary proteins are imported for each group, if so desired.\n" +
			"<i>See Mascot documentation for details.</i>",
			validator = IntegerMinMaxValidator.class, validatorSettings = { "1", "20000" })
		private int maxHits = DEF_MAXHITS;
		
		@FieldAnnotations(name = "Require Bold Red", description = "<i>See Mascot documentation for details.</i>")
		private boolean requireBoldRed = DEF_REQUIREBOLDRED;
		
		@FieldAnnotations(name = "Mudpit scoring", description =
			"Use mudpit scoring." +
			"<i>See Mascot documentation for details.</i>")
		private boolean mudPit = DEF_MUDPIT;
		
		@FieldAnnotations(name = "Winner Protein Probability Cutoff", description =
			"Only proteins with probability less than this of being random\n" +
			"matches will be included as winner proteins thus limiting the\n" +
			"amount of imported protein groups also. Subset proteins for the\n" +
			"groups are not limited by this. The smaller the number, the better\n" +
			"quality matches will be gotten, <b>but</b> value 0.0 means that\n" +
			"cutoff will be ignored: all protein groups will be imported unless\n" +
			"constrained by other parameters. \n" +
			"<i>See Mascot documentation for details.</i>",
			validator = DoubleMinMaxValidator.class, validatorSettings = { "0.0", "1.0" })
		private double minProb = DEF_MINPROB;
		
		@FieldAnnotations(name = "Ions Score Cutoff", description =
			"Any peptides with a score less than this will be ignored. If the value \n" +
			"is greater than 0 and less than 1 then this is assumed to be a \n" +
			"probability rather than an absolute score. Affects the amount of proteins, \n" +
			"but worse quality peptides are imported anyway as unassigned peptides, \n" +
			"if <i>Include Unassigned Peptides</i> is chosen. Value 0.0 means that \n" +
			"this cutoff parameter is not used.\n" +
			"<i>See Mascot documentation for details.</i>",
			validator = DoubleMinMaxValidator.class, validatorSettings = { "0.0", "1000" })
		private double ignIonScoreBelow = DEF_IGNIONSCOREBELOW;
		
		
		@FieldAnnotations(name = "Subset Threshold", description =
			"Sub protein in a group must have a score greater than or equal\n " +
			"to [the main protein's score * (1 - subset threshold)] for it\n " +
			"be imported. 0 means no sub proteins (only winner proteins\n " +
			"from each group is imported). 1 means all subset proteins\n " +
			"are included.",
			validator = DoubleMinMaxValidator.class, validatorSettings = { "0.0", "1.0" })
		private double subsetsThreshold = DEF_SUBSETTHRESHOLD;
		
		@FieldAnnotations(name = "Min Peptide Length", description =
			"Ignores peptides with sequence length below the given value when\n" +
			"grouping proteins. Non-passing peptides will be imported as\n" +
			"unassigned peptides, if so desired.\n" +
			"<i>See Mascot documentation for details.</i>",
			validator = IntegerMinMaxValidator.class, validatorSettings = { "0", "$$$[NULL]$$$_represents_null" })
		private int minPepLen = DEF_MINPEPLEN; 
		
		@FieldAnnotations(name = "Include Complete Group Members", description =
			"Includes such 'subproteins' that have exactly the same set \n" +
			"of peptides as the group's winner protein. <b>If this and <i>Include \n" +
			"Subset Group Members</i> are both unchecked, only winner \n" +
			"proteins (one per group) are included.</b>")
		private boolean includeCompleteSubProts = true;
		
		@FieldAnnotations(name = "Include Subset Group Members", description =
			"Imports such 'subproteins' that have a subset of the peptides \n" +
			"assigned to group's winner protein. <b>If this and <i>Include Complete \n" +
			"Group Members</i> are both unchecked, only winner proteins are \n" +
			"included.</b>")
		private boolean includeSubsetSubProts = true;
		
		/**
		 * When false, unassigned queries are still imported, but as bare Query objects without a
		 * peptide hit.
		 */
		@FieldAnnotations(name = "Include Unassigned Peptides", description =
			"Import also peptides which aren't assigned to any proteins. \n" +
			"This should be chosen if one wishes to create peptide reports \n" +
			"for all peptides. All queries are imported in any case.")
		private boolean includeUnassigned = true;
		
		public boolean getMudPit()
		{
			return this.mudPit;
		}
		
		public boolean getRequireBoldRed()
		{
			return this.requireBoldRed;
		}
		
		public double getMinProb()
		{
			return this.minProb;
		}
		
		public int getMaxHits()
		{
			return this.maxHits;
		}
		
		public double getIgnIonScoreBelow()
		{
			return this.ignIonScoreBelow;
		}
		
		public int getMinPepLen()
		{
			return this.minPepLen;
		}
		
		public boolean getIncCompleteSubProts()
		{
			return this.includeCompleteSubProts;
		}
		
		public boolean getIncSubsetSubProts()
		{
			return this.includeSubsetSubProts;
		}
		
		
		
		public MascotDatImporterParams()  
		{ 
			setDescription("Imports a dataset in Mascot's DAT format.");
		}
	}
	
	/**
	 * These flags are always set. getAsDataSet ORs in the MudPIT score flag and the bold-red flag
	 * only when the matching parameters are true.
	 */
	private static final int DEF_BASEFLAGS =
		ms_mascotresults.MSRES_DUPE_DEFAULT
			| ms_mascotresults.MSRES_GROUP_PROTEINS
			| ms_mascotresults.MSRES_SHOW_SUBSETS;

	public MascotDatImporter()
	{
		setName(DESCRIPTION);
	}
	
	/**
	 * Returns a fresh parameter object that holds the default values declared above.
	 */
	@Override
	protected MascotDatImporterParams getNonfinalEditableParameters()
	{
		return new MascotDatImporterParams();
	}
	
	
	@Override
	public String getFileNameExtension()
	{
		return FILE_EXT;
	}
	
	
	
	/** 
	 * Converts a Mascot DatFile to our data set format 
	 * @param pars Converter parameters.
	 */
	@Override
	public FullDataset getAsDataSet(MascotDatImporterParams pars) throws ImportException
	{
		// Keeps at least one integer digit and exactly two decimals, e.g. 0.05 gives "0.05", 1.0
		// gives "1.00" and 1000 gives "1000.00".
		DecimalFormat twoDig = new DecimalFormat("#############0.00");
		
		
		// Builds a readable record of every setting. It is stored in the DatasetInfo so that the
		// dataset shows how it was filtered.
		StringBuilder paramsB = new StringBuilder();
		    
		paramsB.append("Max Groups = ").append(pars.maxHits);
		paramsB.append("; Bold Red = ").append(pars.requireBoldRed);
		paramsB.append("; Mudpit = ").append(pars.mudPit);
		paramsB.append("; Winner Prob Cutoff = ").append(twoDig.format(pars.minProb));
		paramsB.append("; Ignore IonsScore below = ").append(twoDig.format(pars.ignIonScoreBelow));
		paramsB.append("; Subset threshold = ").append(twoDig.format(pars.subsetsThreshold));
		paramsB.append("; Min Peptide length = ").append(pars.minPepLen);
		paramsB.append("; Complete Sub Proteins = ").append(pars.includeCompleteSubProts);
		paramsB.append("; Subset Sub Proteins = ").append(pars.includeSubsetSubProts);
		paramsB.append("; Unassigned Peptides = ").append(pars.includeUnassigned);
	    
		FullDataset cpFullDataSet = new FullDataset();

		// Created before parsing, because every Query and ProteinHit built below refers to this
		// same DatasetInfo.
		DatasetInfo cpDSInfo = new DatasetInfo(pars.getName(), 
				pars.getDescr(),
				pars.getDB(), 
				pars.getFile().getName(), 
				DatasetInfo.AlgType.MASCOT,
				paramsB.toString(), 
				new Date());
		cpFullDataSet.addDataSetInfo(cpDSInfo);
	    
		// Equals 6, the index where the title starts after "LOCUS:".
		int locusPrefixLength = LOCUSPREFIX.length();
		ms_mascotresfile msFile = null;
		ms_mascotresults msResults = null;
		
		try
		{
			// Existence and readability are checked before the native parser opens the path, so
			// these two cases get their own exception types.
			if(!pars.getFile().exists())
				throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, 
						pars.getFile().getAbsolutePath());
			
			if(!pars.getFile().canRead())
				throw new ImportException(ImportException.ExceptionType.FILENOTREADABLE, 
						pars.getFile().getAbsolutePath());
			else 
			{
				msFile = new ms_mascotresfile(pars.getFile().getPath());
				
				if(!msFile.isValid()) 
					throw new ImportException(ImportException.ExceptionType.MASC_FILENOTVALID);
				// Only MS/MS results have peptide queries; other result types are rejected.
				if(!msFile.isMSMS()) 
					throw new ImportException(ImportException.ExceptionType.MASC_NOMSMSDATA);
				else 
				{
					// Example: with MudPIT on and bold red off, flags = DEF_BASEFLAGS |
					// MSRES_MUDPIT_PROTEIN_SCORE.
					int flags = DEF_BASEFLAGS 
						| (pars.getMudPit() ? ms_mascotresults.MSRES_MUDPIT_PROTEIN_SCORE : 0)
						| (pars.getRequireBoldRed() ? ms_mascotresults.MSRES_REQUIRE_BOLD_RED : 0);
					
					msResults = new ms_peptidesummary(
							msFile, /* our datfile object */ 
							flags, /* flags */
							pars.getMinProb(), /* significance threshold: max probab. of random / protein */
							pars.getMaxHits(), /* maximum limit of results */
							null, /* restrict by accession, include only these */
							pars.getIgnIonScoreBelow(), /* ignoredScoresBelow */
							pars.getMinPepLen(), /* ignorePeptideLenBelow */
							null);
					
					// The threshold is applied to the summary after it is built, so it takes
					// effect before any hits are read in the loops below.
					msResults.setSubsetsThreshold(pars.subsetsThreshold); 
					
					// Checked after the summary is built, so errors from parsing or from summary
					// construction both stop the import here.
					if(msFile.getLastError() > 0)
						throw new ImportException("Error: " + msFile.getLastErrorString());
					
					// DEBUG:
					System.out.println("DEBUG: DAT parser: queries = " + msFile.getNumQueries() +
							", prothits = " + msResults.getNumberOfHits()  + " ==> going to loop");
					
					// Used only for the debug output. They count protein objects per group, so an
					// accession that appears in several groups is counted each time.
					int debug_winners = 0, 
						debug_subcomplete = 0,
						debug_subsubset = 0, 
						debug_subother = 0;

					// Loop over protein groups
					for(int currMainHit = 1; currMainHit <= msResults.getNumberOfHits(); currMainHit++)
					{
						// Read all proteins in group: winner and subproteins, chosen according to params
						ArrayList<ms_protein> msProtsInThisGroup = new ArrayList<ms_protein>();
						// The winner must be first in the list: the isMainProt logic below marks
						// only the first entry as WINNER. Group indices run from 1 to
						// getNumberOfHits().
						msProtsInThisGroup.add(msResults.getHit(currMainHit)); // winner protein
						
						// Read similar ("Complete") subproteins for our winner protein
						if(pars.getIncCompleteSubProts())
						{
							// Member indices start at 1 and rise until the parser returns null.
							// With two similar proteins, calls 1 and 2 return proteins and call 3
							// ends the loop.
							int subsetNr = 1;
							while(true)
							{
								ms_protein msProt = msResults.getNextSimilarProtein(currMainHit, subsetNr++);
								
								if(msProt == null) // No more subproteins like this
									break;
								
								msProtsInThisGroup.add(msProt);
							}
						}
						
						if(pars.getIncSubsetSubProts())
						{
							int subsetNr = 1;
							while(true)
							{
								ms_protein msProt = msResults.getNextSubsetProtein(currMainHit, subsetNr++);
								
								if(msProt == null) // No more subproteins like this
									break;
								
								msProtsInThisGroup.add(msProt);
							}
						}
						
						// Import the proteins of this group one by one.
						// For first entry (and thus) winner protein we set "true", for others "false":
						boolean isMainProt = true;
						
						// Every member, winner or not, gets currMainHit as its group number, which
						// ties it to the group's winner.
						for(ms_protein msProt : msProtsInThisGroup)
						{
    						String accession = msProt.getAccession(); 
    						
							ProteinHit.GroupMemberStatus groupMemberStatus;
							if(isMainProt)
							{
								groupMemberStatus = ProteinHit.GroupMemberStatus.WINNER;
								isMainProt = false;
								debug_winners++;
							}
							else
							{
								// The parser's grouping code decides the status. A code that is
								// neither complete nor subset is recorded as SUBUNKNOWN instead of
								// being dropped.
								int msGrouping = msProt.getGrouping();
								if(msGrouping == ms_protein.GROUP_COMPLETE)
								{
									groupMemberStatus = ProteinHit.GroupMemberStatus.SUBPEPCOMPLETE;
									debug_subcomplete++;
								}
								else if(msGrouping == ms_protein.GROUP_SUBSET)
								{
									groupMemberStatus = ProteinHit.GroupMemberStatus.SUBPEPSUBSET;
									debug_subsubset++;
								}
								else
								{
									groupMemberStatus = ProteinHit.GroupMemberStatus.SUBUNKNOWN;
									debug_subother++;
								}
								
							} // NOW we have our group member status.
							
    						// Use this when creating Protein object:
    						String protID = accession;
							// The accession serves both as the protein ID and as the key for the
							// description lookup. Species is left null.
							Protein cpProtein = new Protein(protID, 
								msResults.getProteinDescription(accession), /* Description */
								null /* Species */);
							ProteinHit cpProteinHit = new ProteinHit(cpProtein, 
									cpDSInfo,
									currMainHit, // groupNr = group's winner protein's index in all protein hits
									groupMemberStatus,
									msProt.getScore()); // score
							
							
							// Peptide positions within a protein are 1-based, running 1 to
							// pepCount.
							int pepCount = msProt.getNumPeptides();
							boolean joined = false;
							for (int i = 1; i <= pepCount; i++)
							{
								
								int queryNr = msProt.getPeptideQuery(i);
								// A rank or query of -1 means there is no usable peptide at this
								// position. Duplicates of the same query are also skipped, so each
								// query is joined at most once per protein.
								int p = msProt.getPeptideP(i);

								// Only non-dupe peptides wanted:
								if(p != -1 && queryNr != -1
										&& msProt.getPeptideDuplicate(i) != 
									ms_protein.DUPE_DuplicateSameQuery)
								{
									ms_peptide msPep = msResults.getPeptide(queryNr, p);
									// The query object is created before the null check on msPep,
									// so it is deleted in every case.
									ms_inputquery msQuery = new ms_inputquery(msFile, queryNr);
									
									// Strip the "LOCUS:" prefix from the scan title
									String scanTitle = msQuery.getStringTitle(true);

									if(scanTitle.toUpperCase().startsWith(LOCUSPREFIX) 
											&& scanTitle.length() > locusPrefixLength)
										scanTitle = scanTitle.substring(locusPrefixLength);
									
									// A missing peptide leaves joined unchanged, so a protein
									// whose peptides all fail this check is still added alone
									// below.
									if(msPep != null) 
									{
										Peptide cpPeptide = new Peptide(msPep.getPeptideStr().trim());
										Query cpQuery = new Query(cpDSInfo,
												scanTitle.trim(), 
												msPep.getObserved(), 
												msPep.getCharge());
										PeptideHit cpPeptideHit = 
											new PeptideHit(cpPeptide, cpQuery, msPep.getIonsScore());
										ProtHitPeptHitJoin cpProtPepHit = 
											new ProtHitPeptHitJoin(cpProteinHit, cpPeptideHit);
										cpFullDataSet.addProteinHitPeptideHitJoin(cpProtPepHit);
										// The join call is how the protein hit enters the dataset.
										// The flag stops it from also being added separately.
										joined = true;
									}
									
									msQuery.delete();
									if(msPep != null)
										msPep.delete();
									
								} // Peptide existence check and handling ends
							} // Loop of this protein's peptides ends
							
							// Protein hits with no imported peptide are added on their own, so
							// every visited group member reaches the dataset.
							if(!joined)
							{
								cpFullDataSet.addProteinHit(cpProteinHit);
							}
							
							// Native objects must be deleted explicitly; each protein is freed
							// once its peptides have been read.
							msProt.delete();
						} // Loop of protein hits in this group ends
					} // Loop of protein hit groups ends

					// Read the queries left unassigned
					msResults.createUnassignedList(ms_mascotresults.SCORE);
				
					// Unassigned entries are 1-based. They are ranked by score, because
					// createUnassignedList was called with SCORE.
					for(int i = 1; i <= msResults.getNumberOfUnassigned(); i++)
					{
						ms_peptide msPep = msResults.getUnassigned(i);
						int queryNr = msPep.getQuery();	
						ms_inputquery msQuery = new ms_inputquery(msFile, queryNr);
						
						// Strip the "LOCUS:" prefix from the scan title
						String scanTitle = msQuery.getStringTitle(true);
						
						if(scanTitle.toUpperCase().startsWith(LOCUSPREFIX) 
								&& scanTitle.length() > locusPrefixLength)
							scanTitle = scanTitle.substring(locusPrefixLength);
						
						Query cpQuery = new Query(cpDSInfo, 
								scanTitle.trim(), 
								msPep.getObserved(), 
								msPep.getCharge());
						
						// A blank peptide string (whitespace only) or includeUnassigned set to
						// false stores just the query. Otherwise a protein-less peptide hit
						// carries the query.
						if(msPep.getPeptideStr().trim().equals("") 
								|| !pars.includeUnassigned)
							cpFullDataSet.addQuery(cpQuery);
						else
						{
							Peptide cpPeptide = new Peptide(msPep.getPeptideStr().trim());						
							
							// Unassigned peptide is imported as a peptide hit without protein
							PeptideHit cpPeptideHit = new PeptideHit(
								cpPeptide, cpQuery, msPep.getIonsScore());
							// Added without any ProtHitPeptHitJoin, so this peptide hit has no
							// protein.
							cpFullDataSet.addPeptideHit(cpPeptideHit);
						}
						
						// Both native objects are freed on each pass, so memory does not build up
						// over many queries.
						msQuery.delete();
						msPep.delete();
					}
					
					System.out.println("DEBUG: DAT importer: " + 
							cpFullDataSet.getQueries().size() + " queries, " +
							cpFullDataSet.getPeptides().size() + " peptides, " +
							cpFullDataSet.getPeptideHits().size() + " peptide hits, " + 
							cpFullDataSet.getProteins().size() + " proteins, " +
							cpFullDataSet.getProteinHits().size() + " protein hits.");
					
					System.out.println("DEBUG: DAT importer: prots w/poss dupes: " +
							debug_winners + " winners, " +
							debug_subcomplete + " complete, " +
							debug_subsubset + " subset, " +
							debug_subother + " other");

                	// The objects are set to null after deletion so the finally block does not
                	// delete them a second time.
                	msResults.delete();
                	msResults = null;
                	msFile.delete();
                	msFile = null;
                } // Is/has MSMS Data check ends
		
			} // File readability check ends
		} // Try
		catch (Exception ex)
		{
			// Whatever the try block throws as an Exception, including the ImportExceptions raised
			// above, is re-thrown as a new ImportException built from its toString() text.
			throw new ImportException(ex.toString());
		}
		finally
		{
			// Frees native objects that are left over when an exception stopped the import before
			// the normal cleanup.
			if(msResults != null)
				msResults.delete();
			if(msFile != null)
				msFile.delete();
		}
		
		return cpFullDataSet;
	}

}
