package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.FullDataset;
import compid.data.UpdateHandler;
import compid.data.tuples.DatasetInfo;
import compid.data.tuples.PeptideHit;
import compid.data.tuples.ProtHitPeptHitJoin;
import compid.data.tuples.ProtSeq;
import compid.data.tuples.Protein;
import compid.data.tuples.ProteinHit;
import compid.data.tuples.Query;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Derby update handler. Each update runs in one transaction on one
 * connection: it is committed whole or rolled back.
 */
public class UpdateHandlerDerby extends BaseDAODerby implements UpdateHandler {

    private final DAOFactory daoFactory;

    public UpdateHandlerDerby(DAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    /**
     * Adds the tuples in foreign key order; the dataset is always a new row,
     * other tuples that already exist (found by their existence check) are
     * reused. Proteins that exist with another
     * sequence are pointed to the dataset's sequence. Before the insert, the
     * data counts of the dataset are set from the sizes of the FullDataset.
     * @param fullDataset the data of one imported dataset
     * @throws DAOException
     */
    @Override
    public void addFullDataset(FullDataset fullDataset) throws DAOException {
        final String dataCounts = getDataCountsStr(fullDataset);
        for (DatasetInfo dsi : fullDataset.getDataSetInfos()) {
            dsi.setDataCountsStr(dataCounts);
        }

        Connection conn = getNewConnection();
        PreparedStatement seqStmt = null;
        try {
            setAutoCommit(conn, false);

            insertMultipleFastNoFKChecks(conn, fullDataset.getDataSetInfos(), true);
            insertMultipleFastNoFKChecks(conn, fullDataset.getProtDatabases());
            insertMultipleFastNoFKChecks(conn, fullDataset.getProtSequences());

            seqStmt = prepareStatement(conn, SQL.UPDATEPROTSEQIDBYACCESSION);
            for (Protein prot : fullDataset.getProteins()) {
                daoFactory.getProteinDAO().setForeignKeysFromRefs(prot, false);
                int seqId = prot.getProtSeq().getPrimaryKey();
                if (seqId > 0 && prot.getProtSeq().getLength() > 0
                        && prot.getAccession().length() > 0) {
                    seqStmt.setInt(1, seqId);
                    seqStmt.setInt(2, seqId);
                    seqStmt.setString(3, prot.getAccession());
                    seqStmt.addBatch();
                }
            }
            seqStmt.executeBatch();
            insertMultipleFastNoFKChecks(conn, fullDataset.getProteins());

            for (ProteinHit protHit : fullDataset.getProteinHits()) {
                daoFactory.getProteinHitDAO().setForeignKeysFromRefs(protHit, false);
            }
            insertMultipleFastNoFKChecks(conn, fullDataset.getProteinHits());

            for (Query query : fullDataset.getQueries()) {
                daoFactory.getQueryDAO().setForeignKeysFromRefs(query, false);
            }
            insertMultipleFastNoFKChecks(conn, fullDataset.getQueries());

            insertMultipleFastNoFKChecks(conn, fullDataset.getPeptides());

            for (PeptideHit pepHit : fullDataset.getPeptideHits()) {
                daoFactory.getPeptideHitDAO().setForeignKeysFromRefs(pepHit, false);
            }
            insertMultipleFastNoFKChecks(conn, fullDataset.getPeptideHits());

            for (ProtHitPeptHitJoin join : fullDataset.getProtHitPeptHitJoins()) {
                daoFactory.getProtHitPeptHitJoinDAO().setForeignKeysFromRefs(join, false);
            }
            insertMultipleFastNoFKChecks(conn, fullDataset.getProtHitPeptHitJoins());

            commit(conn);
        } catch (SQLException ex) {
            rollback(conn);
            throw new DAOException(ex);
        } catch (RuntimeException ex) {
            rollback(conn);
            throw ex;
        } finally {
            close(seqStmt);
            close(conn);
        }
    }

    /**
     * Adds the sequence of each protein (an existing equal sequence is
     * reused) and points the protein to it.
     * @param proteins proteins read from the database, with new sequences
     * @return the count of updated proteins
     * @throws DAOException
     */
    @Override
    public int updateSequenceRefs(Collection<Protein> proteins) throws DAOException {
        ArrayList<ProtSeq> seqs = new ArrayList<ProtSeq>(proteins.size());
        for (Protein prot : proteins) {
            seqs.add(prot.getProtSeq());
        }

        int updated = 0;
        Connection conn = getNewConnection();
        PreparedStatement stmt = null;
        try {
            setAutoCommit(conn, false);
            insertMultipleFastNoFKChecks(conn, seqs);

            stmt = prepareStatement(conn, SQL.UPDATEPROTSEQIDBYPROTID);
            for (Protein prot : proteins) {
                stmt.setInt(1, prot.getProtSeq().getPrimaryKey());
                stmt.setInt(2, prot.getPrimaryKey());
                stmt.addBatch();
            }
            for (int count : stmt.executeBatch()) {
                updated += count;
            }
            commit(conn);
        } catch (SQLException ex) {
            rollback(conn);
            throw new DAOException(ex);
        } catch (RuntimeException ex) {
            rollback(conn);
            throw ex;
        } finally {
            close(stmt);
            close(conn);
        }
        return updated;
    }

    /**
     * Deletes the datasets; the rows that depend on them go with them
     * (ON DELETE CASCADE), then the peptides that no dataset uses any more.
     * @param datasets
     * @return the count of deleted datasets
     * @throws DAOException
     */
    @Override
    public int deleteDatasets(Collection<DatasetInfo> datasets) throws DAOException {
        int deleted = 0;
        Connection conn = getNewConnection();
        PreparedStatement delStmt = null;
        PreparedStatement orphanStmt = null;
        try {
            setAutoCommit(conn, false);

            delStmt = prepareStatement(conn, SQL.DELETEDATASETS);
            for (DatasetInfo dsi : datasets) {
                delStmt.setInt(1, dsi.getPrimaryKey());
                delStmt.addBatch();
            }
            for (int count : delStmt.executeBatch()) {
                deleted += count;
            }

            orphanStmt = prepareStatement(conn, SQL.DELETEORPHANEDPEPTIDES);
            orphanStmt.executeUpdate();

            commit(conn);
        } catch (SQLException ex) {
            rollback(conn);
            throw new DAOException(ex);
        } catch (RuntimeException ex) {
            rollback(conn);
            throw ex;
        } finally {
            close(delStmt);
            close(orphanStmt);
            close(conn);
        }
        return deleted;
    }

    @Override
    public boolean updateProteinsSeqId(String accession, int sequenceId) throws DAOException {
        int updated = 0;
        Connection conn = getNewConnection();
        PreparedStatement stmt = null;
        try {
            stmt = prepareStatement(conn, SQL.UPDATEPROTSEQIDBYACCESSION);
            stmt.setInt(1, sequenceId);
            stmt.setInt(2, sequenceId);
            stmt.setString(3, accession);
            updated = stmt.executeUpdate();
        } catch (SQLException ex) {
            throw new DAOException(ex);
        } finally {
            close(stmt);
            close(conn);
        }
        return updated > 0;
    }

    /**
     * The text shown as "Available Data" for a dataset, e.g.
     * "Proteins: 3; Peptides: 5; Peptide hits: 6; Queries: 6".
     */
    private static String getDataCountsStr(FullDataset fullDataset) {
        return "Proteins: " + fullDataset.getProteins().size()
                + "; Peptides: " + fullDataset.getPeptides().size()
                + "; Peptide hits: " + fullDataset.getPeptideHits().size()
                + "; Queries: " + fullDataset.getQueries().size();
    }
}
