package compid.data.tuples;

import java.util.HashMap;

/**
 * This is a protein database: the accession prefix of its entries, its name
 * and a description.
 *
 * Row 1 of the table is the unknown database that proteins refer to when
 * their database is not known.
 *
 */
public final class ProtDbInfo extends Tuple {
    public static final String TABLELABEL = "PROTDBINFO";

    private final String accPrefix;
    private final String dbName;
    private final String dbDescr;

    /**
     *
     * @param accPrefix the prefix of the accessions in this database
     * @param dbName
     * @param dbDescr
     */
    public ProtDbInfo(final String accPrefix, final String dbName,
            final String dbDescr) {
        this.accPrefix = accPrefix;
        this.dbName = dbName;
        this.dbDescr = dbDescr;
        setTupleHasNoForeignKeys();
    }

    /**
     * Gives the protein database of an accession. Databases are not told
     * apart by accession: every accession gets the unknown database, which
     * is row 1 of the table (the caller sets that primary key).
     * @param accession
     * @return the unknown protein database
     */
    public static ProtDbInfo getProtDbByAccession(final String accession) {
        return new ProtDbInfo("", "Unknown", "Protein database not known");
    }

    @Override
    public boolean equals(final Object obj) {
        //check for null
        if (obj == null) {
            return false;
        }
        //check that the objects are of the same type
        if (getClass() != obj.getClass()) {
            return false;
        }
        //ok now do the check
        final ProtDbInfo other = (ProtDbInfo) obj;

        if ((this.accPrefix == null) ? (other.accPrefix != null) :
                !this.accPrefix.equals(other.accPrefix)) {
            return false;
        }

        if ((this.dbName == null) ? (other.dbName != null) :
                !this.dbName.equals(other.dbName)) {
            return false;
        }

        if ((this.dbDescr == null) ? (other.dbDescr != null) :
                !this.dbDescr.equals(other.dbDescr)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + (this.accPrefix != null ? this.accPrefix.hashCode() : 0);
        hash = 41 * hash + (this.dbName != null ? this.dbName.hashCode() : 0);
        hash = 41 * hash + (this.dbDescr != null ? this.dbDescr.hashCode() : 0);
        return hash;
    }

    public String getTableLabel() {
        return TABLELABEL;
    }

    public HashMap<String, Object> getColsAndValues() {
        HashMap<String, Object> map = new HashMap<String, Object>(3, (float) 1);
        map.put("ACCPREFIX", accPrefix);
        map.put("DBNAME", dbName);
        map.put("DBDESCR", dbDescr);
        return map;
    }
}
