package compid.data;

import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Protein;
import compid.data.tuples.ProteinHit;
import compid.report.ReportPageModel;
import compid.report.protgroup.ProtGroupCollection;
import compid.report.protgroup.ProtGroupParams;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.aavalla.utils.general.RetrievalHashSet;
import net.aavalla.utils.jobpool.parameters.SyncEnumSet;

/**
 * Interface designed for retrieval of info of several tuples. This class can be used
 * to retrieve more complicated data, such as the concatenation of individual DAO query results and database views.
 *
 */
public interface QueryHandler {

    /**
     * Retrieves the DatasetInfos which are stored in the database.
     * @return DatasetInfos stored in the database
     * @throws DAOException
     */
    public Vector<DatasetInfo> getDataSetInfos() throws DAOException;

    /**
     * Returns the count of distinct peptides in the datasets encountered by the datasets given in the parameter.
     * Peptides with mutitple peptide hits in one query (case where the same peptide is found multiple times within one run)
     * count as ONE. If multiple datasets are given in the parameter, peptides occuring in multiple datasets will only be counted
     * once.
     * @param datasets Collection of datasets
     * @return distinct count of peptides in the given datasets
     * @throws DAOException
     */
    public int getDistinctPeptidesInDataSetsCount(Collection<DatasetInfo> datasets) throws DAOException;

    /**
     * Returns the distinct count of peptides which are 'used' by the proteins (proteinhits) in the datasets
     * given in the parameter. Peptides which didn't hit any proteins are omitted. Peptides occuring in multiple
     * datasets are counted once.
     * @param datasets Collection of datasets
     * @return distinct count of peptides which are used by proteins
     * @throws DAOException
     */
    public int getDistinctPepsUsedInProtsByDataSetsCount(Collection<DatasetInfo> datasets) throws DAOException;

    /**
     * Returns the distinct peptide sequences with their hits in the datasets given by the paramter.
     * Distinct count of sequences occurring in multiple datasets is omitted.
     * @param datasets
     * @param onlyPepsUsedInProteins
     * @return The distinct peptide sequences with their relations to peptide hits
     * @throws DAOException
     */
    public RetrievalHashSet<PeptideSequenceWithHits> getDistinctPepsInDataSets(Collection<DatasetInfo> datasets, boolean onlyPepsUsedInProteins) throws DAOException;

    /**
     * Gathers the number of distinct queries which had found protein hits for each protein (null skipped) in the datasets
     * @param datasets
     * @return the list of numbers describing the distinct query hit count for each protein
     * @throws DAOException
     */
    public List<Integer> getQueryHitCountsPerProtein(Collection<DatasetInfo> datasets) throws DAOException;

    /**
     * Gathers the number of distinct peptides which were mapped to each protein (null skipped) in the datasets
     * @param datasets
     * @return the list of numbers describing the distinct peptide count for each protein
     * @throws DAOException
     */
    public List<Integer> getDistinctPeptideCountsPerProtein(Collection<DatasetInfo> datasets) throws DAOException;

    /**
     * Search for all proteins in the database which have the same sequence as the given protein
     * @param protein
     * @return a set containing all the proteins which have the same sequence
     * @throws DAOException
     */
    public RetrievalHashSet<Protein> getProteinsHavingSameSequence(Protein protein) throws DAOException;

    /**
     * Search for all proteins which are present in the database which have no protein sequence
     * @return
     * @throws DAOException
     */
    public RetrievalHashSet<Protein> getAllProteinsWithoutSequence() throws DAOException;

    /**
     * Get count of 'dummy' proteins, which have null as protein sequence, while having more protein hits than 0 (if it has
     * 0 protein hits, the dummy protein won't add to the protein count)
     * @return
     */
    public int getSequencelessProteinCount(Collection<DatasetInfo> datasets) throws DAOException;

    /**
     * Search for all proteins which are present in the database having a certain sequence_id
     * @return
     */
    public RetrievalHashSet<Protein> getAllProteinsBySequenceId(int sequenceId) throws DAOException;

    /**
     * Return the distinct number of proteins in the datasets given
     * @param datasets
     * @return
     * @throws DAOException
     */
    public int getDistinctProteinCount(Collection<DatasetInfo> datasets) throws DAOException;

    /**
     * Returns the (existing) proteinHit ids in the datasets given
     * @param datasets
     * @param winnersOnly
     * @return
     * @throws DAOException
     */
    public Set<Integer> getProteinHitIdsInDatasets(Collection<DatasetInfo> datasets, boolean winnersOnly) throws DAOException;

    /**
     * Returns the count of distinct queries in the given datasets which had found peptides
     * @param datasets
     * @return count of distinct queries which found peptides
     * @throws DAOException
     */
    public int getQueriesWhichFoundPeptidesInDatasetsCount(Collection<DatasetInfo> datasets) throws DAOException;

    /**
     * Returns the count of distinct queries in the given datasets which had found any matching proteins
     * @param datasets
     * @return distinct count of queries which found proteins
     * @throws DAOException
     */
    public int getQueriesWhichFoundPeptidesInProteinsInDatasetsCount(Collection<DatasetInfo> datasets) throws DAOException;

    /**
     * Finds protein groups solely based on peptide overlap (no scores are needed)
     * @param inclSequences whether the protein sequences are read too
     * @param inclPeptides whether the peptides of each protein hit are read too
     * @param splitExistingGroups whether the groups stored in the database are ignored
     * @return
     * @throws DAOException
     */
    public ProtGroupCollection getProtGroupsInDatasets(Collection<DatasetInfo> datasets, SyncEnumSet<ProteinHit.GroupMemberStatus> inclGroupMembers, boolean inclSequences,
            boolean inclPeptides, boolean splitExistingGroups, ProtGroupParams.ParagonScoreType paragonScoreType) throws DAOException;


    /**
     * Executes a given query from a string and fills a report page model with the results.
     * @param query
     * @param queryModel
     * @throws DAOException
     */
    public void executeManualQuery(String query, ReportPageModel queryModel) throws DAOException;

}
