/*
 * Builds a protein group report from a left dataset set (X) and an optional right set (Y). The
 * groups for all datasets are fetched from the database in one query and passed through clusterize
 * with the parameters. A single loop then sorts each group into common, unique in X or unique in
 * Y, writing one row per group through addToGroupRow and counting each kind. Those counts feed a
 * Venn diagram page, which is only built when Y exists, and a summary page. The list pages are
 * sorted on their score column and added last.
 */
package compid.report.protgroup;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.tuples.DatasetInfo;
import compid.data.tuples.ProteinHit;
import compid.report.ReportModel;
import compid.report.ReportPageModel;
import compid.report.Reporter;
import compid.report.VennReportPageModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import net.aavalla.utils.general.StrUtils;
import net.aavalla.utils.gui.twovenn.VennParameters;
import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.JobPriority;
import net.aavalla.utils.jobpool.parameters.SyncEnumSet;

/**
 * Creates protein group reports for one or two sets of datasets.
 */
public final class ProtGroupReporter extends Reporter<ProtGroupParams> {

    /**
     * The pattern gives at least one integer digit and exactly two decimals, so 0.5 prints as
     * "0.50" and 1234.567 as "1234.57"; every score cell in the report goes through it.
     */
    public static final DecimalFormat twoDigitFormat = new DecimalFormat("###############0.00");

    /**
     * Sets how the job pool treats this job: tagged as memory and database-read work, marked as
     * conflicting with the database-write category, and given lower priority.
     */
    public ProtGroupReporter() {
        addCategory(JobCategory.MEMORY);
        addCategory(JobCategory.DB_READ);
        addConflictingCategory(JobCategory.DB_WRITE);
        setPriority(JobPriority.LOWER);
        setName("Protein Groups Reporter");
    }

    @Override
    protected final ProtGroupParams getNonfinalEditableParameters() {
        // A fresh parameter object on each call, so no caller shares or edits another caller's
        // instance.
        return new ProtGroupParams();
    }

    /**
     * All pages come from one pass over the clustered groups. The counters filled in that pass
     * drive both the diagram and the summary, so those pages can only be built after the loop.
     */
    @Override
    protected final ReportModel createReport(final ProtGroupParams params) throws DAOException {
        //if right side has no datasets, then we only create one list
        //other wise we create three lists and a venn diagram
        final boolean onlyLeft;
        // Y counts as absent when it is null, has a null collection or is empty. The report then
        // holds only the summary and a single list page, with no common page, no Y page and no
        // diagram.
        if (params.right == null || params.right.getCollection() == null || params.right.getCollection().isEmpty()) {
            onlyLeft = true;
        } else {
            onlyLeft = false;
        }

        //get union of protein statuses
        final SyncEnumSet<ProteinHit.GroupMemberStatus> statusesUnion = params.cutoffStatuses1.clone();
        // The union is built on a clone, so addAll leaves params.cutoffStatuses1 untouched. The
        // same union filters both the database query and every getSubGroup call.
        statusesUnion.addAll(params.cutoffStatuses2);

        //get set of datasets
        final HashSet<DatasetInfo> allDatasets = new HashSet<>(params.left.getCollection());
        if (!onlyLeft) {
            allDatasets.addAll(params.right.getCollection());
        }

        // The third argument is true only for Sequence clustering.
        final ProtGroupCollection coll = DAOFactory.getInstance().getQueryHandler().getProtGroupsInDatasets(allDatasets, statusesUnion, params.method.equals(ProtGroupParams.ClusteringMethod.Sequence), true, params.ignoreOriginalGrouping, params.paragonScoreType);
        System.out.println("DEBUG: ProtGroups from database: " + coll.size());


        // clusterize works on coll itself, so the pre-clustering size must be captured here,
        // before the call, for the summary's "before clustering" row.
        final int groupsBeforeClustering = coll.size();
        coll.clusterize(params);
        System.out.println("DEBUG: ProtGroups after clustering: " + coll.size());

        final String dsLegend, reportSubtitle, summaryRowTitle, uniqueLeftPageTitle;
        String groupingTypeUI = params.method.toString();
        if (onlyLeft) {
            dsLegend = params.left.getName();
            reportSubtitle = "Protein Groups by " + groupingTypeUI;
            summaryRowTitle = params.left.getName();
            uniqueLeftPageTitle = "Protein Groups list";
        } else {
            // With X named A and Y named B, the legend reads "X = {A}, Y= {B}" and the summary
            // title reads "X=A, Y=B".
            dsLegend = "X = {" + params.left.getName() + "}, Y= {" + params.right.getName() + "}";
            reportSubtitle = "Common Protein Groups by " + groupingTypeUI;
            summaryRowTitle = "X=" + params.left.getName() + ", Y=" + params.right.getName();
            uniqueLeftPageTitle = "Unique in X";
        }
        final ReportModel report = new ReportModel(params.reportTitle,
                                             reportSubtitle + ": " + dsLegend,
                                             params);

        final ReportPageModel summaryPage = new ReportPageModel("Summary", dsLegend);
        final ReportPageModel commonPage = new ReportPageModel("Common", dsLegend);
        final ReportPageModel uniqueLeftPage = new ReportPageModel(uniqueLeftPageTitle, dsLegend);
        final ReportPageModel uniqueRightPage = new ReportPageModel("Unique in Y", dsLegend);
        // Used only as the initial capacity of each row list. A common row holds two group
        // descriptions back to back, hence the doubling.
        int uniqueRowColumns = 8;
        if (params.displayProtNames) {
            uniqueRowColumns++;
        }
        int commonRowColumns = uniqueRowColumns * 2;

        // Capacity equal to the dataset count with load factor 1.0 keeps the set from resizing. A
        // negative primary key aborts the whole report, because sub-groups are selected by these
        // ids.
        final HashSet<Integer> leftDsIds = new HashSet<>(params.left.size(), 1.0f);
        for (DatasetInfo dsi: params.left.getCollection()) {
            if (dsi.getPrimaryKey() >= 0) {
                leftDsIds.add(dsi.getPrimaryKey());
            } else {
                throw new IllegalArgumentException("Dataset must have it's primary key available.");
            }
        }

        final HashSet<Integer> rightDsIds;
        if (onlyLeft) {
            // An empty placeholder, so the variable is never null even though the one-sided path
            // never reads it.
            rightDsIds = new HashSet<>(0, 1.0f);
        } else {
            rightDsIds = new HashSet<>(params.right.size(), 1.0f);
            for (DatasetInfo dsi: params.right.getCollection()) {
                if (dsi.getPrimaryKey() >= 0) {
                    rightDsIds.add(dsi.getPrimaryKey());
                } else {
                    throw new IllegalArgumentException("Dataset must have it's primary key available.");
                }
            }
        }

        // The column order must match the order in which addToGroupRow appends values. Names is
        // added only when addToGroupRow is also told to emit that cell, so headers and cells stay
        // aligned.
        uniqueLeftPage.addColumn("Original Groups Count");
        uniqueLeftPage.addColumn("Member Protein Count");
        uniqueLeftPage.addColumn("Accessions");
        if (params.displayProtNames) {
            uniqueLeftPage.addColumn("Names");
        }
        uniqueLeftPage.addColumn("Scores"); //includes search algorithm
        uniqueLeftPage.addColumn("Original Member Statuses");
        uniqueLeftPage.addColumn("Peptide Counts");
        uniqueLeftPage.addColumn("Query Counts");
        uniqueLeftPage.addColumn("Query Scores"); //includes search algorithm
        uniqueLeftPage.addColumn("Queries");
        // The common page is X's column block followed by Y's, in the same order, matching the two
        // addToGroupRow calls made for each common row.
        if (!onlyLeft) {
            uniqueRightPage.addColumn("Original Groups Count");
            uniqueRightPage.addColumn("Member Protein Count");
            uniqueRightPage.addColumn("Accessions");
            if (params.displayProtNames) {
                uniqueRightPage.addColumn("Names");
            }
            uniqueRightPage.addColumn("Scores"); //includes search algorithm
            uniqueRightPage.addColumn("Original Member Statuses");
            uniqueRightPage.addColumn("Peptide Counts");
            uniqueRightPage.addColumn("Query Counts");
            uniqueRightPage.addColumn("Query Scores"); //includes search algorithm
            uniqueRightPage.addColumn("Queries");

            commonPage.addColumn("X: Original Groups Count");
            commonPage.addColumn("X: Member Protein Count");
            commonPage.addColumn("X: Accessions");
            if (params.displayProtNames) {
                commonPage.addColumn("X: Names");
            }
            commonPage.addColumn("X: Scores");
            commonPage.addColumn("X: Original Member Statuses");
            commonPage.addColumn("X: Peptide Counts");
            commonPage.addColumn("X: Query Counts");
            commonPage.addColumn("X: Query Scores");
            commonPage.addColumn("X: Queries");

            commonPage.addColumn("Y: Original Groups Count");
            commonPage.addColumn("Y: Member Protein Count");
            commonPage.addColumn("Y: Accessions");
            if (params.displayProtNames) {
                commonPage.addColumn("Y: Names");
            }
            commonPage.addColumn("Y: Scores");
            commonPage.addColumn("Y: Original Member Statuses");
            commonPage.addColumn("Y: Peptide Counts");
            commonPage.addColumn("Y: Query Counts");
            commonPage.addColumn("Y: Query Scores");
            commonPage.addColumn("Y: Queries");
        }

        // Each clustered group increments exactly one of these, so their sum equals the number of
        // groups after clustering.
        int commonCount=0, uniqueLCount=0, uniqueRCount=0;
        //get rows for all three report pages
        HashSet<String> accsWithoutSequence = null;
        // Created only for Sequence clustering and otherwise left null; each later use is behind
        // the same method check.
        if (params.method.equals(ProtGroupParams.ClusteringMethod.Sequence)) {
            accsWithoutSequence = new HashSet<>(128);
        }
        //synchronized for iterator
        synchronized(coll) {
            for (ProtGroup pg : coll) {
                if (params.method.equals(ProtGroupParams.ClusteringMethod.Sequence)) {
                    for (ProtGroupMember prot : pg.getMembers()) {
                        if (!prot.hasSequence()) {
                            // Kept as a set, so an accession seen in several groups is counted
                            // once in the summary.
                            accsWithoutSequence.add(prot.getAccession());
                        }
                    }
                }

                if (onlyLeft) {
                    uniqueLCount++;
                    final List<Object> row = new ArrayList<>(uniqueRowColumns);
                    // The row describes only the part of the group restricted to the union of
                    // statuses and the X dataset ids.
                    final ProtGroup subGroupL = pg.getSubGroup(statusesUnion,leftDsIds);
                    addToGroupRow(row, subGroupL, params.displayProtNames);
                    uniqueLeftPage.addRow(row);
                } else { //determine if group comes from left, right or both
                    // A group with members from both sides is common. Otherwise it is unique in X
                    // if it has X members, and in every remaining case it is counted and listed as
                    // unique in Y.
                    final boolean hasFromLeft = pg.hasMembersFromAny(params.left.getCollection());
                    final boolean hasFromRight = pg.hasMembersFromAny(params.right.getCollection());
                    if (hasFromLeft && hasFromRight) {
                        commonCount++;
                        final List<Object> row = new ArrayList<>(commonRowColumns);
                        final ProtGroup subGroupL = pg.getSubGroup(statusesUnion, leftDsIds);
                        // X's sub-group must be appended before Y's, because the common page's
                        // headers put the X block first.
                        addToGroupRow(row, subGroupL, params.displayProtNames);

                        final ProtGroup subGroupR = pg.getSubGroup(statusesUnion,rightDsIds);
                        addToGroupRow(row, subGroupR, params.displayProtNames);

                        commonPage.addRow(row);
                    } else if (hasFromLeft) {
                        uniqueLCount++;
                        final List<Object> row = new ArrayList<>(uniqueRowColumns);
                        final ProtGroup subGroupL = pg.getSubGroup(statusesUnion, leftDsIds);
                        addToGroupRow(row, subGroupL, params.displayProtNames);
                        uniqueLeftPage.addRow(row);
                    } else {
                        uniqueRCount++;
                        final List<Object> row = new ArrayList<>(uniqueRowColumns);
                        final ProtGroup subGroupR = pg.getSubGroup(statusesUnion, rightDsIds);
                        addToGroupRow(row, subGroupR, params.displayProtNames);
                        uniqueRightPage.addRow(row);
                    }
                }
            }
        }

        if (!onlyLeft) {
            VennParameters vParam = new VennParameters();
            // A is everything found in X and B is everything found in Y, each including the common
            // part. For example, 5 unique in X, 3 unique in Y and 2 common give aTotal 7, bTotal 5
            // and an intersect of 2.
            vParam.setaTotal(uniqueLCount+commonCount);
            vParam.setbTotal(uniqueRCount+commonCount);
            vParam.setAbIntersect(commonCount);
            vParam.setaLabel("X-(X\u2229Y)");
            vParam.setAbLabel("X\u2229Y");
            vParam.setbLabel("Y-(X\u2229Y)");
            vParam.setMinFontSize(12);
            vParam.setMaxFontSize(72);
            vParam.setEmbeddedLabelType(VennParameters.LabelType.PREFIXANDNUMBER);
            vParam.setExternalLabelType(VennParameters.LabelType.NONE);
            vParam.setAntialiase(true);
            vParam.setLineThickness(3);

            // Added before the summary and list pages.
            final VennReportPageModel vPage = new VennReportPageModel("Diagram",dsLegend,vParam);
            vPage.setPageIsFinal();
            report.addPage(vPage);
        }

        // Every summary row is a three-cell Key, Value, Description list that matches the three
        // columns below.
        List<Object> summRow = null;
        summaryPage.addColumn("Key");
        summaryPage.addColumn("Value");
        summaryPage.addColumn("Description");
        if (onlyLeft) {
            summRow = new ArrayList<>(3);
            summRow.add("Protein Groups");
            summRow.add(uniqueLCount);
            summRow.add("Amount of protein groups; clustered with selected method (see parameters)");
            summaryPage.addRow(summRow);

            summRow = new ArrayList<>(3);
            summRow.add("Groups before clustering");
            summRow.add(groupsBeforeClustering);
            summRow.add("Amount of 'original' groups before applying the clustering algorithm.");
            summaryPage.addRow(summRow);

            // Entries are joined with ";; ", for example two datasets give "A: p1;; B: p2".
            StringBuilder dsParameters = new StringBuilder();
            for (DatasetInfo dsi : params.left.getCollection()) {
                if (dsParameters.length() > 0) {
                    dsParameters.append(";; ");
                }
                dsParameters.append(dsi.getName()).append(": ").append(dsi.getParameters());
            }
            summRow = new ArrayList<>(3);
            summRow.add("Dataset Parameters");
            summRow.add(dsParameters.toString());
            summRow.add("Known parameters used when creating the datasets");
            summaryPage.addRow(summRow);
        } else {
            summRow = new ArrayList<>(3);
            summRow.add("X, Y: Common Groups");
            summRow.add(commonCount);
            summRow.add("Amount of common protein groups for given datasets (intersect); clustered with selected method (see parameters)");
            summaryPage.addRow(summRow);

            summRow = new ArrayList<>(3);
            summRow.add("X: Unique Groups");
            summRow.add(uniqueLCount);
            summRow.add("Amount of unique protein groups found in X ie. groups not found in Y");
            summaryPage.addRow(summRow);

            summRow = new ArrayList<>(3);
            summRow.add("Y: Unique Groups");
            summRow.add(uniqueRCount);
            summRow.add("Amount of unique protein groups found in Y ie. groups not found in X");
            summaryPage.addRow(summRow);

            summRow = new ArrayList<>(3);
            summRow.add("X, Y: All Groups");
            // With the numbers from the diagram example, this is 2 + 5 + 3 = 10.
            summRow.add(commonCount + uniqueLCount + uniqueRCount);
            summRow.add("Amount of groups found in X and Y summed together (common + unique in X + unique in Y)");
            summaryPage.addRow(summRow);

            summRow = new ArrayList<>(3);
            summRow.add("X, Y: All Groups before clustering");
            summRow.add(groupsBeforeClustering);
            summRow.add("Amount of 'original' groups in X and Y before applying the clustering algorithm.");
            summaryPage.addRow(summRow);

            StringBuilder dsParameters = new StringBuilder();
            for (DatasetInfo dsi : params.left.getCollection()) {
                if (dsParameters.length() > 0) {
                    dsParameters.append(";; ");
                }
                dsParameters.append(dsi.getName() + ": " + dsi.getParameters());
            }
            summRow = new ArrayList<>(3);
            summRow.add("X: Parameters");
            summRow.add(dsParameters.toString());
            summRow.add("Known parameters used when creating the X datasets");
            summaryPage.addRow(summRow);

            // Builder is reset so Y's parameter list does not carry on from X's.
            dsParameters = new StringBuilder();
            for (DatasetInfo dsi : params.right.getCollection()) {
                if (dsParameters.length() > 0) {
                    dsParameters.append(";; ");
                }
                dsParameters.append(dsi.getName() + ": " + dsi.getParameters());
            }
            summRow = new ArrayList<>(3);
            summRow.add("Y: Parameters");
            summRow.add(dsParameters.toString());
            summRow.add("Known parameters used when creating the Y datasets");
            summaryPage.addRow(summRow);
        }

        // The method check comes first, so the short-circuit never reads accsWithoutSequence when
        // it is null. The row appears only when at least one member lacked a sequence.
        if (params.method.equals(ProtGroupParams.ClusteringMethod.Sequence) && accsWithoutSequence.size() > 0) {
            summRow = new ArrayList<>(3);
            summRow.add("X, Y: Sequenceless proteins");
            summRow.add(accsWithoutSequence.size());
            summRow.add("Proteins without sequence. These proteins were not taken into account when grouping proteins. Import sequences from a correct FASTA file before creating Sequence-based protein group reports.");
            summaryPage.addRow(summRow);
        }

        summaryPage.setPageIsFinal();
        report.addPage(summaryPage);

        // Index 3 is the Scores column, which follows Original Groups Count, Member Protein Count
        // and Accessions. On the common page it is X: Scores. When the Names column is present,
        // Scores shifts one place right.
        int uniqueSortColIdx = 3;
        int commonSortColIdx = 3;
        if (params.displayProtNames) {
            uniqueSortColIdx++;
            commonSortColIdx++;
        }

        uniqueLeftPage.setPageIsFinal();
        uniqueLeftPage.sort(uniqueSortColIdx,false);
        if (onlyLeft) {
            report.addPage(uniqueLeftPage);
        } else {
            commonPage.setPageIsFinal();
            // The common page is sorted on X's score only; Y's half of each row follows along.
            commonPage.sort(commonSortColIdx,false);
            report.addPage(commonPage);
            report.addPage(uniqueLeftPage);
            
            uniqueRightPage.setPageIsFinal();
            uniqueRightPage.sort(uniqueSortColIdx,false);
            report.addPage(uniqueRightPage);
        }

        return report;
    }

    /**
     * Adds info of the protein group to the row
     * @param row row to append the group's columns to
     * @param pg protein group to describe
     * @param includeName whether the member names column is added
     */
    private void addToGroupRow(final List<Object> row, final ProtGroup pg, final boolean includeName) {
        // The first two cells are the group's original-group count and its member count.
        // memberCount sizes the parallel arrays below.
        row.add(pg.getOriginalGroupCount());
        row.add(pg.getMembers().size());
        final int memberCount = pg.getMembers().size();

        // Parallel arrays indexed by the same i, one slot per member. names stays all null when
        // includeName is false, and in that case it is never joined.
        final String[] accs = new String[memberCount];
        final String[] names = new String[memberCount];
        final String[] scores = new String[memberCount];
        final String[] origStatuses = new String[memberCount];
        final String[] pepCounts = new String[memberCount];
        final String[] queryCounts = new String[memberCount];
        final String[] queryScores = new String[memberCount];
        final String[] queries = new String[memberCount];

        int i= 0;
        //iterate over members in descending order and collect their attributes into parallel arrays
        for (ProtGroupMember prot : new TreeSet<>(pg.getMembers()).descendingSet()) {
            // The TreeSet copy orders members by ProtGroupMember's natural ordering without
            // changing the group's own member collection.
            accs[i] = prot.getAccession();
            if (includeName) {
                names[i] = prot.getName();
            }

            // The score is formatted first. The loop below appends the algorithm of the member's
            // first query, giving for example "12.50 Q".
            scores[i] = twoDigitFormat.format(prot.getScore());
            origStatuses[i] = prot.getType().toString();
            pepCounts[i] = String.valueOf(prot.getDistinctPeptideCount());
            queryCounts[i] = String.valueOf(prot.getQueries().size());
            StringBuilder queryScoresB = new StringBuilder();
            StringBuilder queriesB = new StringBuilder();

            // pepi counts the member's queries. Only the first one tags the member score with its
            // algorithm; each later one first appends "; ", so two queries give query scores like
            // "8.00 Q; 6.50 R" and a matching scan list.
            int pepi = 0;
            for (ProtGroupQuery q : prot) {
                if (pepi == 0) {
                    scores[i] = scores[i] + " " + q.getAlgorithm().toShortString();
                } else {
                    queryScoresB.append("; ");
                    queriesB.append("; ");
                }
                queryScoresB.append(twoDigitFormat.format(q.getScore()));
                queryScoresB.append(" "+q.getAlgorithm().toShortString());
                //attach scan title to output
                queriesB.append(q.getScanTitle());
                pepi++;
            }
            // A member with no queries gets empty query strings, and its score keeps no algorithm
            // suffix.
            queryScores[i] = queryScoresB.toString();
            queries[i] = queriesB.toString();

            i++;
        }

        // Members within a cell are separated by "; ".
        row.add(StrUtils.catStrings(accs,"; "));
        if (includeName) {
            row.add(StrUtils.catStrings(names, "; "));
        }
        row.add(StrUtils.catStrings(scores,"; "));
        row.add(StrUtils.catStrings(origStatuses,"; "));
        row.add(StrUtils.catStrings(pepCounts,"; "));
        row.add(StrUtils.catStrings(queryCounts,"; "));
        // Query cells join members with ";; " because each member's own queries are already
        // separated by "; ", so the double separator marks where one member ends and the next
        // begins.
        row.add(StrUtils.catStrings(queryScores,";; "));
        row.add(StrUtils.catStrings(queries,";; "));
    }
}
