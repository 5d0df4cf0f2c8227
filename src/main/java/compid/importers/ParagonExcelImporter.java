/*
 * Reads a Paragon results workbook (.xls) with Apache POI and turns it into a FullDataset.
 * getAsDataSet loads the single file named in the parameters. Then findCoordinates scans the first
 * rows of every sheet for a protein header row and a spectrum header row. It stores each sheet,
 * its header row and the column of each known header in fields the other methods read, so it must
 * run before any data row is read. Each spectrum row becomes a Query; when the row has a sequence,
 * a PeptideHit is also built and joined to a winner ProteinHit for every protein number the row
 * lists, and those protein rows are found by rank through getProteinRowsFromProteinListString and
 * getProtRowByRank. CellFormatter reads a cell as string, double and int at once, with flags
 * telling which readings are valid.
 */
package compid.importers;

import compid.data.FullDataset;
import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Peptide;
import compid.data.tuples.PeptideHit;
import compid.data.tuples.ProtHitPeptHitJoin;
import compid.data.tuples.Protein;
import compid.data.tuples.ProteinHit;
import compid.data.tuples.Query;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import net.aavalla.utils.jobpool.parameters.FieldAnnotations;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Import dataset from Paragon Excel format.
 */
public class ParagonExcelImporter 
    extends DatasetFileImporter<DatasetFileImporterParams> {
    
    /** Containes the import parameters needed by this class. */
    public class ParagonExcelImporterParams 
        extends DatasetFileImporterParams{                    
        
        /**
         * This decides only what happens to a peptide hit that joins no protein. When true, the
         * hit is added as a PeptideHit and the setting is noted in the dataset info; when false,
         * only its Query is kept.
         */
        @FieldAnnotations(
            name="Include Unassigned Peptides",
            description="Import also peptides which aren't assigned to any proteins. \n"
            +"This should be chosen if one wishes to create peptide reports \n"
            +"for all peptides. All queries are imported in any case."
        )
        private boolean includeUnassigned = true;
        
        /**
         * Being an inner class, each instance belongs to an importer;
         * getNonfinalEditableParameters creates them.
         */
        public ParagonExcelImporterParams(){
            
            setDescription(
                "Imports a dataset from Paragon in .xls format. This format "
                +"<br/>only shows winner proteins. It is better to import ProteinPilot "
                + "<br/>datasets using XML format, if possible, because XML has more "
                + "<br/>information available."
            );
        }
    }
    
    private static final String DESCRIPTION = "Dataset importer for Paragon (Excel)";
    private static final String FILE_EXT = ".xls";
    /**
     * One row must show at least this many distinct ProtCol headers to be taken as the protein
     * header row; 6 of the 10 defined are enough, so some protein columns may be absent.
     */
    private static final int PR_MINHEADERS = 6;
    /**
     * The same threshold for SpectrCol: 10 of its 11 headers must appear in one row.
     */
    private static final int SP_MINHEADERS = 10;
    /**
     * The last zero-based row index searched for headers, so rows 0 to 20 of each sheet are
     * examined.
     */
    private static final int MAXHEADERROWDEPTH = 20;
    
    /**
     * Paragon xls protein sheet.
     */
    private enum ProtCol {
        
        /**
         * Each colHdr value is a header as findCoordinates normalizes it, upper-case letters only,
         * so a sheet header such as "Unused" or "% Cov" matches UNUSED or COV.
         */
        N{String colHdr(){ return "N";} },
        UNUSED{String colHdr(){ return "UNUSED";} },
        TOTAL{String colHdr(){ return "TOTAL";} },
        COV{String colHdr(){ return "COV";} },
        ACCESSION{String colHdr(){ return "ACCESSION";} },
        NAME{String colHdr(){ return "NAME";} },
        SPECIES{String colHdr(){ return "SPECIES";} },
        BIOLOGICAL{String colHdr(){ return "BIOLOGICAL";} },
        MOLECULAR{String colHdr(){ return "MOLECULAR";} },
        PANTHERID{String colHdr(){ return "PANTHERID";} };

        abstract String colHdr();
    }
    
    /**
     * Paragon xls result sheet.
     */
    private enum SpectrCol {
        /**
         * As with ProtCol, headers are compared after everything but letters is stripped, so a
         * header written "Prec m/z" matches PRECMZ.
         */
        SPECTRUM{String colHdr(){ return "SPECTRUM";} },
        TIME{String colHdr(){ return "TIME";} },  
        PRECMW{String colHdr(){ return "PRECMW";} },      
        PRECMZ{String colHdr(){ return "PRECMZ";} },
        PRECZ{String colHdr(){ return "PRECZ";} },        
        /**
         * This column holds the list of protein numbers, each a rank in the protein sheet's N
         * column; getProteinRowsFromProteinListString splits its text.
         */
        N{String colHdr(){ return "PROTN";} },
        
        BESTSEQ{String colHdr(){ return "BESTSEQUENCE";} },
        MODS{String colHdr(){ return "MODIFICATIONS";} },
        CONF{String colHdr(){ return "CONF";} },
        THEORMW{String colHdr(){ return "THEORMW";} },
        /**
         * The theoretical charge, which getAsDataSet uses only when the precursor charge reads as
         * zero.
         */
        THEORZ{String colHdr(){ return "Z";} };
        
        abstract String colHdr();
    }
    
    /**
     * These map headers to column indexes. findCoordinates fills them and every data row reads
     * them; each is null when its sheet was not found.
     */
    private HashMap<ProtCol,Integer> protCols = null;
    private HashMap<SpectrCol,Integer> spectrCols =  null;
    /**
     * The zero-based header row of each sheet, or -1 if not found. Data rows lie below it, and
     * getProtRowByRank adds a rank to protHeaderRow to guess a protein row.
     */
    private int protHeaderRow = -1;
    private int spectrHeaderRow = -1;
    /**
     * The sheets chosen by findCoordinates, read later by getAsDataSet and getProtRowByRank.
     */
    private HSSFSheet protSheet = null;
    private HSSFSheet spectrSheet = null;
    
    /**
     * The files to read; getAsDataSet sets this to a single entry taken from the parameters.
     */
    private File[] fileNames = null;
    
    
    /** CONSTRUCTOR */
    public ParagonExcelImporter(){

        setName(DESCRIPTION);
    }

    @Override
    public String getFileNameExtension() {
        return FILE_EXT;
    }

    @Override
    protected DatasetFileImporterParams getNonfinalEditableParameters() {
        // Each call returns a fresh parameter object, with includeUnassigned defaulting to true.
        return new ParagonExcelImporterParams();
    }

    /**
     * Makes a FullDataSet-object from a Paragon xls file and returns it.
     * 
     * @return the imported dataset
     * @throws ImportException if the file can't be read or the sheets aren't found
     */
    @Override
    public FullDataset getAsDataSet(DatasetFileImporterParams params)
    throws ImportException{                
        
        // The cast requires parameters made by getNonfinalEditableParameters; any other
        // DatasetFileImporterParams subtype throws ClassCastException here.
        ParagonExcelImporterParams p = (ParagonExcelImporterParams)params;
        
        fileNames = new File[1];
        fileNames[0] = p.getFile();
        
        /** READ FILES */           
        
        try{
            // A missing or unreadable file is reported before any stream opens. Otherwise each
            // workbook is read whole into memory through POI's POIFS reader, and both streams are
            // then closed.
            HSSFWorkbook[] wbs = new HSSFWorkbook[fileNames.length];
            int i = 0;
            for(File f : fileNames){
                if(!f.exists()){
                    throw new ImportException(ImportException.ExceptionType.FILENOTFOUND, f.getAbsolutePath());
                }
                if(!f.canRead()){
                    throw new ImportException(ImportException.ExceptionType.FILENOTREADABLE, f.getAbsolutePath());
                }
                FileInputStream fis = new FileInputStream(f);
                BufferedInputStream bis = new BufferedInputStream(fis);
                POIFSFileSystem fs = new POIFSFileSystem(bis);
                wbs[i] = new HSSFWorkbook(fs);
                bis.close();
                fis.close();
                i++;
            }

            // findCoordinates fills the sheet, header-row and column fields that the row loop
            // below depends on; if either sheet is missing, the import stops here.
            if(!findCoordinates(wbs)){
                throw new ImportException(ImportException.ExceptionType.PGON_SHEETSMISSING);
            }
        }catch (ImportException ex){
            throw ex;
        }catch (IOException ex){
            // ImportExceptions already raised pass through unchanged; other I/O failures become an
            // ImportException carrying the exception text.
            throw new ImportException("Error loading file. "+ex);
        }       
        
        /** WRITE THE DATASETINFO-OBJECT */              
        DatasetInfo cpDSInfo = new DatasetInfo(
            p.getName(),
            p.getDescr(),
            p.getDB(),
            fileNames[0].getName()+(fileNames.length > 1 ? " + "+(fileNames.length -1)+" files" : ""),
            DatasetInfo.AlgType.PARAGON,
            null,
            new Date()
        );
        
        // Only a true setting is recorded, as the text "Unassigned Peptides = true". With one file
        // loaded, the source recorded above is just the file name.
        if(p.includeUnassigned){
            cpDSInfo.setParams(
                "Unassigned Peptides"+" = "+p.includeUnassigned
            );
        }

        FullDataset cpFullDataSet = new FullDataset();
        cpFullDataSet.addDataSetInfo(cpDSInfo);
        
        /** Counters for the debug output */
        int debug_prothitpepthitjoins = 0;
        // Both counters only feed the DEBUG lines printed after the loop.
        int debug_spectrums = 0; 
        
        /**
         * Construct objects from rows in spectrum sheet when there is a result.
         * For each protein sequence in the result row, also get info from
         * corresponding protein sheet row, create protein hit, and combine
         * protein and peptide hits (single or grouped) to ProteinPeptide
         * hit triplets.
         */
        try{
            // Rows come from the sheet's own iterator, so rows POI holds no record for are never
            // visited and never become queries.
            for(Iterator rowIter = spectrSheet.rowIterator();rowIter.hasNext();){
                HSSFRow row = (HSSFRow) rowIter.next();
                if(row.getRowNum() <= spectrHeaderRow) continue; // jump over header.

                /** A column not found among the headers reads as empty cells. */
                CellFormatter qSpectrum = new CellFormatter(row.getCell(spectrCols.getOrDefault(SpectrCol.SPECTRUM, -1)));
                CellFormatter pepConf = new CellFormatter(row.getCell(spectrCols.getOrDefault(SpectrCol.CONF, -1)));
                CellFormatter pepObsMass = new CellFormatter(row.getCell(spectrCols.getOrDefault(SpectrCol.PRECMZ, -1)));
                CellFormatter pepCharge = new CellFormatter(row.getCell(spectrCols.getOrDefault(SpectrCol.PRECZ, -1)));
                CellFormatter pepTheorCharge = new CellFormatter(row.getCell(spectrCols.getOrDefault(SpectrCol.THEORZ, -1)));
                CellFormatter pepSequence = new CellFormatter(row.getCell(spectrCols.getOrDefault(SpectrCol.BESTSEQ, -1)));

                // A zero precursor charge, which an empty or missing cell also gives, falls back
                // to the theoretical Z when that reads as a number. For example, an empty PRECZ
                // with Z = 2 gives a query charge of 2.
                if(pepCharge.asDouble == 0 && pepTheorCharge.goodDouble)
                    pepCharge.asDouble = pepTheorCharge.asDouble;

                /** Construct Query tuple */
                Query cpQuery = new Query(
                    cpDSInfo,
                    qSpectrum.asString,
                    pepObsMass.asDouble,
                    pepCharge.asDouble
                );
                
                // This counts every data row, whether or not it carries a sequence.
                debug_spectrums++;
                             
                // A missing cell and empty or blank text both count as no result.
                if(!pepSequence.goodString || pepSequence.asString.trim().equals("")){
                    
                    /** No results for current query -> push and continue */
                    cpFullDataSet.addQuery(cpQuery);
                    continue;
                }
                
                Peptide cpPep = new Peptide(pepSequence.asString.trim());
                // Confidence is stored as a fraction: a CONF of 99 becomes 0.99, and an unreadable
                // CONF gives 0.
                PeptideHit cpPepHit = new PeptideHit(cpPep, cpQuery, pepConf.asDouble / 100.0);
                
                /**
                 * If unassigned peptides are to be imported, push tyhe PeptideHit only.
                 * Otherwise jut the Query.
                 */

                int protN = spectrCols.getOrDefault(SpectrCol.N, -1);
                // The protein list is read as text; a numeric cell such as 7 becomes "7", so a
                // single number works too.
                CellFormatter protList = new CellFormatter(row.getCell(protN));
                
                /** get prot hits from list of protein numbers. Then iterate them all. */
                HSSFRow[] protRows = getProteinRowsFromProteinListString(protList.asString);
                // This records whether at least one listed protein was found, which decides the
                // fallback after the loop.
                boolean joined = false;
                
                for(int i = 0; i<protRows.length;i++){                    
                    
                    // getProtRowByRank returns null for a number with no matching row in the
                    // protein sheet, and such numbers are skipped here.
                    if(protRows[i] == null) continue; /** Shouldn't be */
                    
                    // Each of these protein columns must have been found among the headers. For a
                    // missing one, get returns null and the unboxing throws, which the catch below
                    // turns into an ImportException.
                    CellFormatter prAccession 
                        = new CellFormatter(protRows[i].getCell(protCols.get(ProtCol.ACCESSION)));
                    CellFormatter prDescription
                        = new CellFormatter(protRows[i].getCell(protCols.get(ProtCol.NAME)));
                    CellFormatter prRank
                        = new CellFormatter(protRows[i].getCell(protCols.get(ProtCol.N)));
                    CellFormatter prUnused
                        = new CellFormatter(protRows[i].getCell(protCols.get(ProtCol.UNUSED)));
                    CellFormatter prTotal
                        = new CellFormatter(protRows[i].getCell(protCols.get(ProtCol.TOTAL)));
                    CellFormatter prSpecies
                        = new CellFormatter(protRows[i].getCell(protCols.get(ProtCol.SPECIES)));
                    
                    Protein cpProt = new Protein(
                        prAccession.asString, 
                        prDescription.asString, 
                        prSpecies.asString
                    );
                    
                    // The rank comes from the protein row's N cell and the two scores from its
                    // UNUSED and TOTAL cells.
                    ProteinHit cpProtHit = new ProteinHit(
                        cpProt, 
                        cpDSInfo, 
                        prRank.asInt, 
                        ProteinHit.GroupMemberStatus.WINNER, /** Always winner */
                        prUnused.asDouble,
                        prTotal.asDouble
                    );

                    // A new Protein and ProteinHit are built for each join, so a protein listed by
                    // many spectra yields one object per spectrum.
                    ProtHitPeptHitJoin cpProtPepHit = new ProtHitPeptHitJoin(
                        cpProtHit, 
                        cpPepHit
                    );
                    
                    debug_prothitpepthitjoins++;

                    cpFullDataSet.addProteinHitPeptideHitJoin(cpProtPepHit);
                    joined = true;
                }
                
                /** No proteins are listed in the current row, or none of them is in the protein sheet -> push. */
                if(!joined){
                    // The PeptideHit is added together with the Query it was built from. In the
                    // other branch the sequence and confidence are dropped and only the Query is
                    // kept.
                    if(p.includeUnassigned)
                        cpFullDataSet.addPeptideHit(cpPepHit);
                    else
                        cpFullDataSet.addQuery(cpQuery);
                }
                                
                
            }
        }catch(Exception ex){
            // Any exception while reading rows, runtime ones included, aborts the whole import as
            // an ImportException, and nothing already collected is returned.
            throw new ImportException(ex);
        }

        System.out.println("DEBUG: Spectrums in sheet "+debug_spectrums);
        System.out.println("DEBUG: ProtHitPeptHits sheet "+debug_prothitpepthitjoins);
        
        return cpFullDataSet;    
    }
    
    /**
     * Searches the workbooks for the correct sheets. Saves info about them to the class.
     *
     * @param workBooks
     * @return Returns true if sheets were succesfully found, false if they weren't.
     */
    private boolean findCoordinates(HSSFWorkbook[] workBooks){
        
        // Once a role's flag is set, other sheets can no longer claim that role.
        boolean prSheetFound = false;
        boolean spSheetFound = false;
        
        // Null workbook entries are skipped. Sheets are searched in workbook order and then sheet
        // order, and the first sheet to qualify wins each role.
        for(int book = 0; book < workBooks.length; book++){
            if(workBooks[book] == null) continue;
            
            for(int sheetNr= 0; sheetNr < workBooks[book].getNumberOfSheets(); sheetNr++){
                HSSFSheet sheet = workBooks[book].getSheetAt(sheetNr);
                boolean foundMeaningInThisSheet = false;
                
                // Scanning a sheet stops at its first qualifying header row, past
                // MAXHEADERROWDEPTH, or at its last row.
                for(
                    Iterator rowIter = sheet.rowIterator();
                    rowIter.hasNext() && !foundMeaningInThisSheet;
                ){
                     
                    // While a role is unfound, its map is emptied at the start of every row, so
                    // all the needed headers must sit in one row. A row with 5 protein headers is
                    // discarded when the next row starts, and matches never add up across rows.
                    if(!prSheetFound) protCols = new HashMap<ProtCol,Integer>(ProtCol.values().length, 1f);
                    if(!spSheetFound) spectrCols = new HashMap<SpectrCol,Integer>(SpectrCol.values().length, 1f);
                    
                    HSSFRow row = (HSSFRow) rowIter.next();
                    if(row.getRowNum() > MAXHEADERROWDEPTH) break; /** don't search too deep! */
                    
                    for(Iterator cellIter = row.cellIterator();cellIter.hasNext();){
                        HSSFCell cell = (HSSFCell) cellIter.next();
                        
                        // Numeric, blank and formula cells are ignored; only string cells can
                        // match a header.
                        if(cell.getCellType() != HSSFCell.CELL_TYPE_STRING) continue;
                        
                        // Case is unified and only letters are kept, so "Prec z" becomes "PRECZ"
                        // and "Theor MW" becomes "THEORMW".
                        String cellValue = cell.getRichStringCellValue().getString().
                            trim().
                            toUpperCase().
                            replaceAll("[^A-Z]","");
                        
                        // A header repeated in the same row overwrites the earlier column index,
                        // so the rightmost occurrence is used and it counts only once toward the
                        // threshold.
                        for (ProtCol pc : ProtCol.values()) {

                            if (cellValue.equals(pc.colHdr()) && (!prSheetFound || sheet == protSheet)){
                                
                                protCols.put(pc, cell.getColumnIndex());
                                
                                // The threshold is checked after each match, and
                                // foundMeaningInThisSheet ends only the row loop, not this cell
                                // loop. Cells to the right of the point where the threshold is met
                                // are therefore still recorded.
                                if(protCols.size() >= PR_MINHEADERS){
                                    
                                    protSheet = sheet;
                                    protHeaderRow = row.getRowNum();
                                    prSheetFound = true;
                                    foundMeaningInThisSheet = true;
                                }                                
                            }
                        }
                        
                        for (SpectrCol sc : SpectrCol.values()) {
                            
                            // The sheet test lets a sheet already chosen keep adding headers from
                            // the rest of its row, while other sheets are blocked.
                            if(cellValue.equals(sc.colHdr()) && (!spSheetFound || sheet == spectrSheet)){
                                
                                spectrCols.put(sc, cell.getColumnIndex());
                                
                                // Protein and spectrum headers are counted separately, so one
                                // sheet would serve both roles if a single row reached both
                                // thresholds.
                                if(spectrCols.size() >= SP_MINHEADERS){
                                    
                                    spectrSheet = sheet;
                                    spectrHeaderRow = row.getRowNum();
                                    spSheetFound = true;
                                    foundMeaningInThisSheet = true;
                                }
                                
                            } 
                        }
                    } 
                } 
            }
        }
        
        // An unfound role is reset, so no partial map from the last scanned row remains.
        if(!prSheetFound){
            protSheet = null;
            protCols = null;
            this.protHeaderRow = -1;
        }
        
        if(!spSheetFound){
            spectrSheet = null;
            spectrCols = null;
            this.spectrHeaderRow = -1;
        }
        
        /** Don't cope if only one sheet has been found. */
        if(prSheetFound && spSheetFound) return true; 
        
        return false;
    }
    
    /**
     * Returns an arrat of rows which are specified by numbers in list.
     * 
     * @param list
     * @return
     */
    private HSSFRow[] getProteinRowsFromProteinListString(String list){
        // A null list gives no rows. An empty or text-only list also gives an empty array, since
        // no token parses.
        if(list == null) return new HSSFRow[0];
        
        ArrayList<Integer> prNumbers = new ArrayList<Integer>();
        
        // Spaces, commas, semicolons, hyphens and whitespace controls all separate numbers. So "3,
        // 12;5" gives 3, 12 and 5, and "3-5" gives 3 and 5.
        StringTokenizer st = new StringTokenizer(list, " ,;-\t\n\r\f");
        
        /** Picks up numbers > 0 */
        while(st.hasMoreTokens()){            
            String token = st.nextToken().trim();
            int prN;
            
            try{
                // Decimal or word tokens fail to parse and become -1, which the test below drops
                // along with 0 and negatives.
                prN = Integer.parseInt(token);
            }catch(NumberFormatException ex){
                prN = -1;
            }
            
            // Order and duplicates are kept, so "4,4" yields the same row twice and two joins in
            // getAsDataSet.
            if(prN > 0) prNumbers.add(prN);
        }
 
        /** finally fill the return array with rows, using the rank. */
        HSSFRow[] resRows = new HSSFRow[prNumbers.size()];
        
        // Each entry is a row, or null when its rank is missing from the protein sheet.
        for(int i = 0; i < prNumbers.size(); i++){
           resRows[i] = getProtRowByRank(prNumbers.get(i));
        }
        
        return resRows;
    }
    
    /**
     * Returns the row containin useful information about the protein
     * with a specified rank (from N column) in the protein sheet.
     * @param rank
     * @return
     */
    private HSSFRow getProtRowByRank(int rank){
        
        /** Protein sheet is assumed to look like this (and should):
         * Rows 1 - n-1 header
         * Row n is the row where rank 1 hit of rows 1 - n-1 is.
         * Row n+1 is the row where rank 2 hit of rows 1 - n-1 is.
         * ...
         * Row n+x is the row where rank (x+1) hit of rows 1 - n-1 is.
         **/
        
        HSSFRow row = protSheet.getRow(protHeaderRow + rank);
        
        // The first guess assumes ranks follow the header directly: header row 3 and rank 2 give
        // row 5. A missing row reads as a null cell and fails the check below.
        CellFormatter cellN = new CellFormatter(row == null ? null : row.getCell(protCols.get(ProtCol.N)));
        
        // The guess fails when the row is missing, its N is not a whole number, or it holds
        // another rank. Then every row is scanned from the top, and the first whose N equals the
        // rank is taken.
        if(!cellN.goodInt || cellN.asInt != rank){
            System.out.println("DEBUG: correct N was not in expected row");
            
            for(
                 Iterator iter = protSheet.rowIterator();iter.hasNext();
            ){
                row = (HSSFRow) iter.next();
                cellN.setValues(row.getCell(protCols.get(ProtCol.N)));
                if(cellN.goodInt && cellN.asInt == rank){
                    break;
                }
            }
        }
        
        // After a fruitless scan, row points at the last row and cellN holds that row's value, so
        // this check is what turns a miss into null.
        if(!cellN.goodInt || cellN.asInt != rank) {
            System.out.println("DEBUG: and it was never found! ERROR.");
            row = null;
        }
        
        return row;
    }
    
    /**
     * Data struct for the values of a cell. Make it accessible as double/string/int,
     * depending on your needs.
     * 
     */
    private class CellFormatter {
        
        /**
         * The fields keep the values from the last cell read. Each handled cell type overwrites
         * all six, which lets getProtRowByRank reuse one instance across rows.
         */
        double asDouble = 0.0;
        int asInt = 0;
        String asString = null;
        /**
         * A false flag means the matching value did not come from the cell. getAsDataSet reads
         * asDouble and asInt regardless, so unreadable cells there count as 0.
         */
        boolean goodDouble = false;
        boolean goodInt = false;
        boolean goodString = false;

        CellFormatter(){}

        CellFormatter(HSSFCell cell) {
            setValues(cell);
        }

        void setValues(HSSFCell cell) {

            // A missing cell gives "" with goodString false, unlike a blank cell, which gives ""
            // with goodString true.
            if(cell == null){
                asString = "";
                asDouble = 0.0;
                asInt = 0;
                goodString = false;
                goodDouble = false;
                goodInt = false;
                return;
            }

            /** A formula cell is read as the value it last gave, cached in the cell. */
            switch ( cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA
                ? cell.getCachedFormulaResultType() : cell.getCellType() ) {

                case HSSFCell.CELL_TYPE_NUMERIC:

                    double numCellValue = cell.getNumericCellValue();

                    // Whole numbers print without a decimal part: 3.0 gives "3" and 2.5 gives
                    // "2.5".
                    if((int)numCellValue == numCellValue){
                        asString = Integer.toString((int)numCellValue);
                    }else{
                        asString = Double.toString(numCellValue);
                    }

                    goodString = true;

                    asDouble = numCellValue;
                    goodDouble = true;

                    asInt = (int)numCellValue;
                    // goodInt tells whether truncation lost nothing: 2.5 casts to 2, which is
                    // below 2.5, so goodInt is false, while 4.0 gives 4 and true.
                    if(asInt < asDouble){
                        goodInt = false;
                    }else{
                        goodInt = true;
                    }

                    break;
                case HSSFCell.CELL_TYPE_STRING:

                    asString = cell.getRichStringCellValue().getString();
                    goodString = true;

                    // Double and int parsing run independently: "7" sets both flags, "7.5" only
                    // goodDouble and "abc" neither. asString itself keeps any surrounding spaces.
                    try{
                        asDouble = Double.parseDouble(asString.trim());
                        goodDouble = true;
                    }catch(NumberFormatException ex){
                        asDouble = 0;
                        goodDouble = false;
                    }

                    try{
                        asInt = Integer.parseInt(asString.trim());
                        goodInt = true;
                    }catch(NumberFormatException ex){
                        asInt = 0;
                        goodInt = false;
                    }

                    break;

                case HSSFCell.CELL_TYPE_BLANK:

                    asString = "";
                    goodString = true;

                    asDouble = 0;
                    goodDouble = false;

                    asInt = 0;
                    goodInt = false;

                    break;

                // Booleans give TRUE and 1 or FALSE and 0, but all flags stay false, so checks on
                // goodInt or goodString reject them.
                case HSSFCell.CELL_TYPE_BOOLEAN:
                    if(cell.getBooleanCellValue()){
                        asString = "TRUE";
                        asDouble = 1.0;
                        asInt = 1;
                    }else{
                        asString = "FALSE";
                        asDouble = 0.0;
                        asInt = 0;
                    }

                    goodInt = false;
                    goodDouble = false;
                    goodString = false;

                    break;

                // An error cell gives its numeric error code as string, double and int, with every
                // flag false.
                case HSSFCell.CELL_TYPE_ERROR:
                    byte b = cell.getErrorCellValue();
                    asString = Integer.toString((int)b);
                    goodString = false;

                    asDouble = (double)b;
                    goodDouble = false;

                    asInt = (int)b;
                    goodInt = false;

                    break;
                default:
                    break;
            }            
        }
    }
}
