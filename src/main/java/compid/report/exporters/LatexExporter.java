package compid.report.exporters;

import compid.report.ReportPageModel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Set;

import net.aavalla.utils.general.CastHelper;

public class LatexExporter
{
    /**
     * R helper that turns each cell into a percentage of its row's sum. For example, row (1,3)
     * becomes (25,75). A row summing to zero gives NaN or Inf.
     */
    private static final String R_percentifyRows=
"# sets row items to percent value of row's total sum\n" +
"percentifyRows <- function(x) {\n" +
"  y <- x\n" +
"  i <- 1\n" +
"  while (i<=length(x[,1])) {\n" +
"    j <- 1\n" +
"    while (j<=length(x[i,])) {\n" +
"      y[i,j] <- x[i,j] / sum(x[i,] ) * 100\n" +
"      j <- j + 1\n" +
"    }\n" +
"    i <- i + 1\n" +
"  }\n" +
"  y\n" +
"}\n";
    /**
     * R helper that reverses the rows and their names. A horizontal barplot draws the first row at
     * the bottom, so reversing puts the table's first row on top.
     */
    private static final String R_revRowOrder=
"# reverses the order of rows in a matrix-like 2D object\n" +
"revRowOrder <- function(x) {\n" +
"  y <- x\n" +
"  i <- 1\n" +
"  while (i<=length(x[,1])) {\n" +
"    y[i,] <- x[length(x[,1])-i+1,]\n" +
"    i <- i + 1\n" +
"  }\n" +
"  rownames(y) <- rev(rownames(x))\n" +
"  y\n" +
"}\n";

    /**
     * Writes a single page to the given stream with default formatting options
     * ( i.e. writeResults(stream,page," & "," \\\\","% ",true,true) )
     * @param stream the stream to write to
     * @param page the page data to write
     * @return number of lines written
     * @throws IOException if an error occurs writing to the stream
     */
    public static int writeResults(OutputStream stream, ReportPageModel page)
            throws IOException
    {
        // In the output, columns are joined by " & " and each row ends with " \\".
        return writeResults(stream,page," & "," \\\\","% ",true,true);
    }

    /**
     * Writes a single page to the given stream, with customizable options for formatting
     * @param stream the stream to write to
     * @param page the page data to write
     * @param separator the symbol(s) to denote a column division
     * @param lineEnd the string to write at the end of a line
     * @param preComment the string to write before a comment line
     * @param writeHeader whether to write page/table titles
     * @param writeColNames whether to write column names before the data
     * @return number of lines written
     * @throws IOException if an error occurs writing to the stream
     */
    public static int writeResults(OutputStream stream, ReportPageModel page,
            String separator, String lineEnd, String preComment, boolean writeHeader,
            boolean writeColNames)
            throws IOException
    {
        // Null formatting strings are written as nothing rather than as "null".
        if(separator==null)separator="";
        if(lineEnd==null)lineEnd="";
        if(preComment==null)preComment="";
        int linesWritten=0;
        // The writer is flushed but never closed, so the caller's stream stays open and remains
        // the caller's to close.
        BufferedWriter out=new BufferedWriter(new OutputStreamWriter(stream));
        if(writeHeader)
        {
            // write titles
            out.write(preComment+page.getTitle()+lineEnd); out.newLine();
            out.write(preComment+page.getSubTitle()+lineEnd); out.newLine();
            linesWritten+=2;
        }
        if(writeColNames)
        {
            // write column names
            for(int c=0;c < page.getColumnCount();c++)
            {
                out.write(page.getColumnName(c));
                // The last column gets lineEnd instead of separator, so no row has a trailing
                // separator.
                if(c==page.getColumnCount()-1) out.write(lineEnd);
                else out.write(separator);
            }
            out.newLine();
            linesWritten++;
        }
        for(int r=0;r < page.getRowCount();r++)
        {
            for(int c=0;c < page.getColumnCount();c++)
            {
                out.write(page.getValueAt(r,c).toString());
                if(c==page.getColumnCount()-1) out.write(lineEnd);
                else out.write(separator);
            }
            out.newLine();
            linesWritten++;
        }
        out.flush();
        // The count is 2 for the titles, 1 for the column names, plus one per data row.
        return linesWritten;
    }

    /**
     * Writes an R script that draws the page as a horizontal barplot into a PostScript file.
     * Column 0 supplies the bar labels; skipColumns uses page column indices.
     */
    public static void writeToR_createBarPlot(OutputStream stream, ReportPageModel page,
            String tableVarName, Set<Integer> skipColumns, boolean percentagePlot, boolean beside,
            boolean writeSubName, String colLabelName, String rowLabelName, String imageOutputFile)
            throws IOException
    {
        if(colLabelName==null)colLabelName="";
        if(rowLabelName==null)rowLabelName="";
        if(skipColumns==null)skipColumns=new HashSet(0);
        if(tableVarName==null||tableVarName.trim().length()<1)tableVarName="x";
        tableVarName=tableVarName.trim();
        
        BufferedWriter out=new BufferedWriter(new OutputStreamWriter(stream));
        out.write("# "+page.getTitle()); out.newLine();
        out.write("# "+page.getSubTitle()); out.newLine();
        out.newLine();
        out.write(R_revRowOrder); // function to flip order of rows
        if(percentagePlot)
            out.write(R_percentifyRows);
        out.newLine();
        // Flush before writeToR_inputData writes through its own writer onto the same stream.
        // Otherwise the helper functions could end up after the data.
        out.flush();
        writeToR_inputData(stream, page, tableVarName, skipColumns);
        // Height in inches grows with the row count. For example, 28 rows give 9*28/28+2 = 11
        // inches.
        out.write("postscript(file=\"");out.write(imageOutputFile);out.write("\",horizontal=F,paper=\"special\", "
                + "width=8.26, height=9*length("+tableVarName+"[,1])/28+2)");out.newLine();
        out.write("par(mar=c(4.9,");
        int longestRowName=0;
        for(int r=0;r<page.getRowCount();r++)
        {
            if(page.getValueAt(r, 0).toString().length() > longestRowName)
                longestRowName=page.getValueAt(r, 0).toString().length();
        }
        // The left margin in text lines grows with the longest row label. For example, 20
        // characters give 20*11/20+1 = 12 lines.
        double marLeft=(longestRowName*11.0)/20.0+1;
        int marUp;
        // Top margin: 2 lines with no title and no subtitle shown, 4 with both, 3 with one.
        if(page.getTitle().trim().length()<1
                && (!writeSubName || page.getSubTitle().trim().length()<1))marUp=2;
        else if(page.getTitle().trim().length()>=1
                && writeSubName && page.getSubTitle().trim().length()>=1)marUp=4;
        else marUp=3;
        out.write(marLeft+","+marUp);
        out.write(",2))");
        out.newLine();
        // t() turns each table row into one bar, split or grouped by the data columns.
        out.write("barplot(t(as.matrix(");
        if(percentagePlot) out.write("percentifyRows(");
        out.write("revRowOrder("+tableVarName+")");
        if(percentagePlot) out.write(")");
        out.write(")),beside=");
        if(beside)out.write("T");else out.write("F");
        out.write(",horiz=T,legend.text=T,xlab=\""+rowLabelName+"\",ylab=\""+colLabelName+"\"");
        out.write(",main=\""+page.getTitle());
        // The Java literal writes backslash-n, which R reads as a line break inside the title.
        if(writeSubName)out.write("\\n"+page.getSubTitle());
        out.write("\"");
        out.write(",las=1)");
        out.newLine();
        out.write("dev.off()");
        out.newLine();
        out.flush();
    }

    /**
     * Writes the page as R vectors combined into a data frame. Column 0 becomes the row names and
     * is never data. Returns 6 lines plus one per column kept.
     */
    public static int writeToR_inputData(OutputStream stream, ReportPageModel page, String tableVarName,
            Set<Integer> skipColumns)
            throws IOException
    {
        if(skipColumns==null)skipColumns=new HashSet(0);
        if(tableVarName==null||tableVarName.trim().length()<1)tableVarName="x";
        tableVarName=tableVarName.trim();
        int linesWritten=0;
        BufferedWriter out=new BufferedWriter(new OutputStreamWriter(stream));
        // row labels
        out.write(tableVarName+"_rLabs <- c(");
        for(int i=0;i<page.getRowCount();i++)
        {
            if(i>0)out.write(",");
            out.write("\""+page.getValueAt(i, 0)+"\""); // first column contains row names
        }
        out.write(")");
        out.newLine(); linesWritten++;
        // column labels
        out.write(tableVarName+"_cLabs <- c(");
        int labelsWritten=0;
        for(int i=1;i<page.getColumnCount();i++) // first column contains row names
        {
            if(!skipColumns.contains(i))
            {
                if(labelsWritten>0)out.write(",");
                labelsWritten++;
                String cName=page.getColumnCount()<i?Integer.toString(i):page.getColumnName(i);
                out.write("\""+cName+"\"");
            }
        }
        out.write(")");
        out.newLine(); linesWritten++;
        // R columns are numbered without gaps. For example, skipping page column 2 of 1..3 makes
        // page column 3 into _col2.
        int cinr=0; // column number in R output
        // column data
        for(int c=1;c<page.getColumnCount();c++) // first column is row names
        {
            if(!skipColumns.contains(c))
            {
                cinr++;
                out.write(tableVarName+"_col"+cinr+" <- c(");
                for(int r=0;r<page.getRowCount();r++)
                {
                    if(r>0)out.write(",");
                    Object value=page.getValueAt(r, c);
                    // Numeric values are written bare and all others in double quotes, so R reads
                    // them as numbers or strings.
                    boolean num=CastHelper.isNumerical(value);
                    if(!num)out.write("\"");
                    out.write(value.toString());
                    if(!num)out.write("\"");
                }
                out.write(")");
                out.newLine(); linesWritten++;
            }
        }
        // concatenated matrix
        out.write(tableVarName+" <- data.frame(");
        for(int i=1;i<=cinr;i++)
        {
            if(i>1)out.write(",");
            out.write(tableVarName+"_col"+i);
        }
        out.write(")");
        out.newLine(); linesWritten++;
        out.write("colnames("+tableVarName+") <- "+tableVarName+"_cLabs");
        out.newLine(); linesWritten++;
        out.write("rownames("+tableVarName+") <- "+tableVarName+"_rLabs");
        out.newLine(); linesWritten++;
        
        out.newLine(); linesWritten++;
        out.flush();
        return linesWritten;
    }
}
