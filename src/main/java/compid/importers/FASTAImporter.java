package compid.importers;

import compid.data.DAOException;
import compid.data.DAOFactory;
import compid.data.UpdateHandler;
import compid.data.tuples.ProtSeq;
import compid.data.tuples.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import net.aavalla.utils.general.FastaUtils;
import net.aavalla.utils.general.RetrievalHashSet;
import net.aavalla.utils.jobpool.Job;
import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.JobPriority;
import net.aavalla.utils.jobpool.ParameterizedJob;
import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.InputFile;
import net.aavalla.utils.jobpool.parameters.ParameterCollection;
import net.aavalla.utils.jobpool.parameters.validators.InputFileValidator;

/**
 * Imports sequences from the specified FASTA file for those proteins in the
 * database which don't have one yet.
 * 
 */
public class FASTAImporter extends ParameterizedJob<Object, FASTAImporter.FASTAImporterParams> {

    
    private static final int BATCHSIZE = 30000;
    public static final int FILEBUFFERSIZE = 8 * 1048576;
    private static final double MINAARATIOINSEQUENCE = 0.95;
    private static final int MAXERRONEUSSEQUENCES = 500;

    //~ Methods --------------------------------------------------------------------------------------------------------
      
    // <editor-fold defaultstate="collapsed" desc="Main Worker Job">
    @Override
    protected Object work(FASTAImporterParams importerParams) throws Throwable {

        RetrievalHashSet<Protein> newSeqs;
        FastaParserParams fpp = new FastaParserParams();

        
        SequencelessProteinFinder finder = new SequencelessProteinFinder();
        fpp.protsToUpdate = waitSubJob(finder);
        if(cancelPending()) return CANCELLEDRESULT;
        fpp.importerParams = importerParams;
        int sequencelessCount = fpp.protsToUpdate.size();
        
        if(sequencelessCount == 0)
            return "Database contains no proteins without a sequence.";
        
        //parse file for subset of sequences
        FastaParser parser = new FastaParser(fpp);
        newSeqs = waitSubJob(parser);
        if(cancelPending()) return CANCELLEDRESULT;
        if(newSeqs.size() == 0)
            return "No sequences added. Database still contains \n" + 
                    sequencelessCount + " proteins without a sequence."; 
          
        //insert the lot into the database
        SequenceInjecter injecter = new SequenceInjecter(newSeqs);
        
        this.setSupportsCancellation(false);
        
        //pass it on into the db
        waitSubJob(injecter);
        
        return newSeqs.size() + " protein sequences added. Database now "
                + "contains " + (sequencelessCount-newSeqs.size()) + " proteins without sequence.";
    }//work
    
    
    // </editor-fold>

    private class SequencelessProteinFinder
            extends Job<RetrievalHashSet<Protein>, Object> {

        public SequencelessProteinFinder() {
            this.setName("Sequenceless protein finder");
            this.addCategory(JobCategory.DB_READ);
            this.addConflictingCategory(JobCategory.DB_WRITE);
        }
        @Override
        protected RetrievalHashSet<Protein> work(Object p) {
            return DAOFactory.getInstance().getQueryHandler().getAllProteinsWithoutSequence();
        }

        
    }
    // <editor-fold defaultstate="collapsed" desc="File Reading / Parsing">
    private class FastaParserParams {

        private RetrievalHashSet<Protein> protsToUpdate;
        private FASTAImporterParams importerParams;

        
    }
    
    private class FastaParser
            extends Job<RetrievalHashSet<Protein>, FastaParserParams> {

        private FastaParser(FastaParserParams p) {
            super(p);
            this.setName("FASTA parser");
            this.setSupportsCancellation(true);
            this.addCategory(JobCategory.MEMORY);
            this.addCategory(JobCategory.FILESYSTEM);
        }
        
        /**
         * Will go through the specified FASTA file one by one, and try to process
         * the sequences it finds.
         * 
         * But the important thing is, we have to assume that FASTA files can be very big.
         * So we can't simply load them into memory as a whole and CANNOT apply regular
         * expressions to the complete content. We have to read them as stream
         * and process the contents as we go, line by line from a reader.
         * 
         * @param p
         * @return
         * @throws Throwable
         */
        @Override
        protected RetrievalHashSet<Protein> work(FastaParserParams p) throws Throwable {
            
            RetrievalHashSet<Protein> protsToUpdate = p.protsToUpdate;
            FASTAImporterParams params = p.importerParams;
            
            System.out.println("DEBUG: Starting update now. There are " + protsToUpdate.size() + " proteins needing sequences");
            FileReader fileReader = null;
            BufferedReader bufReader = null;
            int erroneusSequencesCount = 0;
            int fastaHeaderCount = 0;
            
            if(params.getFastaFile().exists() == false)
                throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, 
                                                params.getFastaFile().toString());
            if(params.getFastaFile().canRead() == false)
                throw new ImportException(ImportException.ExceptionType.FILENOTREADABLE, 
                                                params.getFastaFile().toString());
            
            try {

                RetrievalHashSet<Protein> updatedProts = new RetrievalHashSet<Protein>(512);
                long fileSize = params.getFastaFile().length(); //for progressmeter
                long curBytes = 0; //tracking for progress, updated manually
                
                fileReader = new FileReader(params.getFastaFile());
                bufReader = new BufferedReader(fileReader, FILEBUFFERSIZE);
        
                //a header line can hold several stacked headers (separated by \1);
                //skip everything before the first header line
                String nextFullHeaderLine; 
                
                do{
                    nextFullHeaderLine = bufReader.readLine();
                    if(nextFullHeaderLine == null) //end of file, no headers found at all
                        throw new ImportException(ImportException.ExceptionType.FASTA_INCORRECTFORMAT, 
                                                    "File " + params.getFastaFile().getName() + 
                                                    " is not in " +"FASTA format. \n(Didn't find any headers.)");
                    curBytes += nextFullHeaderLine.length();
                    nextFullHeaderLine = nextFullHeaderLine.trim();
                }while(FastaUtils.getFastaLineType(nextFullHeaderLine) != FastaUtils.FastaLineType.HEADER);
                
                while(nextFullHeaderLine != null && protsToUpdate.isEmpty() == false){
                    //report progress based on the characters read so far
                    this.reportProgress((int)Math.round((double)(100L*curBytes)/(double)fileSize));
                    //we start with a header line presumably
                    boolean entryComplete = false;
                    StringBuilder sequenceBuilder = new StringBuilder();
                    String fullHeaderLine = nextFullHeaderLine;
                    //sequence continues through multiple lines, read until next header
                    while(entryComplete == false){
                        if(this.cancelPending())
                            throw CANCELLEDRESULT;
                        else{
                            String line = bufReader.readLine();
                            if(line == null){
                                entryComplete = true; //mark that we are done with the complete file
                                nextFullHeaderLine = null; //set to terminate main while loop
                                curBytes = fileSize; //marks completition for UI
                            }else{
                                curBytes += line.length();
                                line = line.trim();
                                switch(FastaUtils.getFastaLineType(line)){
                                    case HEADER:
                                        nextFullHeaderLine = line; 
                                        entryComplete = true;
                                        break;
                                    case SEQUENCE:
                                        sequenceBuilder.append(line);
                                        break;
                                }
                            }
                        }
                    }//entry not yet complete
                    //ok, header and sequence are both available now
                    
                    String[] headers = (fullHeaderLine.split("\u0001")); //stacked headers are separated by \1
                    //remove the >
                    headers[0] = headers[0].substring(1);
                    RetrievalHashSet<String> accs = new RetrievalHashSet<String>(headers.length * 3);
                    ProtSeq protSeq = null;
                    
                    for(int h = 0; h < headers.length; h++){
                        String descr = "";
                        String idFull = "";
                        String[] idAndDescrParts = headers[h].split("\\s", 2); //will split id from description
                        if(idAndDescrParts.length >= 1){
                            idFull = idAndDescrParts[0]; //ID
                            if(idAndDescrParts.length >= 2)
                                descr = idAndDescrParts[1]; //DESCRIPTION
                        }
                        accs.add(idFull); //already a valid acc (in some cases)
                        String[] idSplitted = idFull.split("[|]");
                        //parsing because there are a lot of weird special syntax formats
                        //deriving from NCBI used as is inside FASTA files. 
                        for(int s = 0; s < idSplitted.length -1; s++){
                            if(idSplitted[s].equals("gi")){
                                if(s+1 <= idSplitted.length -1){
                                    accs.add(idSplitted[s] + "|" + idSplitted[s+1]);
                                    s++;
                                }
                            }else if(idSplitted[s].equals("gb") || idSplitted[s].equals("emb") || idSplitted[s].equals("dbj")
                                    || idSplitted[s].equals("ref")  || idSplitted[s].equals("bbs")|| idSplitted[s].equals("lcl") 
                                    || idSplitted[s].equals("tpg") || idSplitted[s].equals("tpd") || idSplitted[s].equals("tpe")){
                                if(s+1 <= idSplitted.length -1){
                                    accs.add(idSplitted[s] + "|" + idSplitted[s+1]);
                                    s++;
                                }
                            }else if(idSplitted[s].equals("pir") || idSplitted[s].equals("prf")){
                                if(s+2 <= idSplitted.length -1){
                                    accs.add(idSplitted[s] + "||" + idSplitted[s+2]);
                                    s += 2;
                                }
                            }else if(idSplitted[s].equals("sp") || idSplitted[s].equals("pdb")){
                                if(s+1 <= idSplitted.length -1){
                                    accs.add(idSplitted[s] + "|" + idSplitted[s+1]);
                                    s++;
                                    if(s+1 <= idSplitted.length -1){
                                        accs.add(idSplitted[s-1] + "|" + idSplitted[s] + "|" + idSplitted[s+1]);
                                        s++;
                                    }
                                }
                            }else if(idSplitted[s].equals("pat") || idSplitted[s].equals("gnl")){
                                if(s+2 <= idSplitted.length -1){
                                    accs.add(idSplitted[s] + "|" + idSplitted[s+1] + "|" + idSplitted[s+2]);
                                    s += 2;
                                }
                            }else{
                                if(idSplitted[s].length() > 2) //avoid the very short junk symbols
                                    accs.add(idSplitted[s]);
                                //and since we're unsure what kind of id we're dealing with
                                //also add the lumped remainder of the id
                                if(s != 0 && s < idSplitted.length - 1){
                                    StringBuilder unknownIdBuilder = new StringBuilder();
                                    unknownIdBuilder.append(idSplitted[s]);
                                    for(int s2 = s+1; s2 < idSplitted.length - 1; s2++){
                                        unknownIdBuilder.append("|" + idSplitted[s2]);
                                        s++;
                                    }
                                    accs.add(unknownIdBuilder.toString());
                                }
                            }
                        }//end of parsing all the IDs specified
                        
                        //ok so now we've got all accs and stuff for one header, do addition on accs level
                        
                        for(String acc : accs){
                            Protein tmpProt = new Protein(acc, descr, "<tmp>"); //lookup object with a temporary source
                            if(protsToUpdate.contains(tmpProt)){
                                if(protSeq == null){ //don't init twice, only init when really needed
                                    protSeq = new ProtSeq(sequenceBuilder.toString()); //here, most illegal characters are removed
                                    double ratioOfAA = (double)protSeq.getLength() / (double)sequenceBuilder.length();
                                    if(ratioOfAA < MINAARATIOINSEQUENCE && protSeq.getLength() < 32e3){
                                        //sequences are still accepted with weird content, for now just warn
                                        System.out.println("DEBUG: sequence has " + (sequenceBuilder.length() - protSeq.getLength()) + " non-AA symbols (they were removed)");
                                        System.out.println("       " + sequenceBuilder.toString() );
                                        if(++erroneusSequencesCount > MAXERRONEUSSEQUENCES)
                                            throw new ImportException(ImportException.ExceptionType.FASTA_INCORRECTFORMAT, 
                                                    "File " + params.getFastaFile().getName() + 
                                                    " is not in " +"FASTA format. (Too many erroneus sequences.)");
                                    }
                                }
                                Protein updatableProt = protsToUpdate.getKey(tmpProt); //fetches the stored protein with its correct source
                                protsToUpdate.remove(updatableProt);   //by removing the update-needing version here we avoid that one protein gets same sequence assigned several times
                                updatableProt.setProtSeq(protSeq);
                                updatedProts.add(updatableProt);
                            }
                        }
                    }//end of stacked headers loop


                    //count processed headers and log progress periodically
                    if(++fastaHeaderCount % 100000 == 0)
                        System.out.println("DEBUG: " + updatedProts.size() + " updates found, " + fastaHeaderCount + " headers processed");
                }//end of while loop (while we found header)
                System.out.println("DEBUG: " + updatedProts.size() + " updates found, " + fastaHeaderCount + " headers processed");
                
                
                return updatedProts;

            } catch (FileNotFoundException ex) {
                throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, params.getFastaFile().getAbsolutePath());
            } catch (IOException ex) {
                throw new ImportException(ex);
            } catch (DAOException ex) {
                throw new ImportException(ex);
            } finally {
                try {
                    bufReader.close();
                    fileReader.close();
                } catch (Exception ex) {
                }
            }
        }//work


    }//FastaParser
    

    private class SequenceInjecter extends Job<Integer, RetrievalHashSet<Protein>> {

        private SequenceInjecter(RetrievalHashSet<Protein> newSeqs) {
            super(newSeqs);
            this.setName("Sequence injecter");
            this.addCategory(JobCategory.DB_WRITE);
            this.addConflictingCategory(JobCategory.DB_WRITE);
            this.addConflictingCategory(JobCategory.DB_READ);
        }
        
        @Override
        protected Integer work(RetrievalHashSet<Protein> newSeqs) {
            UpdateHandler uh = DAOFactory.getInstance().getUpdateHandler();
            return uh.updateSequenceRefs(newSeqs);
        }
 
        
    }
    // </editor-fold>

    //~ Inner Classes --------------------------------------------------------------------------------------------------
    public class FASTAImporterParams extends ParameterCollection {

        //~ Instance fields --------------------------------------------------------------------------------------------
        private static final boolean INCLUDE_REFS = true;
        @FieldAnnotations(
                name = "Input file (FASTA)",
                description = "A collection of protein sequences in FASTA format to be imported",
                validator = InputFileValidator.class)
        private InputFile fastaFile;

        //~ Constructors -----------------------------------------------------------------------------------------------
        public FASTAImporterParams() {

            this.setDescription("Scans a given protein sequence database in FASTA format and<br/>"
                    + "imports sequences for those proteins in Compid's internal<br/>"
                    + "database which are missing them.");
            
           this.setHelpID("importseqs");     
          
        }

        public File getFastaFile() {
            return fastaFile;
        }

    }

    public FASTAImporter() {
      
        this.setName("Protein Sequence importer (FASTA)");
        this.setPriority(JobPriority.LOW);
        this.addCategory(JobCategory.MEMORY);
        this.setSupportsCancellation(true);
    }

    @Override
    protected FASTAImporterParams getNonfinalEditableParameters() {
        return new FASTAImporterParams();
    }

}//FASTAImporter
