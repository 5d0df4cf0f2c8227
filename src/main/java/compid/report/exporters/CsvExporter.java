/*
 * Defines a text export job whose parameter set describes how a report table is laid out as
 * delimited lines: the output file, whether page titles and column-name rows are written, whether
 * table start and end lines appear only between tables, and the strings used at header starts,
 * before and after tables, at row starts, between columns and at row ends.
 * getNonfinalEditableParameters returns a new parameter set holding these defaults for editing.
 */
package compid.report.exporters;

import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.OutputFile;
import net.aavalla.utils.jobpool.parameters.validators.OutputFileValidator;

public class CsvExporter extends Exporter
{
    public class CsvExporterParams extends ExporterParams
    {
        @FieldAnnotations(name="Output file",description="Text file",
                validator=OutputFileValidator.class)
        private OutputFile outputFile=null;
        @FieldAnnotations(name="Include table headers",
                description="If selected, includes page titles")
        private boolean headers=true;
        @FieldAnnotations(name="Include column names",
                description="If selected, column names will be written as ordinary rows<br/>"+
                        " in the beginning of each table")
        private boolean columnNames=true;
        /**
         * Off by default, so, per its description, start and end lines also come before the first
         * table and after the last one.
         */
        @FieldAnnotations(name="Table start/end lines only in-between",
                description="If selected, table start and end lines are only written<br/>in "+
                        "between tables as in not before the first or after the last table")
        private boolean tableStartEndsOnlyBetween=false;
        @FieldAnnotations(name="Header line start",
                description="Added in the beginning of each header (titles) line")
        private String preHeader="%";
        @FieldAnnotations(name="Table start line",
                description="Line to add before each table")
        private String tableStartLine="";
        @FieldAnnotations(name="Table start line",
                description="Line to add after each table")
        private String tableEndLine="";
        @FieldAnnotations(name="Row start",
                description="String to add before each table row")
        private String rowStart="";
        @FieldAnnotations(name="Column separator",
                description="Separator string to insert between table columns")
        private String colSeparator="&";
        /**
         * The defaults follow LaTeX tabular syntax: "%" opens a comment line, "&" separates
         * columns, and this Java literal holds two backslash characters, the LaTeX row break.
         */
        @FieldAnnotations(name="Row end",
                description="String to add to each table row's end")
        private String rowEnd="\\\\";

        public CsvExporterParams()
        {
            setDescription("Exports report to a text file");
        }
    }

    @Override
    protected Object work(ExporterParams params)
    {
        throw new UnsupportedOperationException("Not supported yet.");//TODO implement work
    }

    @Override
    protected ExporterParams getNonfinalEditableParameters()
    {
        return new CsvExporterParams();
    }
}
