/*
 * Holds the SQL text used by the Derby data access code as public static string constants, to be
 * run as prepared statements. Each `?` is a parameter that the caller binds in order, and most
 * queries take a single DATASETINFO_ID. The dataset queries follow one join chain: dataset, then
 * its queries, then their peptide hits, then the peptides. The variants that add PROTPEPTHITSJOIN
 * keep only peptide hits linked to a protein hit. The last constants delete or update rows rather
 * than read them.
 */
package compid.data.db_derby;

/** Collects the SQL statements used when fetching or updating data
 * in the database.
 *
 */
public class SQL {

    /**
     * Takes no parameters and returns every column of every dataset row.
     */
    public static final String GETALLDATASETS =
                "SELECT * FROM DATASETINFO";

    /**
     * Returns each peptide sequence matched by any query of the dataset once, even when several
     * queries or peptide hits reach the same sequence.
     */
    public static final String GETDISTINCTPEPSINDATASET =
            "SELECT DISTINCT PEPTIDE.PEPSEQUENCE"
            + " FROM PEPTIDE, PEPTIDEHIT, QUERY, DATASETINFO"
            + " WHERE DATASETINFO.DATASETINFO_ID = ?"
            + " AND QUERY.DATASETINFO_ID = DATASETINFO.DATASETINFO_ID"
            + " AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID"
            + " AND PEPTIDE.PEPTIDE_ID = PEPTIDEHIT.PEPTIDE_ID";

    /**
     * Adds PROTPEPTHITSJOIN to the previous query, so only peptide hits linked to a protein hit
     * count; DISTINCT also collapses a hit linked to two protein hits, which would otherwise give
     * its sequence twice.
     */
    public static final String GETDISTINCTPROTIDPEPSINDATASET =
            "SELECT DISTINCT PEPTIDE.PEPSEQUENCE"
            + " FROM PEPTIDE, PEPTIDEHIT, QUERY, DATASETINFO, PROTPEPTHITSJOIN"
            + " WHERE DATASETINFO.DATASETINFO_ID = ?"
            + " AND QUERY.DATASETINFO_ID = DATASETINFO.DATASETINFO_ID"
            + " AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID"
            + " AND PEPTIDE.PEPTIDE_ID = PEPTIDEHIT.PEPTIDE_ID"
            + " AND PROTPEPTHITSJOIN.PEPTIDEHIT_ID" +
                    " = PEPTIDEHIT.PEPTIDEHIT_ID";

    /**
     * Gives one row per peptide hit of the dataset with its query and peptide columns; filters on
     * QUERY.DATASETINFO_ID directly, with no join to DATASETINFO.
     */
    public static final String GETPEPSINDATASET =
            "SELECT PEPTIDEHIT.PEPTIDEHIT_ID, "
            + "      PEPTIDEHIT.PG_CONF, "
            + "      PEPTIDEHIT.MS_IONSSCORE, "
            + "      QUERY.QUERY_ID, "
            + "      QUERY.DATASETINFO_ID, "
            + "      QUERY.SUBMITTEDMASS, "
            + "      QUERY.CHARGE, "
            + "      QUERY.SCANTITLE, "
            + "      PEPTIDE.PEPTIDE_ID, "
            + "      PEPTIDE.PEPSEQUENCE "
            + " FROM PEPTIDEHIT, "
            + "      QUERY, "
            + "      PEPTIDE"
            + " WHERE QUERY.DATASETINFO_ID = ? "
            + "  AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID "
            + "  AND PEPTIDE.PEPTIDE_ID = PEPTIDEHIT.PEPTIDE_ID";

    /**
     * Has no DISTINCT, so a peptide hit linked to three protein hits through PROTPEPTHITSJOIN
     * comes back as three identical rows.
     */
    public static final String GETPEPSINPROTSINDATASET =
            "SELECT PEPTIDEHIT.PEPTIDEHIT_ID, "
            + "      PEPTIDEHIT.PG_CONF, "
            + "      PEPTIDEHIT.MS_IONSSCORE, "
            + "      QUERY.QUERY_ID, "
            + "      QUERY.DATASETINFO_ID, "
            + "      QUERY.SUBMITTEDMASS, "
            + "      QUERY.CHARGE, "
            + "      QUERY.SCANTITLE, "
            + "      PEPTIDE.PEPTIDE_ID, "
            + "      PEPTIDE.PEPSEQUENCE "
            + " FROM PROTPEPTHITSJOIN, "
            + "      PEPTIDEHIT, "
            + "      QUERY, "
            + "      PEPTIDE"
            + " WHERE QUERY.DATASETINFO_ID = ? "
            + "  AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID "
            + "  AND PEPTIDE.PEPTIDE_ID = PEPTIDEHIT.PEPTIDE_ID "
            + "  AND PEPTIDEHIT.PEPTIDEHIT_ID = PROTPEPTHITSJOIN.PEPTIDEHIT_ID";

    /**
     * Groups the join rows by protein hit and counts peptide hit ids as QUERIES; duplicates are
     * not removed, so e.g. three linked peptide hits give 3 even if two of them share one query.
     */
    public static final String GETQUERYCOUNTSPERPROTINDATASET =
            "SELECT PROTPEPTHITSJOIN.PROTEINHIT_ID,"
            + " COUNT(PROTPEPTHITSJOIN.PEPTIDEHIT_ID) AS QUERIES"
            + " FROM PROTPEPTHITSJOIN, PEPTIDEHIT, QUERY"
            + " WHERE QUERY.DATASETINFO_ID = ?"
            + " AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID"
            + " AND PEPTIDEHIT.PEPTIDEHIT_ID = PROTPEPTHITSJOIN.PEPTIDEHIT_ID"
            + " GROUP BY PROTPEPTHITSJOIN.PROTEINHIT_ID";

    /**
     * Counts distinct peptide ids per protein hit instead, so linked peptide hits on peptides 7, 7
     * and 9 give PEPTIDES = 2.
     */
    public static final String GETDISTINCTPEPCOUNTSPERPROTINDATASET =
            "SELECT PROTPEPTHITSJOIN.PROTEINHIT_ID,"
            + " COUNT(DISTINCT PEPTIDE.PEPTIDE_ID) AS PEPTIDES"
            + " FROM PROTPEPTHITSJOIN, PEPTIDEHIT, QUERY, PEPTIDE"
            + " WHERE QUERY.DATASETINFO_ID = ?"
            + " AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID"
            + " AND PEPTIDEHIT.PEPTIDE_ID = PEPTIDE.PEPTIDE_ID"
            + " AND PEPTIDEHIT.PEPTIDEHIT_ID = PROTPEPTHITSJOIN.PEPTIDEHIT_ID"
            + " GROUP BY PROTPEPTHITSJOIN.PROTEINHIT_ID";

    /**
     * Binds a PROTSEQ_ID and returns all protein columns for proteins that share it.
     */
    public static final String GETPROTSBYSEQID =
            "SELECT DISTINCT * FROM PROTEIN "
            + " WHERE PROTEIN.PROTSEQ_ID = ?";

    /**
     * Binds the dataset id and returns proteins that have a protein hit in that dataset and whose
     * PROTSEQ_ID equals the literal 1.
     */
    public static final String GETPROTSWITHNOSEQBYDATASETID =
            "SELECT DISTINCT PROTEIN.PROTEIN_ID"
            + " FROM PROTEINHIT, PROTEIN"
            + " WHERE PROTEINHIT.DATASETINFO_ID = ?"
            + " AND PROTEIN.PROTEIN_ID = PROTEINHIT.PROTEIN_ID"
            + " AND PROTEIN.PROTSEQ_ID = 1";

    /**
     * The subquery looks up the PROTSEQ_ID of the bound protein id, so the result includes that
     * protein itself along with every other protein with the same sequence id.
     */
    public static final String GETPROTSWITHSAMESEQUENCE =
            "SELECT DISTINCT * FROM PROTEIN "
            + " WHERE PROTSEQ_ID IN "
            + "  (SELECT PROTSEQ_ID "
            + "    FROM PROTEIN " 
            + "     WHERE PROTEIN_ID = ?)";

    /**
     * Reaches proteins only through the dataset's queries, peptide hits and join rows, so a
     * protein hit with no linked peptide hit in this dataset adds nothing.
     */
    public static final String GETPROTEINSINDATASET =
            "SELECT DISTINCT PROTEIN.PROTEIN_ID"
            + " FROM PEPTIDEHIT,"
                + " QUERY,"
                + " DATASETINFO,"
                + " PROTPEPTHITSJOIN,"
                + " PROTEINHIT,"
                + " PROTEIN"
            + " WHERE DATASETINFO.DATASETINFO_ID = ?"
            + " AND QUERY.DATASETINFO_ID = DATASETINFO.DATASETINFO_ID"
            + " AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID"
            + " AND PROTPEPTHITSJOIN.PEPTIDEHIT_ID = PEPTIDEHIT.PEPTIDEHIT_ID"
            + " AND PROTPEPTHITSJOIN.PROTEINHIT_ID = PROTEINHIT.PROTEINHIT_ID"
            + " AND PROTEIN.PROTEIN_ID = PROTEINHIT.PROTEIN_ID";

    /**
     * Binds one protein hit id; the inner joins to PROTSEQ and PROTDBINFO mean no row is returned
     * unless the protein has matching rows in both tables.
     */
    public static final String GETPROTEINBYPROTHITID =
            "SELECT PROTEIN.PROTEIN_ID, "
            + "PROTEIN.ACCESSION, "
            + "PROTEIN.DESCRIPTION, "
            + "PROTEIN.SPECIES, "
            + "PROTEINHIT.PROTEINHIT_ID, "
            + "PROTEINHIT.DATASETINFO_ID, "
            + "PROTEINHIT.GROUPID, "
            + "PROTEINHIT.GROUPMEMBERSTATUS, "
            + "PROTSEQ.PROTSEQ_ID, "
            + "PROTSEQ.SEQUENCE, "
            + "PROTSEQ.STATUS, "
            + "PROTDBINFO.PROTDBINFO_ID, "
            + "PROTDBINFO.ACCPREFIX, "
            + "PROTDBINFO.DBNAME, "
            + "PROTDBINFO.DBDESCR, "
            + "PROTEINHIT.MS_PROTSCORE, "
            + "PROTEINHIT.PG_UNUSED, "
            + "PROTEINHIT.PG_TOTAL "
            + " FROM PROTEIN, PROTEINHIT, PROTDBINFO, PROTSEQ "
            + "WHERE PROTEINHIT.PROTEIN_ID = PROTEIN.PROTEIN_ID "
            + " AND PROTSEQ.PROTSEQ_ID = PROTEIN.PROTSEQ_ID"
            + " AND PROTDBINFO.PROTDBINFO_ID = PROTEIN.PROTDBINFO_ID"
            + " AND PROTEINHIT.PROTEINHIT_ID = ?";

    /**
     * Binds a protein hit id; DISTINCT only removes rows where sequence, scan title and both
     * scores are all equal.
     */
    public static final String GETPEPSBYPROTHIT =
            "SELECT DISTINCT PEPTIDE.PEPSEQUENCE, "
            + "QUERY.SCANTITLE, "
            + "PEPTIDEHIT.PG_CONF, "
            + "PEPTIDEHIT.MS_IONSSCORE"
            + " FROM PEPTIDE, PEPTIDEHIT, PROTPEPTHITSJOIN, QUERY"
            + " WHERE PROTPEPTHITSJOIN.PROTEINHIT_ID = ? "
            + " AND PEPTIDEHIT.PEPTIDEHIT_ID = PROTPEPTHITSJOIN.PEPTIDEHIT_ID"
            + " AND PEPTIDE.PEPTIDE_ID = PEPTIDEHIT.PEPTIDE_ID"
            + " AND PEPTIDEHIT.QUERY_ID = QUERY.QUERY_ID";

    /**
     * Reads PROTEINHIT directly, so protein hits with no linked peptide hits are included too.
     */
    public static final String GETALLPROTHITIDSINDATASET =
            "SELECT DISTINCT PROTEINHIT_ID"
            + " FROM PROTEINHIT"
            + " WHERE DATASETINFO_ID = ?";

    /**
     * Narrows the previous query to rows whose GROUPMEMBERSTATUS equals 1.
     */
    public static final String GETWINNERPROTHITIDSINDATASET =
            "SELECT DISTINCT PROTEINHIT_ID"
            + " FROM PROTEINHIT"
            + " WHERE DATASETINFO_ID = ?"
            + " AND GROUPMEMBERSTATUS = 1";

    /**
     * Returns the ids of the dataset's queries that have at least one peptide hit.
     */
    public static final String GETDISTQUERIESWHICHFOUNDPEPSINDATASET =
            "SELECT DISTINCT QUERY.QUERY_ID "
            + " FROM PEPTIDEHIT, QUERY, DATASETINFO"
            + " WHERE DATASETINFO.DATASETINFO_ID = ?"
            + "   AND QUERY.DATASETINFO_ID = DATASETINFO.DATASETINFO_ID"
            + "   AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID";

    /**
     * Keeps only queries whose peptide hits are linked to a protein hit through PROTPEPTHITSJOIN.
     */
    public static final String GETDISTQUERIESWHICHFOUNDPEPSINPROTSINDATASET =
            "SELECT DISTINCT QUERY.QUERY_ID "
            + " FROM PEPTIDEHIT, QUERY, DATASETINFO, PROTPEPTHITSJOIN"
            + " WHERE DATASETINFO.DATASETINFO_ID = ?"
            + "   AND QUERY.DATASETINFO_ID = DATASETINFO.DATASETINFO_ID"
            + "   AND QUERY.QUERY_ID = PEPTIDEHIT.QUERY_ID"
            + "   AND PROTPEPTHITSJOIN.PEPTIDEHIT_ID = PEPTIDEHIT.PEPTIDEHIT_ID";

    /**
     * Removes the single dataset row with the bound id.
     */
    public static final  String DELETEDATASETS =
                "DELETE FROM DATASETINFO WHERE DATASETINFO_ID = ?";

    // Deletes peptides that are not referenced by any peptide hit
    public static final String DELETEORPHANEDPEPTIDES =
                "DELETE FROM PEPTIDE WHERE"
                + " NOT EXISTS (SELECT PEPTIDEHIT.PEPTIDE_ID "
                                + " FROM PEPTIDEHIT"
                                + "  WHERE PEPTIDEHIT.PEPTIDE_ID = PEPTIDE.PEPTIDE_ID)";

    /**
     * Binding order is the new PROTSEQ_ID first, then the protein id.
     */
    public static final String UPDATEPROTSEQIDBYPROTID =
           "UPDATE PROTEIN SET PROTSEQ_ID = ? WHERE PROTEIN_ID = ?";


    /**
     * Binds the new PROTSEQ_ID, the PROTSEQ_ID to skip, and the accession; binding (5, 5,
     * accession) changes only proteins with that accession whose PROTSEQ_ID is not already 5.
     */
    public static final String UPDATEPROTSEQIDBYACCESSION =
           "UPDATE PROTEIN SET PROTSEQ_ID = ? WHERE PROTSEQ_ID <> ? AND ACCESSION = ?";

}
