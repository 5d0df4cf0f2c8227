package compid.data;

import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Protein;

import java.util.Collection;

/**
 * Interface designed for data updates (writes). This class can be used as a place to group other classes
 * <br />
 * This interface differs from the DAO interfaces in that it's method aren't directly needed to parse and create a database,
 * but can be used when the database is ready for use to update certain fields which aren't editable (more often) by application user
 *
 */
public interface UpdateHandler {

    /**
     * Updates database by adding all tuples in the given FullDataset. Inserts any tuples which don't yet exist to
     * the database, any other tables referenced are updated so no tuples can be added which aren't present yet
     * @param fullDataset
     * @throws DAOException
     */
    public void addFullDataset(FullDataset fullDataset) throws DAOException;

    /**
     * Updates the protein_sequence_refs fields on each protein provided (other fields are not affected)
     * This can be done after protDbInfo is entered into the db
     * @param proteins
     * @return the count of updated proteins
     * @throws DAOException
     */
    public int updateSequenceRefs(Collection<Protein> proteins) throws DAOException;

    /**
     * Deletes all given datasets from the database using batch
     * @param datasets
     * @return the count of deleted datasets (hopefully equal to contents.size)
     * @throws DAOException
     */
    public int deleteDatasets(Collection<DatasetInfo> datasets) throws DAOException ;

    /**
     * Updates all proteins with a certain accession added a certain seq_id
     * @param accession
     * @param sequenceId
     * @return
     * @throws DAOException
     */
    public boolean updateProteinsSeqId(String accession, int sequenceId) throws DAOException;

}
