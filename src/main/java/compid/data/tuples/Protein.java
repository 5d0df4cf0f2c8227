package compid.data.tuples;

import java.util.HashMap;

/**
 * This is a protein identified in a proteome.
 *
 * A protein is linked to a protein database and a protein sequence; when
 * none are given, placeholders are created.
 *
 */

public final class Protein extends Tuple {
    public static final String TABLELABEL = "PROTEIN";
    private final String accession;
    private final String description;
    private final String species;

    //overwritten on join... a bit unclean, but let's do it
    private ProtDbInfo protDbInfo = null;
    private ProtSeq protSeq = null;

    /**
     * Init an independent protein without proteinSeq or protDb.
     * @param accession
     * @param description
     * @param species
     */
    public Protein (final String accession,
            final String description,
            final String species) {
        this(accession, description, species, null, null);

    }
    /**
     * Creates a new protein element.
     *
     * @param accession the accession of the protein
     * @param description the description of the protein
     * @param species the species of this protein; if empty, extracted from
     * [...] in the description
     * @param protDbInfo the protein database
     * @param protSeq a link to a protein sequence (need to lookup or added
     * manually).
     */
    public Protein (final String accession,
            final String description,
            final String species,
            final ProtDbInfo protDbInfo,
            final ProtSeq protSeq) {
        this.accession = accession;
        this.description = description;

        // The species fallback uses the first "[" and the first "]" in the description. The
        // closing bracket must be at least two characters later, so the result is never empty. For
        // example, "Actin [Homo sapiens]" gives "Homo sapiens" and "Actin []" gives "". A null
        // description on this path throws NullPointerException.
        if(species == null || species.length() == 0) {
            //try to extract from description
            int speciesStartIdx = description.indexOf("[");
            int speciesEndIdx = description.indexOf("]");
            if(speciesStartIdx >= 0 && speciesEndIdx > speciesStartIdx +1) {
                this.species = description.substring(speciesStartIdx +1, speciesEndIdx);
            } else {
                this.species = "";
            }
        } else {
            this.species = species;
        }

        this.protDbInfo = protDbInfo;
        this.protSeq = protSeq;

        //make sure that both are set, by faking their primary key
        if(this.protDbInfo == null) {
            // PK_NOTSET + 2 equals 1, which is neither PK_NOTSET nor PK_ERRORINSERTING.
            this.protDbInfo = ProtDbInfo.getProtDbByAccession(accession);
            this.protDbInfo.setPrimaryKey(PK_NOTSET +2);
        }

        if(this.protSeq == null) {
            // The placeholder sequence is empty, so it carries ProtSeq's unknown flag.
            this.protSeq = new ProtSeq("");
            this.protSeq.setPrimaryKey(PK_NOTSET +2);
        }
    }

    public String getAccession() {
        return this.accession;
    }

    public String getDescription() {
        return this.description;
    }

    public ProtDbInfo getProtDbInfo() {
        return this.protDbInfo;
    }

    public ProtSeq getProtSeq() {
        return this.protSeq;
    }

    /**
     * Returns the replaced object. Unlike the constructor, null is accepted here and stored as
     * given.
     */
    public ProtSeq setProtSeq(final ProtSeq newProtSeq) {
        ProtSeq old = protSeq;
        protSeq = newProtSeq;
        return old;
    }

    public ProtDbInfo setProtDb(final ProtDbInfo newProtDb) {
        ProtDbInfo old = protDbInfo;
        protDbInfo = newProtDb;
        return old;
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
        final Protein other = (Protein) obj;

        // Identity is the accession alone, matching hashCode and the existence check. Description,
        // species and the linked tuples are ignored.
        if (this.accession != other.accession
                &&
                (this.accession == null ||
                !this.accession.equals(other.accession))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + (this.accession != null ? this.accession.hashCode() : 0);
        return hash;
    }

    public String getTableLabel() {
        return TABLELABEL;
    }

    /**
     * The linked database and sequence are not columns here; as Tuple describes, they are handled
     * as foreign keys.
     */
    public HashMap<String, Object> getColsAndValues() {
        HashMap<String, Object> map = new HashMap<String, Object>(3, (float) 1);
        map.put("ACCESSION", accession);
        map.put("DESCRIPTION", description);
        map.put("SPECIES", species);
        return map;
    }

    @Override
    public HashMap<String, Object> getKeysAndValuesForExistenceCheck() {
        HashMap<String, Object> map = new HashMap<String, Object>(1, (float) 1);
        map.put("ACCESSION", accession);
        return map;
    }
}
