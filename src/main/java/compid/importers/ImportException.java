/*
 * Unchecked exception pairing an ExceptionType category with free-text detail, which toString
 * joins for display. Every constructor passes through setAttributes, which replaces a null type
 * with UNKNOWN and a null detail with an empty string. Equality and hashing look only at the type.
 */
package compid.importers;

public class ImportException extends RuntimeException{
    
    /**
     * Each constant overrides asString with its fixed user-facing text; DERIVED and UNKNOWN return
     * empty text, so the detail string carries the message.
     */
    public enum ExceptionType{
        FILENOTFOUND{
            String asString(){return "Input file not found.";}
        },
        FILENOTSET{
            String asString(){return "Input file not set.";}
        },
        FILENOTREADABLE{
            String asString(){return "Input file not readable.";}
        },
        FASTA_INCORRECTFORMAT{
            String asString(){return "Input file is not in correct FASTA format";}
        },
        MASC_FILENOTVALID{
            String asString(){return "Not a valid Mascot dat file.";}
        },
        MASC_NOMSMSDATA{
            String asString(){return "Mascot dat file doesn't include MS/MS data.";}
        },
        PGON_SHEETSMISSING{
            String asString(){return "One or more required Excel sheets missing in input file.";}
        },
        DERIVED{
            String asString(){return "";}
        }, //generated through an enclosed type of exception
        
        UNKNOWN{
            String asString(){return "";}
        };
        
        abstract String asString();
};
    private static String UNKNOWNDESCR = "Unknown error";
    
    private ExceptionType type;
    private String additionalDescription = "";

    /**
     * With super(Throwable), getMessage() is the cause's toString(), so the detail holds the
     * cause's class name and message.
     */
    public ImportException(Throwable ex){
        super(ex);
        this.setAttributes(ExceptionType.DERIVED, getMessage());
    }
    
    /**
     * No message is passed to the superclass, so getMessage() is null and toString shows only the
     * category text.
     */
    public ImportException(ExceptionType et) {
        this.setAttributes(et, "");
    }

    public ImportException(String description) {
        super(description);
        this.setAttributes(ExceptionType.UNKNOWN, description);
    }

    public ImportException() {
        this.setAttributes(ExceptionType.UNKNOWN, UNKNOWNDESCR);
    }
    
    public ImportException(ExceptionType et, String description) {
        super(description);
        this.setAttributes(et, description);
    }

    private void setAttributes(ExceptionType eType, String descr){
        if(eType == null)
            type = ExceptionType.UNKNOWN;
        else
            type = eType;
        if(descr == null)
            additionalDescription = "";
        else
            additionalDescription = descr;
    }
    
    
    @Override
    public String toString(){
        // For example, FILENOTFOUND with detail "a.fasta" gives "Input file not found.
        // \n\na.fasta".
        return type.asString() + " \n\n" + additionalDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImportException)) {
            return false;
        }
        // Only the category is compared, so two exceptions of the same type with different details
        // are equal.
        if (type.equals(((ImportException) o).type)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses only the type, consistent with equals; setAttributes keeps type non-null once
        // construction finishes.
        hash = 97 * hash + (this.type != null ? this.type.hashCode() : 0);
        return hash;
    }
    
}//ImportException
