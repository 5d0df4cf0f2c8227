/*
 * Reads the Derby database for reports: it lists data sets, counts distinct items across chosen
 * data sets, gathers peptide sequences with their hits, looks up proteins by sequence, collects
 * protein hit ids, builds protein groups with their members and peptides, and copies the result of
 * arbitrary SQL into a report model. Each method opens its own connection with getNewConnection,
 * runs a statement from the SQL constants or one built at run time, maps rows into tuple objects,
 * and closes the connection, statement and result set. The per-dataset loops reuse one connection
 * and pass a one-element list to getUnionByPK or getIntersectByPK. RetrievalHashSet is used to
 * share instances: when add reports an equal element already present, getKey returns the stored
 * one, so equal queries, peptides, sequences and strings end up as one object.
 */
package compid.data.db_derby;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.PeptideSequenceWithHits;
import compid.data.QueryHandler;
import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Peptide;
import compid.data.tuples.PeptideHit;
import compid.data.tuples.Protein;
import compid.data.tuples.ProteinHit;
import compid.data.tuples.Query;
import compid.report.ReportPageModel;
import compid.report.protgroup.ProtGroup;
import compid.report.protgroup.ProtGroupCollection;
import compid.report.protgroup.ProtGroupMember;
import compid.report.protgroup.ProtGroupParams;
import compid.report.protgroup.ProtGroupQuery;
import compid.sequences.AminoSequence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import net.aavalla.utils.general.RetrievalHashSet;
import net.aavalla.utils.general.StrUtils;
import net.aavalla.utils.jobpool.parameters.SyncEnumSet;

/**
 * Derby query handler.
 */
public class QueryHandlerDerby extends BaseDAODerby implements QueryHandler
{
    private final DAOFactory daoFactory;

    /**
     * Only stores the factory; no connection is opened here, since every query method opens and
     * closes its own.
     */
    public QueryHandlerDerby(DAOFactory daoFactory)
    {
        this.daoFactory = daoFactory;
    }

    /**
     * Get all data sets from the database.
     * @return Collection of data sets
     * @throws DAOException
     */
    @Override
    public Vector<DatasetInfo> getDataSetInfos() throws DAOException
    {
        DatasetInfo dsi;
        Vector<DatasetInfo> datasets;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;

        // The capacity of 10 is only a starting size; the vector grows with the number of rows.
        datasets = new Vector<DatasetInfo>(10);

        try
        {
            // A fresh connection per call; the finally block closes it together with the statement
            // and result set, whether reading succeeds or fails.
            conn = getNewConnection();
            ps = prepareStatement(conn, SQL.GETALLDATASETS);
            rs = ps.executeQuery();

            while(rs.next())
            {
                int id =          rs.getInt("DATASETINFO_ID");
                String name =     rs.getString("DSNAME");
                String descr =    rs.getString("DSDESCR");
                String pepdb =    rs.getString("PEPDB");
                String source =   rs.getString("SOURCESTR");
                String alg =      rs.getString("ALGORITHM");
                String params =   rs.getString("PARAMS");
                Date date =       rs.getDate("ADDTIME");
                String dataCounts = rs.getString("DATACOUNTS");

                // The algorithm text becomes an enum value; the protein group builder later
                // switches on it to choose which score column to read.
                DatasetInfo.AlgType algorithm = DatasetInfo.AlgType.getAlgTypeFromString(alg);
                dsi = new DatasetInfo(name, descr, pepdb, source, algorithm,
                      params, date);

                // The primary key is set after construction from DATASETINFO_ID; other methods
                // bind data sets to SQL parameters through getPrimaryKey, so it must be set here.
                dsi.setPrimaryKey(id);
                // DATACOUNTS is kept as the raw stored string.
                dsi.setDataCountsStr(dataCounts);

                datasets.addElement(dsi);
            }
        }
        catch(SQLException ex)
        {
            throw new DAOException(ex);
        }
        finally
        {
            closeAll(conn, ps, rs);
        }

        return(datasets);
    }

    /**
     * Get count of distinct peptide sequences (ignoring their modifications)
     * in the given data sets.
     * @param dataSetInfos
     * @return Count of distinct peptide sequences.
     * @throws DAOException
     */
    @Override
    public int getDistinctPeptidesInDataSetsCount(Collection<DatasetInfo> dataSetInfos)
          throws DAOException
    {
        // The count comes entirely from getCountOfUnionByPK, run with this statement over the keys
        // of the given data sets.
        return(getCountOfUnionByPK(SQL.GETDISTINCTPEPSINDATASET, dataSetInfos));
    }

    @Override
    public int getDistinctPepsUsedInProtsByDataSetsCount(
          Collection<DatasetInfo> dataSetInfos) throws DAOException
    {
        // Same union-count helper as above, with a different SQL constant.
        return(getCountOfUnionByPK(SQL.GETDISTINCTPROTIDPEPSINDATASET, dataSetInfos));
    }

    /**
     * Get all distinct peptide sequences in the given data sets.
     * @param dataSetInfos
     * @param onlyPepsUsedInProteins
     * @return Set of distinct sequences
     * @throws DAOException
     */
    @Override
    public RetrievalHashSet<PeptideSequenceWithHits> getDistinctPepsInDataSets(
          Collection<DatasetInfo> dataSetInfos, boolean onlyPepsUsedInProteins)
          throws DAOException
    {
        DatasetInfo thisDS;
        PeptideHit pepHit;
        PeptideSequenceWithHits pswh;
        Peptide pep;
        Query q;
        RetrievalHashSet<Peptide> peps;
        RetrievalHashSet<Query> queries;
        RetrievalHashSet<PeptideHit> hits;
        RetrievalHashSet<PeptideSequenceWithHits> seqs;
        Iterator<DatasetInfo> dsIter;
        Connection conn;
        ResultSet rs = null;

        // Four instance-sharing sets, one per object kind, so that repeated rows map onto a single
        // object; 256 is only the starting capacity.
        peps = new RetrievalHashSet<Peptide>(256);
        queries = new RetrievalHashSet<Query>(256);
        hits = new RetrievalHashSet<PeptideHit>(256);
        seqs = new RetrievalHashSet<PeptideSequenceWithHits>(256);
        // One connection serves every data set in the loop; it is closed in the error handlers or
        // after the loop.
        conn = getNewConnection();
        dsIter = dataSetInfos.iterator();

        // Query each data set individually.
        while(dsIter.hasNext())
        {
            // A one-element list makes getUnionByPK run for this data set alone, and the count
            // argument of 1 matches that list.
            ArrayList<DatasetInfo> tmpList = new ArrayList<DatasetInfo>(1);
            thisDS = dsIter.next();
            tmpList.add(thisDS);

            // The flag only selects which statement is run; both must return the columns read
            // below.
            if(onlyPepsUsedInProteins)
            {
                rs = getUnionByPK(conn,
                      SQL.GETPEPSINPROTSINDATASET,
                      tmpList, 1);
            }
            else
            {
                rs = getUnionByPK(conn,
                      SQL.GETPEPSINDATASET,
                      tmpList, 1);
            }

            try
            {
                int r = 0;
                while(rs.next())
                {
                    r++;
                    // Prints a progress line every 10000 rows, e.g. at rows 10000, 20000 and
                    // 30000.
                    if(r % 10000 == 0)
                    {
                        System.out.println("DEBUG: " + thisDS.getName() +
                              " row " + r);
                    }

                    // The query's data set is the one being looped over, not a value read from the
                    // row.
                    q = new Query(
                          thisDS,
                          rs.getString("SCANTITLE"),
                          rs.getDouble("SUBMITTEDMASS"),
                          rs.getDouble("CHARGE"));

                    q.setPrimaryKey(rs.getInt("QUERY_ID"));

                    // If an equal query is already stored, the stored instance replaces the new
                    // one, so all hits for the same query share one Query object.
                    if(!queries.add(q))
                    {
                        q = queries.getKey(q);
                    }

                    pep = new Peptide(rs.getString("PEPSEQUENCE"));
                    pep.setPrimaryKey(rs.getInt("PEPTIDE_ID"));

                    if(!peps.add(pep))
                    {
                        pep = peps.getKey(pep);
                    }

                    // The hit score is the larger of the two score columns; e.g. PG_CONF 0.0 and
                    // MS_IONSSCORE 42.5 give 42.5.
                    pepHit = new PeptideHit(
                          pep,
                          q,
                          Math.max(rs.getDouble("PG_CONF"),
                                rs.getDouble("MS_IONSSCORE")));

                    pepHit.setPrimaryKey(rs.getInt("PEPTIDEHIT_ID"));

                    if(!hits.add(pepHit))
                    {
                        pepHit = hits.getKey(pepHit);
                    }

                    // Entries are keyed by bare peptide sequence, so hits from different data sets
                    // and peptide rows with the same sequence gather under one entry.
                    pswh = new PeptideSequenceWithHits(pep.getSequence(), null);

                    if(!seqs.add(pswh))
                    {
                        pswh = seqs.getKey(pswh);
                    }

                    // The hit goes to the stored entry, whether it was just added or found already
                    // present.
                    pswh.addHit(pepHit);
                }
            }
            catch(SQLException ex)
            {
                // The connection is closed before rethrowing because it is otherwise closed only
                // after the loop; the finally block still closes the result set.
                close(conn);
                throw new DAOException(ex);
            }
            catch(Exception ex)
            {
                close(conn);
                throw new DAOException(ex);
            }
            finally
            {
                close(rs);
            }
        }

        // Closed once all data sets have been read.
        close(conn);

        if(onlyPepsUsedInProteins)
        {
            System.out.print("DEBUG: peps-in-prot: ");
        }
        else
        {
            System.out.print("DEBUG: peps-all: ");
        }
        // Reports how many distinct sequences were collected.
        System.out.println(seqs.size());

        return(seqs);
    }

    /**
     * Runs one union query over all data sets, with their number as the count argument, and
     * returns the QUERIES column of each row in the order the statement yields them.
     */
    @Override
    public ArrayList<Integer> getQueryHitCountsPerProtein(Collection<DatasetInfo> dataSetInfos)
          throws DAOException
    {
        Connection conn = getNewConnection();
        ArrayList<Integer> counts = new ArrayList<Integer>();
        ResultSet rs = getUnionByPK(conn,
              SQL.GETQUERYCOUNTSPERPROTINDATASET,
              dataSetInfos,
              dataSetInfos.size());

        try
        {
            while(rs.next())
            {
                counts.add(rs.getInt("QUERIES"));
            }
        }
        catch(SQLException ex)
        {
            // On failure the connection is closed here and the result set in finally; on success
            // the connection is closed after the loop.
            close(conn);
            throw new DAOException(ex);
        }
        finally
        {
            close(rs);
        }

        close(conn);
        return counts;
    }

    /**
     * Same pattern as the query-count method above, but reads the PEPTIDES column.
     */
    @Override
    public ArrayList<Integer> getDistinctPeptideCountsPerProtein(
          Collection<DatasetInfo> dataSetInfos) throws DAOException
    {
        Connection conn = getNewConnection();
        ArrayList<Integer> counts = new ArrayList<Integer>();
        ResultSet rs = getUnionByPK(conn,
              SQL.GETDISTINCTPEPCOUNTSPERPROTINDATASET,
              dataSetInfos,
              dataSetInfos.size());

        try
        {
            while(rs.next())
            {
                counts.add(rs.getInt("PEPTIDES"));
            }
        }
        catch(SQLException ex)
        {
            close(conn);
            throw new DAOException(ex);
        }
        finally
        {
            close(rs);
        }

        close(conn);
        return counts;
    }

    @Override
    public int getDistinctProteinCount(Collection<DatasetInfo> dataSetInfos)
          throws DAOException
    {
        // Count of distinct proteins via the shared union-count helper.
        return(getCountOfUnionByPK(SQL.GETPROTEINSINDATASET, dataSetInfos));
    }

    /**
     * Count the distinct proteins without a sequence (PROTSEQ_ID 1) in the
     * given data sets.
     */
    @Override
    public int getSequencelessProteinCount(Collection<DatasetInfo> datasetInfos)
    {
        return getCountOfUnionByPK(SQL.GETPROTSWITHNOSEQBYDATASETID, datasetInfos);
    }

    /**
     * Get all proteins which have the same sequence as the given protein.
     * This includes, of course, the protein itself.
     *
     * @param prot the protein for which proteins with the same sequence
     * should be found. If it has no primary key yet, it is looked up.
     *
     * @return set of proteins with the same sequence.
     *
     * @throws DAOException if the protein is not found.
     */
    @Override
    public RetrievalHashSet<Protein> getProteinsHavingSameSequence(Protein prot)
          throws DAOException
    {
        RetrievalHashSet<Protein> prots = new RetrievalHashSet<Protein>();
        Connection conn = getNewConnection();
        // A key below 1 is taken to mean the protein has no key yet.
        int protPK = prot.getPrimaryKey();

        if(protPK < 1)
        {
            // The looked-up key is written back into the given protein, so the caller's object
            // keeps it afterwards.
            protPK = findPrimaryKey(conn, prot);
            prot.setPrimaryKey(protPK);
        }

        // A key still below 1 after the lookup means the protein is not in the database; the
        // connection is closed before throwing, since the finally block below is not reached on
        // this path.
        if(protPK < 1)
        {
            close(conn);
            throw new DAOException(
                  DAOException.ExceptionType.TUPLENOTFOUND,
                  "Protein by sequence: " + prot.getAccession());
        }
        else
        {
            PreparedStatement stmt = prepareStatement(
                  conn,
                  SQL.GETPROTSWITHSAMESEQUENCE);

            ResultSet rs = null;

            try
            {
                // The single parameter is the protein's key; each row returned becomes a new
                // Protein carrying its own PROTEIN_ID.
                stmt.setInt(1, protPK);
                rs = stmt.executeQuery();

                while(rs.next())
                {
                    int id =       rs.getInt("PROTEIN_ID");
                    String acc =   rs.getString("ACCESSION");
                    String desc =  rs.getString("DESCRIPTION");
                    String species = rs.getString("SPECIES");

                    Protein p = new Protein(
                          acc,
                          desc,
                          species);

                    p.setPrimaryKey(id);
                    // Adding to a set means rows that compare equal to an existing protein are
                    // dropped.
                    prots.add(p);
                }
            }
            catch(SQLException ex)
            {
                throw new DAOException(ex);
            }
            finally
            {
                closeAll(conn, stmt, rs);
            }
        }

        return(prots);
    }

    @Override
    public RetrievalHashSet<Protein> getAllProteinsWithoutSequence()
          throws DAOException
    {
        // Sequence id 1 is the one used for proteins with no sequence, as for the sequenceless
        // count above.
        return getAllProteinsBySequenceId(1);
    }

    @Override
    public RetrievalHashSet<Protein> getAllProteinsBySequenceId(int sequenceId)
        throws DAOException
    {
        RetrievalHashSet<Protein> prots = new RetrievalHashSet<Protein>();
        Protein prot;
        Connection conn;
        ResultSet rs = null;
        PreparedStatement stmt;

        conn = getNewConnection();
        stmt = prepareStatement(conn,
              SQL.GETPROTSBYSEQID);

        try
        {
            // Binds the sequence id as the statement's only parameter.
            stmt.setInt(1, sequenceId);
            rs = stmt.executeQuery();

            while(rs.next())
            {
                int id =       rs.getInt("PROTEIN_ID");
                String acc =   rs.getString("ACCESSION");
                String desc =  rs.getString("DESCRIPTION");
                String species = rs.getString("SPECIES");

                prot = new Protein(acc, desc, species);
                prot.setPrimaryKey(id);
                prots.add(prot);
            }
        }
        catch(SQLException ex)
        {
            throw new DAOException(ex);
        }
        finally
        {
            closeAll(conn, stmt, rs);
        }

        return(prots);
    }

    @Override
    public Set<Integer> getProteinHitIdsInDatasets(
            Collection<DatasetInfo> dataSetInfos, boolean winnersOnly)
            throws DAOException
    {
        // The flag only selects the statement; both return the hit id in their first column.
        String sql = winnersOnly
                ? SQL.GETWINNERPROTHITIDSINDATASET
                : SQL.GETALLPROTHITIDSINDATASET;
        Connection conn = getNewConnection();
        // A TreeSet returns ids in ascending order and drops an id seen in more than one data set.
        Set<Integer> ids = new TreeSet<Integer>();
        Iterator<DatasetInfo> dsIter = dataSetInfos.iterator();
        ResultSet rs;

        // Query each data set individually.
        while(dsIter.hasNext())
        {
            ArrayList<DatasetInfo> tmpList = new ArrayList<DatasetInfo>(1);
            tmpList.add(dsIter.next());

            // Each data set is sent alone to getIntersectByPK, with a count of 1.
            rs = getIntersectByPK(conn, sql, tmpList, 1);
            try
            {
                while(rs.next())
                {
                    ids.add(rs.getInt(1));
                }
            }
            catch(SQLException ex)
            {
                close(conn);
                throw new DAOException(ex);
            }
            finally
            {
                close(rs);
            }
        }

        close(conn);
        return(ids);
    }


    @Override
    public int getQueriesWhichFoundPeptidesInDatasetsCount(
          Collection<DatasetInfo> dataSetInfos) throws DAOException
    {
        return(getCountOfUnionByPK(SQL.GETDISTQUERIESWHICHFOUNDPEPSINDATASET, dataSetInfos));
    }

    @Override
    public int getQueriesWhichFoundPeptidesInProteinsInDatasetsCount(
          Collection<DatasetInfo> dataSetInfos) throws DAOException
    {
        return(getCountOfUnionByPK(SQL.GETDISTQUERIESWHICHFOUNDPEPSINPROTSINDATASET, dataSetInfos));
    }

    /**
     * Builds two statements whose number of placeholders follows the inputs: one per data set in
     * both, and one per included member status in the protein statement.
     */
    @Override
    public ProtGroupCollection getProtGroupsInDatasets(
          Collection<DatasetInfo> datasetInfos,
          SyncEnumSet<ProteinHit.GroupMemberStatus> inclGroupMembers,
          boolean inclSequences, boolean inclPeptides,
          boolean splitExistingGroups,
          ProtGroupParams.ParagonScoreType paragonScoreType) throws DAOException
    {
        ProtGroupCollection result = new ProtGroupCollection();
        StringBuilder sqlProts = new StringBuilder();
        StringBuilder sqlPeps = new StringBuilder();

        sqlProts.append(
            "SELECT DISTINCT PROTEINHIT.PROTEINHIT_ID, " +
                "PROTEINHIT.PROTEIN_ID," +
                "                 PROTEINHIT.DATASETINFO_ID, " +
                "PROTEINHIT.GROUPID," +
                "                 PROTEINHIT.GROUPMEMBERSTATUS, " +
                "PROTEINHIT.MS_PROTSCORE," +
                "                 PROTEINHIT.PG_UNUSED, " +
                "PROTEINHIT.PG_TOTAL, " +
                "PROTEIN.ACCESSION, " +
                "PROTEIN.DESCRIPTION");
        // The sequence columns, the PROTSEQ table and its join condition are added under the same
        // flag; all three must stay in step, or the select would refer to a missing table or join
        // it without a condition.
        if(inclSequences)
        {
            sqlProts.append(", PROTEIN.PROTSEQ_ID, PROTSEQ.SEQUENCE ");
        }
        sqlProts.append(" FROM PROTEINHIT, PROTEIN");
        if(inclSequences)
        {
            sqlProts.append(", PROTSEQ ");
        }
        sqlProts.append(" WHERE PROTEINHIT.PROTEIN_ID = PROTEIN.PROTEIN_ID ");
        if(inclSequences)
        {
        sqlProts.append("   AND PROTEIN.PROTSEQ_ID = PROTSEQ.PROTSEQ_ID ");
        }
        sqlProts.append("   AND (");
        // catStringTimes repeats the condition joined by " OR "; e.g. three data sets give three
        // DATASETINFO_ID=? tests inside the parentheses.
        sqlProts.append(StrUtils.catStringTimes("PROTEINHIT.DATASETINFO_ID=?",
                " OR ", datasetInfos.size()));
        sqlProts.append(") AND (");
        sqlProts.append(StrUtils.catStringTimes("GROUPMEMBERSTATUS=?",
                " OR ", inclGroupMembers.size()));
        sqlProts.append(") ");
        // Ordering by data set and then group is what lets the reading loop below start a new
        // group whenever either value changes.
        sqlProts.append(" ORDER BY DATASETINFO_ID, GROUPID");

        sqlPeps.append("SELECT PROTPEPTHITSJOIN.PROTEINHIT_ID, " +
                "QUERY.DATASETINFO_ID," +
                "       QUERY.SCANTITLE, " +
                "PEPTIDEHIT.PG_CONF," +
                "       PEPTIDEHIT.MS_IONSSCORE, " +
                "PEPTIDE.PEPSEQUENCE");
        sqlPeps.append(" FROM QUERY, PEPTIDEHIT, PROTPEPTHITSJOIN, PEPTIDE");
        sqlPeps.append(" WHERE (");
        sqlPeps.append(StrUtils.catStringTimes("QUERY.DATASETINFO_ID = ?",
                " OR ", datasetInfos.size()));
        sqlPeps.append(")");
        sqlPeps.append(" AND  PEPTIDEHIT.QUERY_ID = QUERY.QUERY_ID");
        sqlPeps.append(" AND PEPTIDEHIT.PEPTIDEHIT_ID = PROTPEPTHITSJOIN.PEPTIDEHIT_ID");
        sqlPeps.append(" AND PEPTIDEHIT.PEPTIDE_ID = PEPTIDE.PEPTIDE_ID");
        // Ordering by protein hit keeps each hit's peptide rows together, which the peptide loop
        // relies on to collect one run per hit.
        sqlPeps.append(" ORDER BY PROTEINHIT_ID");

        Connection conn = getNewConnection();
        PreparedStatement psGetProts = null;
        PreparedStatement psGetPeps = null;
        ResultSet rsProts = null;
        ResultSet rsPeps = null;

        String paragonScoreColName;
        // Total selects PG_TOTAL and any other type selects PG_UNUSED; the column is read only for
        // PARAGON data sets.
        switch(paragonScoreType)
        {
            case Total:
                paragonScoreColName = "PG_TOTAL";
                break;
            default:
                paragonScoreColName = "PG_UNUSED";
                break;
        }

        int debug_protcount = 0;
        int debug_pepcount = 0;

        try
        {
            // Maps data set keys back to their info objects, so rows can be tied to the caller's
            // DatasetInfo instances.
            HashMap<Integer, DatasetInfo> idToDataset =
                    new HashMap<Integer, DatasetInfo>(datasetInfos.size(), 1.0F);

            psGetProts = prepareStatement(conn, sqlProts.toString());
            if(inclPeptides)
            {
                psGetPeps = prepareStatement(conn, sqlPeps.toString());
            }

            // One counter numbers the parameters: data sets take 1 to n in both statements, then
            // statuses take n+1 onward in the protein statement only; e.g. 2 data sets and 3
            // statuses give protein parameters 1–2 and 3–5, and peptide parameters 1–2.
            int i = 0;
            // Data set IDs for both queries
            for(DatasetInfo dsi : datasetInfos)
            {
                idToDataset.put(dsi.getPrimaryKey(), dsi);
                psGetProts.setInt(++i, dsi.getPrimaryKey());
                if(inclPeptides)
                {
                    // Uses the same index as the protein statement, since data sets come first in
                    // both.
                    psGetPeps.setInt(i, dsi.getPrimaryKey());
                }
            }
            // GroupMemberStatuses for protgroup queries
            for(ProteinHit.GroupMemberStatus gms : inclGroupMembers)
            {
                psGetProts.setInt(++i, gms.getCode());
            }

            // Sequence sharing for peptides; the set is cleared after the peptide phase and then
            // reused for protein sequences.
            RetrievalHashSet<AminoSequence> sequencesTemp =
                    new RetrievalHashSet<AminoSequence>(2048);
            HashMap<Integer, LinkedHashSet<ProtGroupQuery>> prothitidToPeps =
                    new HashMap<Integer, LinkedHashSet<ProtGroupQuery>>(512);

            // Read and link up peptides first
            if(inclPeptides)
            {
                AminoSequence currPepSeq = null;
                DatasetInfo.AlgType currPepAlg = null;
                double currPepScore = -1.0D;
                LinkedHashSet<ProtGroupQuery> currPeps = null;

                // -7 is a starting value that differs from the first row's id, so the first row
                // starts a new run, as long as no hit id equals -7.
                int prothitId = -7;
                int lastProthitId = -7;
                rsPeps = psGetPeps.executeQuery();

                while(rsPeps.next())
                {
                    debug_pepcount++;
                    prothitId = rsPeps.getInt("PROTEINHIT_ID");
                    // When the hit id changes, the finished run is stored under the previous id;
                    // if rows for one id were not adjacent, a later run would replace the earlier
                    // one in the map.
                    if(prothitId != lastProthitId)
                    {
                        if(currPeps != null)
                        {
                            prothitidToPeps.put(lastProthitId, currPeps);
                        }
                        currPeps = new LinkedHashSet<ProtGroupQuery>(3);
                        lastProthitId = prothitId;
                    }

                    currPepSeq = new AminoSequence(rsPeps.getString("PEPSEQUENCE"));
                    if(!sequencesTemp.add(currPepSeq))
                    {
                        currPepSeq = sequencesTemp.getKey(currPepSeq);
                    }

                    // The score column follows the row's data set algorithm: PG_CONF for PARAGON,
                    // MS_IONSSCORE for MASCOT; any other type throws.
                    currPepAlg = idToDataset.get(rsPeps.getInt("DATASETINFO_ID")).getAlgorithm();
                    switch(currPepAlg)
                    {
                        case PARAGON:
                            currPepScore = rsPeps.getDouble("PG_CONF");
                            break;
                        case MASCOT:
                            currPepScore = rsPeps.getDouble("MS_IONSSCORE");
                            break;
                        default:
                            throw new RuntimeException("Programming error:" +
                                    "New dataset types added, but type not " +
                                    "added everywhere! Aborting.");
                    }

                    // The LinkedHashSet keeps peptides in row order and drops one equal to an
                    // entry already in the run.
                    currPeps.add(
                            new ProtGroupQuery(
                                currPepSeq,
                                currPepScore,
                                currPepAlg,
                                rsPeps.getString("SCANTITLE")
                            ));
                }

                // The last run has no following id change, so it is stored here.
                if(currPeps != null)
                {
                    prothitidToPeps.put(lastProthitId, currPeps);
                }
                close(rsPeps);
                close(psGetPeps);
                // Cleared so protein sequences are shared among themselves and not with peptide
                // sequences.
                sequencesTemp.clear();
            }


            // Read and build protgroups
            double currProtScore = -1.0D;
            DatasetInfo currDataset = null;
            ProtGroupMember currProt = null;
            ProtGroup currGroup = null;
            AminoSequence currProtSeq = null;
            String currAcc = null;
            String currName = null;

            int currGroupId = -1;
            int currDatasetId = -1;
            int lastGroupId = -1;
            int lastDatasetId = -1;

            // Shares one instance for repeated accession and description strings across all
            // members.
            RetrievalHashSet<String> stringsTemp = new RetrievalHashSet<String>(512);

            rsProts = psGetProts.executeQuery();

            while(rsProts.next())
            {
                debug_protcount++;

                currDataset = idToDataset.get(rsProts.getInt("DATASETINFO_ID"));
                currDatasetId = currDataset.getPrimaryKey();
                currGroupId = rsProts.getInt("GROUPID");

                // A new group starts when the data set or group id changes, or on every row when
                // splitting; e.g. rows (ds1,g5), (ds1,g5), (ds2,g5) give two groups, or three when
                // splitting.
                if(splitExistingGroups
                  || (currDatasetId != lastDatasetId)
                  || (currGroupId != lastGroupId))
                {
                    if(currGroup != null)
                    {
                        // The finished group is added to the result before it is replaced.
                        result.add(currGroup);
                    }
                    currGroup = new ProtGroup();
                    lastGroupId = currGroupId;
                    lastDatasetId = currDatasetId;
                }

                currDataset = idToDataset.get(currDatasetId);

                // PARAGON uses the column chosen above and MASCOT uses MS_PROTSCORE; any other
                // algorithm throws.
                switch(currDataset.getAlgorithm())
                {
                    case PARAGON:
                        currProtScore = rsProts.getDouble(paragonScoreColName);
                        break;
                    case MASCOT:
                        currProtScore = rsProts.getDouble("MS_PROTSCORE");
                        break;
                    default:
                        throw new RuntimeException("Programming error:" +
                                "New dataset types added, but type not " +
                                "added everywhere! Aborting.");
                }

                // Reset on every row, so members have a null sequence when sequences are not
                // requested.
                currProtSeq = null;
                if(inclSequences)
                {
                    currProtSeq = new AminoSequence(rsProts.getString("SEQUENCE"));
                    if(!sequencesTemp.add(currProtSeq))
                    {
                        currProtSeq = sequencesTemp.getKey(currProtSeq);
                    }
                }
                currAcc = rsProts.getString("ACCESSION");
                if(!stringsTemp.add(currAcc))
                {
                    currAcc = stringsTemp.getKey(currAcc);
                }
                currName = rsProts.getString("DESCRIPTION");
                if(!stringsTemp.add(currName))
                {
                    currName = stringsTemp.getKey(currName);
                }

                // The peptide set is looked up by this row's hit id; it is null when peptides were
                // not read or no peptide row matched this hit.
                currProt = new ProtGroupMember(
                    currAcc,
                    currProtScore,
                    ProteinHit.GroupMemberStatus.getInstanceByCode(
                        rsProts.getInt("GROUPMEMBERSTATUS")
                    ),
                    currDataset,
                    currProtSeq,
                    currName,
                    prothitidToPeps.get(rsProts.getInt("PROTEINHIT_ID"))
                );

                currGroup.addMember(currProt);
            }

            // The last group is never followed by a change, so it is added here.
            if(currGroup != null)
            {
                result.add(currGroup);
            }

            // Clears and drops the temporary lookup structures once all groups are built.
            sequencesTemp.clear();
            sequencesTemp = null;
            stringsTemp.clear();
            stringsTemp = null;
            prothitidToPeps.clear();
            prothitidToPeps = null;
        }
        catch(SQLException ex)
        {
            throw new DAOException(ex);
        }
        finally
        {
            // Closes the connection, the protein statement and its result set; the peptide
            // statement and its result set are closed after the peptide phase.
            closeAll(conn, psGetProts, rsProts);
        }

        System.out.println("DEBUG: " + debug_protcount + " prots, "
              + debug_pepcount + " peps");

        return(result);
    }

    /**
     * The caller's SQL runs exactly as given, with no parameters bound; column names are added to
     * the model first, then one row list per result row.
     */
    @Override
    public void executeManualQuery(String sqlQuery, ReportPageModel model) throws DAOException
    {
        Connection conn = getNewConnection();
        PreparedStatement stmt = prepareStatement(conn, sqlQuery);
        ResultSet rs = null;

        try
        {
            rs = stmt.executeQuery();
            // JDBC columns are numbered from 1, so both loops run from 1 to the column count.
            int colCount = rs.getMetaData().getColumnCount();
            for(int c = 1; c <= colCount; c++)
            {
                model.addColumn(rs.getMetaData().getColumnName(c));
            }

            while(rs.next())
            {
                ArrayList<Object> row = new ArrayList<Object>(colCount);
                for(int c = 1; c <= colCount; c++)
                {
                    // getObject keeps each value as the driver's Java type, so the model receives
                    // untyped cells.
                    row.add(rs.getObject(c));
                }
                model.addRow(row);
            }
        }
        catch(SQLException ex)
        {
            throw new DAOException(ex);
        }
        finally
        {
            // Each resource is closed separately, result set first and connection last.
            close(rs);
            close(stmt);
            close(conn);
        }
    }
}
