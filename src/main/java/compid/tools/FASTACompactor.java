/*
 * Copies each entry of a FASTA protein file whose header line contains a given text, ignoring
 * case, into a new FASTA file. work() checks the input and detects its line-ending style. It then
 * skips to the first header and reads one entry at a time: the header plus all sequence lines
 * joined, up to the next header or end of file. Matching entries are counted, screened by
 * comparing the ProtSeq length with the raw sequence length, and written with the raw sequence
 * split into 70-character lines. Progress is reported once per entry from characters read against
 * file size.
 */
package compid.tools;

import compid.data.DAOException;
import compid.data.tuples.ProtSeq;
import compid.importers.FASTAImporter;
import compid.importers.ImportException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.aavalla.utils.general.FastaUtils;
import net.aavalla.utils.general.FileUtils;
import net.aavalla.utils.general.StrUtils;
import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.ParameterizedJob;
import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.InputFile;
import net.aavalla.utils.jobpool.parameters.OutputFile;
import net.aavalla.utils.jobpool.parameters.ParameterCollection;
import net.aavalla.utils.jobpool.parameters.validators.InputFileValidator;
import net.aavalla.utils.jobpool.parameters.validators.OutputFileValidator;
import net.aavalla.utils.jobpool.parameters.validators.StringValidator;

public class FASTACompactor extends ParameterizedJob<Object, FASTACompactor.FASTACompactorParams>
{
    /**
     * A matching entry is erroneous when its ProtSeq length is below 95% of the raw sequence
     * length; for 100 raw characters, a length of 94 counts and 95 does not.
     */
    private static final double MINAARATIOINSEQUENCE = 0.95;
    /**
     * The run fails on the 501st erroneous entry, since the check is strictly greater than.
     */
    private static final int MAXERRONEUSSEQUENCES = 500;


    /**
     * Holds the three values work() reads; each field's annotation supplies its label, help text
     * and validator.
     */
    public class FASTACompactorParams extends ParameterCollection
    {
        @FieldAnnotations(name = "Input file", description = "Protein sequence database in FASTA format", validator = InputFileValidator.class)
        private InputFile sourceFile;
        @FieldAnnotations(name = "Output file", description = "Output file (FASTA), will be overwritten", validator = OutputFileValidator.class)
        private OutputFile destinationFile;

        /**
         * The text is compared against the whole trimmed header line, including the leading '>',
         * so the default matches any header containing it anywhere.
         */
        @FieldAnnotations(name = "Match string",
                description = "Output file will contain only sequences which contain this string in their description. \nCase is ignored.",
                validator = StringValidator.class,
                validatorSettings = {"1", "128", "$$$[NULL]$$$_represents_null"})
        private String matchString = "[Homo sapiens]";


        public FASTACompactorParams()
        {
            super();
            setDescription("Copies a subset of sequences from a protein sequence<br/>database given as input.");
            setHelpID("compactor");
        }

        public File getSourceFile()
        {
            return sourceFile;
        }

        public File getDestinationFile()
        {
            return destinationFile;
        }

        public String getMatchString()
        {
            return matchString;
        }
    }


    /**
     * Basic constructor
     */
    public FASTACompactor()
    {
        super();
        addCategory(JobCategory.FILESYSTEM);
        setName("FASTA database compactor");
    }


    @Override
    public FASTACompactorParams getNonfinalEditableParameters()
    {
        // Each call builds a new collection with default values, so no parameter state is shared
        // between calls.
        return new FASTACompactorParams();
    }


    @Override
    public Object work(FASTACompactorParams params)
    {
        FileReader fileReader = null;
        BufferedReader bufReader = null;

        FileWriter fileWriter = null;
        BufferedWriter bufWriter = null;

        // Counts only entries that matched the header filter; non-matching entries are never
        // screened.
        int erroneusSequencesCount = 0;

        // Check if input file exists and is readable
        if (!params.getSourceFile().exists())
            throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, params.getSourceFile().toString());
        // Both checks run before the destination is opened, so a missing or unreadable input
        // leaves the output file untouched.
        if (!params.getSourceFile().canRead())
            throw new ImportException(ImportException.ExceptionType.FILENOTREADABLE, params.getSourceFile().toString());

        // Find out the EOLStyle of the input file
        FileUtils.EOLStyle eolStyle = FileUtils.EOLStyle.UNKNOWN;
        try
        {
            eolStyle = FileUtils.getFileEOLStyle(params.getSourceFile());
        }
        catch (FileNotFoundException ex)
        {
            throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, params.getSourceFile().toString());
        }
        catch (IOException ioex)
        {
            throw new ImportException(ImportException.ExceptionType.FILENOTREADABLE, params.getSourceFile().toString());
        }
        // Falls back to the SYSTEM style so that every line written still gets a concrete ending.
        if (eolStyle.equals(FileUtils.EOLStyle.UNKNOWN))
            eolStyle = FileUtils.EOLStyle.SYSTEM;

        // Store size for progress reportin
        long fileSize = params.getSourceFile().length();
        // Sums line lengths without their terminators, so the percentage undercounts: 100 lines of
        // 60 characters plus LF make a 6100-byte file but reach only 6000. An empty file throws
        // during the header search, before any division by its size.
        long curChars = 0;

        // Conversion prepare
        String matchUpper = params.getMatchString().toUpperCase();
        int matchingSequencesCount = 0;

        try
        {
            fileReader = new FileReader(params.getSourceFile());
            bufReader = new BufferedReader(fileReader, FASTAImporter.FILEBUFFERSIZE);

            // Opening the writer empties the destination; if a later step throws, the file keeps
            // only what was already written.
            fileWriter = new FileWriter(params.getDestinationFile());
            bufWriter = new BufferedWriter(fileWriter, FASTAImporter.FILEBUFFERSIZE);

            // Read FASTA section (there must be at least 1 section!)
            String nextFullHeaderLine;

            // Advance to the first header-line (accession-description line)
            do
            {
                // Lines before the first header are consumed and ignored; each line is trimmed
                // before its type is checked.
                nextFullHeaderLine = bufReader.readLine();
                if (nextFullHeaderLine == null) // That means end of file occured
                {
                    throw new ImportException(
                        ImportException.ExceptionType.FASTA_INCORRECTFORMAT,
                        "File " + params.getSourceFile().getName() + " is not in " + "FASTA format. (Didn't find any headers.)");
                }
                curChars += nextFullHeaderLine.length();
                nextFullHeaderLine = nextFullHeaderLine.trim();
            }
            while (FastaUtils.getFastaLineType(nextFullHeaderLine) != FastaUtils.FastaLineType.HEADER);

            // Convert the sequences
            while (nextFullHeaderLine != null)
            {
                // Progress is reported before the entry body is read, so it reflects the position
                // just after the header line.
                reportProgress((int) Math.round(100D * curChars / (double) fileSize));

                // Load sequence lines
                boolean entryComplete = false;
                StringBuilder sequenceBuilder = new StringBuilder();
                String fullHeaderLine = nextFullHeaderLine;

                // A header line ends the current entry and becomes the next entry's header. Lines
                // of any type other than header or sequence are dropped.
                while (!entryComplete)
                {
                    String line = bufReader.readLine();

                    if (line == null) // Physical end of file
                    {
                        entryComplete = true;
                        nextFullHeaderLine = null;
                    }
                    else
                    {
                        curChars += line.length();
                        line = line.trim();
                        switch (FastaUtils.getFastaLineType(line))
                        {
                            case HEADER:
                                nextFullHeaderLine = line;
                                entryComplete = true;
                                break;

                            case SEQUENCE:
                                sequenceBuilder.append(line);
                                break;

                            default:
                                break;
                        }
                    }
                }

                // Non-matching entries are still read in full, which keeps the reader aligned on
                // the next header.
                if (fullHeaderLine.toUpperCase().contains(matchUpper)) // matches!
                {
                    matchingSequencesCount += 1;

                    // Verify protein sequence validity
                    ProtSeq protSeq = new ProtSeq(sequenceBuilder.toString(), true);

                    // An entry with no sequence lines gives 0/0 = NaN; NaN < 0.95 is false, so
                    // such an entry is written but not counted as erroneous.
                    double ratioOfAA = (double) protSeq.getLength() / (double) sequenceBuilder.length();

                    if (ratioOfAA < MINAARATIOINSEQUENCE)
                    {
                        System.out.println("DEBUG: sequence has "
                                               + (sequenceBuilder.length() - protSeq.getLength())
                                               + " non-AA symbols (they were removed)");
                        System.out.println("       remaining size: " + protSeq.getLength());

                        // The raw sequence, not the ProtSeq, is written below, so flagged symbols
                        // stay in the output.
                        erroneusSequencesCount += 1;

                        if (erroneusSequencesCount > MAXERRONEUSSEQUENCES)
                        {
                            throw new ImportException(ImportException.ExceptionType.FASTA_INCORRECTFORMAT,
                            "File " + params.getSourceFile().getName() + " is not in "
                                    + "FASTA format. (Too many erroneus sequences.)");
                        }
                    }

                    // Write to file in specified format
                    bufWriter.write(fullHeaderLine + eolStyle.EOL());
                    // Writes the sequence at 70 characters per line, whatever line width the input
                    // used.
                    String[] splitOrigSeq = StrUtils.slice(sequenceBuilder.toString(), 70);
                    for (int i = 0; i < splitOrigSeq.length; i++)
                        bufWriter.write(splitOrigSeq[i] + eolStyle.EOL());

                } // else - not a matching sequence


            } // End of Main sequence conversion loop

            System.out.println("DEBUG: There were " + erroneusSequencesCount + " erroneus sequences");
            // Closing here flushes the buffered output before the result is returned; the second
            // close in finally then does nothing.
            bufWriter.close();
            // The job result is a summary message with the number of matching entries, including
            // any flagged as erroneous.
            return "Output file has " + matchingSequencesCount + " matching sequences.";

        }
        catch (FileNotFoundException ex)
        {
            throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, params.getSourceFile().getAbsolutePath());
        }
        catch (IOException ex)
        {
            // Read and write failures are both wrapped, so callers only ever see ImportException.
            throw new ImportException(ex);
        }
        catch (DAOException ex)
        {
            throw new ImportException(ex);
        }
        finally
        {
            // Errors while closing are swallowed, so they cannot replace an exception already
            // leaving the try block.
            try
            {
                if (bufReader != null)
                    bufReader.close();
                if (fileReader != null)
                    fileReader.close();
                if (bufWriter != null)
                    bufWriter.close();
                if (fileWriter != null)
                    fileWriter.close();
            }
            catch (Exception ex)
            { }
        }
    }

}
