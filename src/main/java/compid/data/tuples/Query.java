package compid.data.tuples;

import java.util.HashMap;

/**
 * This is a database tuple that is added by mascot or paragon to describe
 * a query that can be performed. A rule of thumb is that a query uniquely
 * results in a series of peptide matches, that are either correct or false.
 *
 * The tuple consists of an identifier, which is the scantitle in the case of
 * mascot, the observed mass and the charge. It also keeps a reference to a
 * dataset.
 *
 */
public final class Query extends Tuple {
    public static final String TABLELABEL = "QUERY";

    //this is for reference
    private DatasetInfo dataSetInfo = null;
    private final double observedMass;
    private final double charge;
    private final String scantitle;

    /**
     *
     * @param dataSetInfo
     * @param scantitle
     * @param observedMass
     * @param charge
     *
     * @throws NullPointerException
     */
    public Query(final DatasetInfo dataSetInfo,
            final String scantitle,
            final double observedMass,
            final double charge) {
        // Fields are assigned before the dataset check. Only the dataset is required; the scan
        // title may be null.
        this.dataSetInfo = dataSetInfo;
        this.scantitle = scantitle;
        this.observedMass = observedMass;
        this.charge = charge;

        if (this.dataSetInfo == null) {
            throw new NullPointerException("Dataset must be defined.");
        }
    }

    public DatasetInfo getDataSetInfo() {
        return dataSetInfo;
    }

    public double getObservedMass() {
        return this.observedMass;
    }

    public double getCharge() {
        return this.charge;
    }

    public String getScanTitle() {
        return this.scantitle;
    }

    /**
     * A null argument is ignored, so the dataset stays set.
     */
    public void setDataSetInfo(final DatasetInfo dataSetInfo) {
        if(dataSetInfo == null) {
            return;
        }
        this.dataSetInfo = dataSetInfo;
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
        final Query other = (Query) obj;

        if (this.dataSetInfo != other.dataSetInfo
                &&
                (this.dataSetInfo == null ||
                 !this.dataSetInfo.equals(other.dataSetInfo))) {
            return false;
        }

        // Mass and charge are compared as exact doubles, so values that differ only by rounding
        // count as different queries.
        if(this.observedMass != other.observedMass) {
            return false;
        }

        if(this.charge != other.charge) {
            return false;
        }

        // A null scan title equals only another null title.
        if((this.scantitle == null) ? (other.scantitle != null) :
                !this.scantitle.equals(other.scantitle)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 89 * hash + (this.dataSetInfo != null ?
            this.dataSetInfo.hashCode() : 0);
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.observedMass)
                ^ (Double.doubleToLongBits(this.observedMass) >>> 32));
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.charge)
                ^ (Double.doubleToLongBits(this.charge) >>> 32));
        hash = 89 * hash + (this.scantitle != null ?
            this.scantitle.hashCode() : 0);
        return hash;
    }

    public String getTableLabel() {
        return TABLELABEL;
    }

    /**
     * The observed mass is stored under SUBMITTEDMASS. The dataset is not a column and is handled
     * through foreign keys. With no override, the existence check uses these three columns plus
     * the foreign keys.
     */
    public HashMap<String, Object> getColsAndValues() {
        HashMap<String, Object> map = new HashMap<String, Object>(3,(float) 1);
        map.put("SCANTITLE", scantitle);
        map.put("SUBMITTEDMASS", observedMass);
        map.put("CHARGE", charge);
        return map;
    }
}
