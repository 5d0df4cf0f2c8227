package compid.tools;

import compid.data.DAOException;
import compid.data.tuples.ProtSeq;
import compid.data.tuples.Protein;
import compid.importers.FASTAImporter;
import compid.importers.ImportException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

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

public class FASTARandomizer
	extends ParameterizedJob<Object, FASTARandomizer.FASTARandomizerParams>
{
    private static final double MINAARATIOINSEQUENCE = 0.95;
    private static final int MAXERRONEUSSEQUENCES = 500;
    private static final String PREFIX_RND = "RND-";
    private static final String PREFIX_REV = "REV-";
    private static final String PREFIX_RND_DESC = "Randomized, was ";
    private static final String PREFIX_REV_DESC = "Reversed, was ";

    public static enum RandomizerType { Reverse, Random }

    public class FASTARandomizerParams
        extends ParameterCollection
    {
        @FieldAnnotations(name = "Input file", description = "Protein sequence database in FASTA format", validator = InputFileValidator.class)
        private InputFile sourceFile;
        @FieldAnnotations(name = "Output file", description = "Output file (FASTA), will be overwritten", validator = OutputFileValidator.class)
        private OutputFile destinationFile;

        @FieldAnnotations(name = "AA Reordering method", description = "Reverse or Randomize protein sequences")
        private RandomizerType reorderType = RandomizerType.Reverse;

        @FieldAnnotations(name = "Keep accessions", description = "If selected, original accessions will be kept (not recommended!). <br/>Otherwise they'll be prefixed.")
        private boolean keepAccessions = false;

        @FieldAnnotations(name = "Include original sequences", description = "If selected, original sequences will be included in the output file.")
        private boolean append = false;


        public FASTARandomizerParams()
        {
            super();
            setDescription("Creates a decoy database from given protein database<br/>by randomizing or reversing the sequences.");
            setHelpID("decoy");
        }

        public File getSourceFile()
        {
            return sourceFile;
        }

        public File getDestinationFile()
        {
            return destinationFile;
        }

        public RandomizerType getReorderType()
        {
            return reorderType;
        }

        public boolean getKeepAccessions()
        {
            return keepAccessions;
        }


        @Override
        public synchronized String validateFieldRelations()
        {
            if (keepAccessions && append)
                return "Cannot keep old accessions AND keep original sequences";
            else
                return super.validateFieldRelations();
        }
    }





    /**
     * Basic constructor
     */
    public FASTARandomizer()
    {
        super();
        addCategory(JobCategory.FILESYSTEM);
        setName("Decoy Protein Database creator (FASTA)");
    }


    @Override
    public FASTARandomizerParams getNonfinalEditableParameters()
    {
        return new FASTARandomizerParams();
    }


    @Override
    public Object work(FASTARandomizerParams params)
    {
        FileReader fileReader = null;
        BufferedReader bufReader = null;

        FileWriter fileWriter = null;
        BufferedWriter bufWriter = null;

        int erroneusSequencesCount = 0;

        String prefix = (params.getReorderType().equals(RandomizerType.Reverse) ? PREFIX_REV : PREFIX_RND);
        String prefixDesc = (params.getReorderType().equals(RandomizerType.Reverse) ? PREFIX_REV_DESC : PREFIX_RND_DESC);
        if (params.getKeepAccessions())
            prefix = "";

        // Check if input file exists and is readable
        if (!params.getSourceFile().exists())
            throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, params.getSourceFile().toString());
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
        if (eolStyle.equals(FileUtils.EOLStyle.UNKNOWN))
            eolStyle = FileUtils.EOLStyle.SYSTEM;

        // Store size for progress reportin
        long fileSize = params.getSourceFile().length();
        long curChars = 0;

        try
        {
            fileReader = new FileReader(params.getSourceFile());
            bufReader = new BufferedReader(fileReader, FASTAImporter.FILEBUFFERSIZE);

            fileWriter = new FileWriter(params.getDestinationFile());
            bufWriter = new BufferedWriter(fileWriter, FASTAImporter.FILEBUFFERSIZE);

            // Read FASTA section (there must be at least 1 section!)
            String nextFullHeaderLine;

            // Advance to the first header-line (accession-description line)
            do
            {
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
                reportProgress((int) Math.round(100D * curChars / (double) fileSize));

                // Load sequence lines
                boolean entryComplete = false;
                StringBuilder sequenceBuilder = new StringBuilder();
                String fullHeaderLine = nextFullHeaderLine;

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

                // Verify protein sequence validity
                ProtSeq protSeq = new ProtSeq(sequenceBuilder.toString(), true);

                double ratioOfAA = (double) protSeq.getLength() / (double) sequenceBuilder.length();

                if (ratioOfAA < MINAARATIOINSEQUENCE)
                {
                    System.out.println("DEBUG: sequence has "
                                            + (sequenceBuilder.length() - protSeq.getLength())
                                            + " non-AA symbols (they were removed)");
                    System.out.println("       remaining size: " + protSeq.getLength());

                    erroneusSequencesCount += 1;

                    if (erroneusSequencesCount > MAXERRONEUSSEQUENCES)
                    {
                        throw new ImportException(ImportException.ExceptionType.FASTA_INCORRECTFORMAT,
                        "File " + params.getSourceFile().getName() + " is not in "
                                + "FASTA format. (Too many erroneus sequences.)");
                    }
                }

                // Write to file in specified format
                ArrayList<Protein> protsSharingSeq = new ArrayList<Protein>();

                String[] headers = fullHeaderLine.split("\u0001");
                headers[0] = headers[0].substring(1); // remove first '>'

                for (int h = 0; h < headers.length; ++h)
                {
                    String descr = "";
                    String idFull = "";

                    String[] idAndDescrParts = headers[h].split("\\s", 2);

                    if (idAndDescrParts.length >= 1)
                    {
                        idFull = idAndDescrParts[0];
                        if (idAndDescrParts.length >= 2)
                            descr = idAndDescrParts[1];
                    }

                    int prefixPos = idFull.indexOf('|') + 1;

                    if (prefixPos < 2 || prefixPos > 4)
                        prefixPos = 0;
                    else
                    {
                        while (prefixPos < idFull.length() && idFull.charAt(prefixPos) == '|')
                            prefixPos += 1;
                    }

                    String idFixed = idFull.substring(0, prefixPos) + prefix + idFull.substring(prefixPos, idFull.length());

                    protsSharingSeq.add(new Protein(idFixed, prefixDesc + descr, "<tmp>"));
                }

                if (params.append)
                {
                    bufWriter.write(fullHeaderLine + eolStyle.EOL());
                    String[] splitOrigSeq = StrUtils.slice(sequenceBuilder.toString(), 70);
                    for (int i = 0; i < splitOrigSeq.length; i++)
                        bufWriter.write(splitOrigSeq[i] + eolStyle.EOL());
                }

                bufWriter.write(">");

                for (int i = 0; i < protsSharingSeq.size(); ++i)
                {
                    Protein p = protsSharingSeq.get(i);

                    if (i > 0)
                        bufWriter.write(1);
                    bufWriter.write(p.getAccession() + " " + p.getDescription());
                }
                bufWriter.write(eolStyle.EOL());

                String randSeq;

                if (params.getReorderType().equals(RandomizerType.Reverse))
                    randSeq = protSeq.getSequence().componentsInReversedOrder().toString();
                else
                    randSeq = protSeq.getSequence().componentsInRandomOrder().toString();

                String[] splitSeq = StrUtils.slice(randSeq, 70);
                for (int i = 0; i < splitSeq.length; i++)
                    bufWriter.write(splitSeq[i] + eolStyle.EOL());


            } // End of Main sequence conversion loop

            System.out.println("DEBUG: There were " + erroneusSequencesCount + " erroneus sequences");
            bufWriter.close();
            return null;

        }
        catch (FileNotFoundException ex)
        {
            throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, params.getSourceFile().getAbsolutePath());
        }
        catch (IOException ex)
        {
            throw new ImportException(ex);
        }
        catch (DAOException ex)
        {
            throw new ImportException(ex);
        }
        finally
        {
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
