package compid.data.tuples;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

/**
 * This is a dataset: the result of one search, imported from one source.
 *
 * It has a title (unique in the database, so it identifies the dataset), a
 * description, the protein database and the algorithm used for the search,
 * the search parameters, a short summary of the data it holds and the time
 * it was added.
 *
 */
public final class DatasetInfo extends Tuple {
    public static final String TABLELABEL = "DATASETINFO";

    /**
     * The search algorithm (software) that produced a dataset. The name of
     * the constant is what is stored in the database.
     */
    public enum AlgType {

        MASCOT("Mascot", "M"),
        PARAGON("Paragon", "P"),
        UNKNOWN("Unknown", "?");

        private final String text;
        private final String shortText;

        private AlgType(final String text, final String shortText) {
            this.text = text;
            this.shortText = shortText;
        }

        /**
         * A one-letter tag, for instance appended to a score.
         * @return
         */
        public String toShortString() {
            return shortText;
        }

        @Override
        public String toString() {
            return text;
        }

        /**
         * Reads back the algorithm stored in the database.
         * @param algorithm the stored string
         * @return the algorithm, UNKNOWN if the string names none
         */
        public static AlgType getAlgTypeFromString(final String algorithm) {
            for (AlgType alg : values()) {
                if (alg.name().equals(algorithm)) {
                    return alg;
                }
            }
            return UNKNOWN;
        }
    }

    private final String name;
    private final String description;
    private final String usedProtDb;
    private final String sourceStr;
    private final AlgType algorithm;
    private String params;
    private final Date date;
    private String dataCountsStr = null;

    /**
     *
     * @param name the title of the dataset
     * @param description
     * @param usedProtDb the protein database used in the search
     * @param sourceStr where the dataset comes from (file name)
     * @param algorithm
     * @param params the search parameters, may be null
     * @param date the time the dataset was added
     */
    public DatasetInfo(final String name, final String description,
            final String usedProtDb, final String sourceStr,
            final AlgType algorithm, final String params, final Date date) {
        this.name = name;
        this.description = description;
        this.usedProtDb = usedProtDb;
        this.sourceStr = sourceStr;
        this.algorithm = algorithm;
        this.params = params;
        this.date = date;
        setTupleHasNoForeignKeys();
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public String getUsedProtDataBase() {
        return this.usedProtDb;
    }

    public AlgType getAlgorithm() {
        return this.algorithm;
    }

    public String getParameters() {
        return this.params;
    }

    public void setParams(final String params) {
        this.params = params;
    }

    public Date getDate() {
        return this.date;
    }

    /**
     * A short text telling what the dataset holds.
     * @return
     */
    public String getDataCountsStr() {
        return this.dataCountsStr;
    }

    public void setDataCountsStr(final String dataCountsStr) {
        this.dataCountsStr = dataCountsStr;
    }

    /**
     * The title of the dataset.
     * @return
     */
    @Override
    public String toString() {
        return this.name;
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
        //ok now do the check: the title identifies the dataset
        final DatasetInfo other = (DatasetInfo) obj;

        if (this.name != other.name
                &&
                (this.name == null ||
                !this.name.equals(other.name))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 71 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

    public String getTableLabel() {
        return TABLELABEL;
    }

    public HashMap<String, Object> getColsAndValues() {
        HashMap<String, Object> map = new HashMap<String, Object>(8, (float) 1);
        map.put("DSNAME", name);
        map.put("DSDESCR", description);
        map.put("PEPDB", usedProtDb);
        map.put("SOURCESTR", sourceStr);
        map.put("ALGORITHM", algorithm.name());
        map.put("PARAMS", params);
        map.put("DATACOUNTS", dataCountsStr);
        map.put("ADDTIME", date != null ? new Timestamp(date.getTime()) : null);
        return map;
    }

    @Override
    public HashMap<String, Object> getKeysAndValuesForExistenceCheck() {
        HashMap<String, Object> map = new HashMap<String, Object>(1, (float) 1);
        map.put("DSNAME", name);
        return map;
    }
}
