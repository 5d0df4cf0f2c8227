/*
 * Builds a peptide report that compares two groups of datasets, X (left) and Y (right), or lists X
 * alone when Y is empty. createReport fetches the distinct peptides of each side through the query
 * handler. It walks the left set once to count shared peptides and fill the common and X-only
 * lists, then walks the right set for Y-only peptides. The counts feed a summary row and, when Y
 * is present, a Venn diagram page. Pages go into the report in a fixed order: diagram, summary,
 * then the list pages if requested.
 */
package compid.report;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.PeptideSequenceWithHits;
import compid.data.QueryHandler;
import compid.data.tuples.PeptideHit;

import java.util.ArrayList;

import net.aavalla.utils.general.BasicStatNumbers;
import net.aavalla.utils.general.RetrievalHashSet;
import net.aavalla.utils.gui.twovenn.VennParameters;
import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.validators.StringValidator;

/**
 * An actual global peptide report.
 */
public final class CommonPeptidesReporter extends Reporter<CommonPeptidesReporter.CommonPeptidesReporterParams>
{

    /**
     * Non-static inner class, so every instance belongs to an enclosing reporter;
     * getNonfinalEditableParameters creates a fresh one with the defaults below.
     */
    public final class CommonPeptidesReporterParams extends ReporterParams
    {

        
        /**
         * Becomes the title of the whole report, while each page gets its own fixed title.
         */
        @FieldAnnotations
        (
            name = "Report title",
            validator = StringValidator.class,
            validatorSettings =
            {
                "1",
                "64",
                "$$$[NULL]$$$_represents_null"
            }
        )
        private String reportTitle = "Common Peptides";
        
        /**
         * The validator rejects a null or empty collection, which matters because createReport
         * dereferences left and its collection with no null check.
         */
        @FieldAnnotations
        (
            name = "Left datasets (X)",
            description = "Datasets which will be combined (and compared to right datasets if any chosen)",
            validator = DatasetCollectionNotEmptyValidator.class
        )
        private DatasetCollection left;
        
        /**
         * Has no validator: null, a null inner collection or an empty one all switch createReport
         * into single-set mode.
         */
        @FieldAnnotations
        (
            name = "Right datasets (Y)",
            description = "Datasets which will be combined and compared to left datasets"
        )
        private DatasetCollection right;
        
        
        /**
         * When false, the list pages are neither filled nor added, but the counts, summary and
         * Venn diagram are still produced.
         */
        @FieldAnnotations
        (
            name = "Create list pages",
            description = "Create lists of unique and common peptides (recommended)"
        )
        private boolean includeLists = true;
        
        
        /**
         * Passed unchanged to getDistinctPepsInDataSets for both sides, and picks between the
         * "(assigned)" and "(all)" subtitle wording.
         */
        @FieldAnnotations
        (
            name = "Only assigned peptides",
            description = "If selected, only peptides assigned to proteins will be included."
        )
        private boolean onlyPepsInProts = true;
        
        
        public CommonPeptidesReporterParams()
        {
            setDescription("Creates a peptide report.");
            setHelpID("peptides");
        }
        
    }

    
    
    
    
    /**
     * Marks the job as using memory and reading the database, and as conflicting with
     * database-writing jobs.
     */
    public CommonPeptidesReporter()
    {
        addCategory(JobCategory.MEMORY);            
        addCategory(JobCategory.DB_READ);
        addConflictingCategory(JobCategory.DB_WRITE);
        
        setName("Peptides reporter");
    }

    @Override
    protected CommonPeptidesReporterParams getNonfinalEditableParameters()
    {
        return new CommonPeptidesReporterParams();
    }

    
    
    @Override
    public ReportModel createReport(CommonPeptidesReporterParams p) throws DAOException
    {
        boolean onlyLeft;
        
        // Y counts only when it holds at least one dataset; for example, a right collection that
        // exists but is empty still gives onlyLeft = true.
        if(p.right != null && p.right.getCollection() != null && p.right.getCollection().size()>=1)
            onlyLeft = false;
        else
            onlyLeft = true;
        
        
        String dsLegend;
        String subtitle;
        String summaryRowTitle;
        String uniqueLeftPageTitle;
        
        if(onlyLeft)
        {
            dsLegend = p.left.getName();
            subtitle = p.onlyPepsInProts?
                    "Peptides (assigned)" : "Peptides (all)";
            summaryRowTitle = p.left.getName();
            uniqueLeftPageTitle = "Peptide List";
        }
        else
        {
            // For left "A" and right "B" this gives "X = {A}, Y= {B}", the legend shared by every
            // page.
            dsLegend = "X = {" + p.left.getName() + "}, Y= {" + p.right.getName() + "}";
            subtitle = p.onlyPepsInProts?
                    "Common Peptides (assigned)" : "Common Peptides (all)";
            summaryRowTitle = "X=" + p.left.getName() + ", Y=" + p.right.getName();
            uniqueLeftPageTitle = "Unique in X";
        }
        
        // Report subtitle joins the mode wording and the legend, e.g. "Common Peptides (assigned):
        // X = {A}, Y= {B}".
        ReportModel report = new ReportModel(p.reportTitle, subtitle + ": " + dsLegend, p);
               
        ReportPageModel summaryPage = new ReportPageModel("Summary", subtitle);
        // The blank first column holds the row title added at the end.
        summaryPage.addColumn("");
        if(onlyLeft)
            summaryPage.addColumn("Peptides");
        else
        {
            summaryPage.addColumn("X: Unique");
            summaryPage.addColumn("(X, Y): Common");
            summaryPage.addColumn("Y: Unique");
            summaryPage.addColumn("Sum");
        }
        
        
        QueryHandler qh = DAOFactory.getInstance().getQueryHandler();
        RetrievalHashSet<PeptideSequenceWithHits> leftPeps = null, rightPeps = null;
        // rightPeps is fetched only in two-set mode and stays null otherwise, so every later use
        // of it sits behind an onlyLeft check.
        leftPeps = qh.getDistinctPepsInDataSets(p.left.getCollection(), p.onlyPepsInProts);
        if(!onlyLeft)
            rightPeps = qh.getDistinctPepsInDataSets(p.right.getCollection(), p.onlyPepsInProts);
        
        
        
        // All three pages are created unconditionally but only filled and added when lists are
        // requested; in single-set mode uniqueLPeps is titled "Peptide List" and receives every
        // peptide.
        ReportPageModel commonPeps = new ReportPageModel("Common", dsLegend);
        ReportPageModel uniqueLPeps = new ReportPageModel(uniqueLeftPageTitle, dsLegend);
        ReportPageModel uniqueRPeps = new ReportPageModel("Unique in Y", dsLegend);
        
        if(p.includeLists)
        {
            // The common page gets 14 columns: peptide, six for X, six for Y and the compat score
            // at index 13, which the sort at the end relies on.
            commonPeps.addColumn("Peptide");
            
            commonPeps.addColumn("X, Hit count");
            commonPeps.addColumn("X, Best score");
            commonPeps.addColumn("X, Best query");
            commonPeps.addColumn("X, Avg score");
            commonPeps.addColumn("X, all scores");
            commonPeps.addColumn("X, all queries");
            
            
            commonPeps.addColumn("Y, Hit count");
            commonPeps.addColumn("Y, Best score");
            commonPeps.addColumn("Y, Best query");
            commonPeps.addColumn("Y, Avg score");
            commonPeps.addColumn("Y, all scores");
            commonPeps.addColumn("Y, all queries");
            
            commonPeps.addColumn("Compat score (X,Y)");

            
            
            // The unique pages get 8 columns each, with the compat score at index 7, matching the
            // later sort(7, ...) calls.
            uniqueLPeps.addColumn("Peptide");
            uniqueRPeps.addColumn("Peptide");
            
            uniqueLPeps.addColumn("Hit count");
            uniqueRPeps.addColumn("Hit count");
            
            uniqueLPeps.addColumn("Best score");
            uniqueRPeps.addColumn("Best score");
            
            uniqueLPeps.addColumn("Best query");
            uniqueRPeps.addColumn("Best query");
            
            uniqueLPeps.addColumn("Avg score");
            uniqueRPeps.addColumn("Avg score");
            
            uniqueLPeps.addColumn("all scores");
            uniqueRPeps.addColumn("all scores");
            
            uniqueLPeps.addColumn("all queries");
            uniqueRPeps.addColumn("all queries");
            
            uniqueLPeps.addColumn("Compat score");
            uniqueRPeps.addColumn("Compat score");
        }
        
        
          
        
        
        PeptideSequenceWithHits pepR;
        
        // Counted whether or not lists are built, because the summary and Venn diagram both need
        // it.
        int commonCount = 0;
        
        for(PeptideSequenceWithHits pepL : leftPeps)
        {
            // In single-set mode the condition is always false, so every left peptide goes to the
            // else branch.
            if(!onlyLeft && (rightPeps.contains(pepL)))
            {
                // common peptide                
                commonCount++;
                
                if(p.includeLists)
                {
                    // getKey returns the right set's own matching element, so the Y columns show
                    // Y's hits and scores rather than X's.
                    pepR = rightPeps.getKey(pepL);
                
                    // Capacity 14 matches the common page's column count.
                    ArrayList<Object> comPepsRow = new ArrayList(14);


                    comPepsRow.add(pepL.getSequence().toString());

                    comPepsRow.add(pepL.getHitCount());
                    comPepsRow.add(pepL.getGoodRepresentingHit().getCorrectScore());
                    comPepsRow.add(pepL.getGoodRepresentingHit().getQuery().getScanTitle());


                    // Collects each hit's score for the mean and joins scores and scan titles with
                    // "; "; for scores 5.0 and 7.5 the loop builds "5.0; 7.5; ".
                    ArrayList<Double> scores = new ArrayList(pepL.getHitCount());
                    String scoreList = "", queryList = "";
                    for(PeptideHit ph : pepL.getHits())
                    {
                        scores.add(ph.getCorrectScore());
                        scoreList += ph.getCorrectScore() + "; ";
                        queryList += ph.getQuery().getScanTitle() + "; ";
                    }

                    // Drops the trailing separator, so "5.0; 7.5; " becomes "5.0; 7.5"; with no
                    // hits the strings stay empty and are left as they are.
                    if(scoreList.endsWith("; "))
                        scoreList = scoreList.substring(0, scoreList.length()-2);
                    if(queryList.endsWith("; "))
                        queryList = queryList.substring(0, queryList.length()-2);
                    comPepsRow.add(new BasicStatNumbers(scores).mean);

                    comPepsRow.add(scoreList);
                    comPepsRow.add(queryList);



                    comPepsRow.add(pepR.getHitCount());
                    comPepsRow.add(pepR.getGoodRepresentingHit().getCorrectScore());
                    comPepsRow.add(pepR.getGoodRepresentingHit().getQuery().getScanTitle());


                    // Same score gathering as for X, reusing the variables for the right-side
                    // peptide.
                    scores = new ArrayList(pepR.getHitCount());
                    scoreList = ""; queryList = "";
                    for(PeptideHit ph : pepR.getHits())
                    {
                        scores.add(ph.getCorrectScore());
                        scoreList += ph.getCorrectScore() + "; ";
                        queryList += ph.getQuery().getScanTitle() + "; ";
                    }

                    if(scoreList.endsWith("; "))
                        scoreList = scoreList.substring(0, scoreList.length()-2);
                    if(queryList.endsWith("; "))
                        queryList = queryList.substring(0, queryList.length()-2);
                    comPepsRow.add(new BasicStatNumbers(scores).mean);


                    comPepsRow.add(scoreList);
                    comPepsRow.add(queryList);

                    // Compat score is the mean of both sides' representing-hit confidences, e.g.
                    // 40 and 60 give 50.
                    comPepsRow.add((pepL.getGoodRepresentingHit().getComparableConfidence() + pepR.getGoodRepresentingHit().getComparableConfidence())/2);



                    commonPeps.addRow(comPepsRow);
                }
                
            }
            else 
            {
                // Reached for peptides found only in X, and for every peptide in single-set mode;
                // nothing is recorded when lists are off.
                if(p.includeLists)
                {

                    // leftPep unique
                    ArrayList<Object> uniqueLPepsRow = new ArrayList(8);

                    uniqueLPepsRow.add(pepL.getSequence().toString());

                    uniqueLPepsRow.add(pepL.getHitCount());
                    uniqueLPepsRow.add(pepL.getGoodRepresentingHit().getCorrectScore());
                    uniqueLPepsRow.add(pepL.getGoodRepresentingHit().getQuery().getScanTitle());


                    ArrayList<Double> scores = new ArrayList(pepL.getHitCount());
                    String scoreList = "", queryList = "";
                    for(PeptideHit ph : pepL.getHits())
                    {
                        scores.add(ph.getCorrectScore());
                        scoreList += ph.getCorrectScore() + "; ";
                        queryList += ph.getQuery().getScanTitle() + "; ";
                    }

                    if(scoreList.endsWith("; "))
                        scoreList = scoreList.substring(0, scoreList.length()-2);
                    if(queryList.endsWith("; "))
                        queryList = queryList.substring(0, queryList.length()-2);
                    uniqueLPepsRow.add(new BasicStatNumbers(scores).mean);

                    uniqueLPepsRow.add(scoreList);
                    uniqueLPepsRow.add(queryList);



                    // A single-sided peptide's compat score is just its own representing-hit
                    // confidence.
                    uniqueLPepsRow.add(pepL.getGoodRepresentingHit().getComparableConfidence());
                    


                    uniqueLPeps.addRow(uniqueLPepsRow);
                }
            }
        }
        // Only needed for the list: the Y-only count is derived later by subtraction, so this pass
        // is skipped when lists are off.
        if(!onlyLeft && p.includeLists)
        {
            for(PeptideSequenceWithHits pepR2 : rightPeps)
            {
                // Peptides also in X were already written to the common page by the first loop.
                if(!leftPeps.contains(pepR2))
                {

                    // rightPep unique
                    ArrayList<Object> uniqueRPepsRow = new ArrayList(8);

                    uniqueRPepsRow.add(pepR2.getSequence().toString());

                    uniqueRPepsRow.add(pepR2.getHitCount());
                    uniqueRPepsRow.add(pepR2.getGoodRepresentingHit().getCorrectScore());
                    uniqueRPepsRow.add(pepR2.getGoodRepresentingHit().getQuery().getScanTitle());


                    ArrayList<Double> scores = new ArrayList(pepR2.getHitCount());
                    String scoreList = "", queryList = "";
                    for(PeptideHit ph : pepR2.getHits())
                    {
                        scores.add(ph.getCorrectScore());
                        scoreList += ph.getCorrectScore() + "; ";
                        queryList += ph.getQuery().getScanTitle() + "; ";
                    }

                    if(scoreList.endsWith("; "))
                        scoreList = scoreList.substring(0, scoreList.length()-2);
                    if(queryList.endsWith("; "))
                        queryList = queryList.substring(0, queryList.length()-2);
                    uniqueRPepsRow.add(new BasicStatNumbers(scores).mean);

                    uniqueRPepsRow.add(scoreList);
                    uniqueRPepsRow.add(queryList);



                    uniqueRPepsRow.add(pepR2.getGoodRepresentingHit().getComparableConfidence());
                    


                    uniqueRPeps.addRow(uniqueRPepsRow);

                }


            }
        }
        
        
        
        // Venn input is the two set sizes plus the overlap; labels use the set-intersection symbol
        // to name the X-only, shared and Y-only regions.
        if(!onlyLeft)
        {
            VennParameters vParam = new VennParameters();
            vParam.setaTotal(leftPeps.size());
            vParam.setbTotal(rightPeps.size());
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

            VennReportPageModel vPage = new VennReportPageModel("Diagram", dsLegend, vParam);
            vPage.setPageIsFinal();
            report.addPage(vPage);
        }
        
        
        // The summary page follows the diagram, then the list pages.
        report.addPage(summaryPage);
        if(p.includeLists)
        {
            uniqueLPeps.setPageIsFinal();
            // Sorted on column 7, the compat score column of the unique pages.
            uniqueLPeps.sort(7, false);
            if(onlyLeft)
                report.addPage(uniqueLPeps);
            else
            {
                
                commonPeps.setPageIsFinal();
                // Column 13 is the compat score column of the common page.
                commonPeps.sort(13, false);
                uniqueRPeps.setPageIsFinal();
                uniqueRPeps.sort(7, false);

                report.addPage(commonPeps);
                report.addPage(uniqueLPeps);
                report.addPage(uniqueRPeps);
            }
        }
        
        
        
        // summary row
        ArrayList<Object> mainReportRow = new ArrayList(5);
        mainReportRow.add(summaryRowTitle);
        if(onlyLeft)
            mainReportRow.add(leftPeps.size());
        else
        {
            // With 10 peptides in X, 8 in Y and 3 shared, the row reads 7 unique in X, 3 common, 5
            // unique in Y, and a sum of 15, the size of the union.
            mainReportRow.add(leftPeps.size() - commonCount);
            mainReportRow.add(commonCount);
            mainReportRow.add(rightPeps.size() - commonCount);
            mainReportRow.add(leftPeps.size() + rightPeps.size() - commonCount);
        }
        
        
        summaryPage.addRow(mainReportRow);
        // Marked final only after its single row has been added.
        summaryPage.setPageIsFinal();
        
        
        
        return report;
    }

    
    
    
    
}
