package compid.data.tuples;

import java.util.HashMap;

/**
 * This is a match of a peptide to a query, found by a search algorithm.
 *
 * It has one score, whose meaning depends on the algorithm of the query's
 * dataset: the ions score for Mascot, the confidence (0..1) for Paragon. The
 * score is stored in the column of that algorithm; the other column holds
 * -1.
 *
 */
public final class PeptideHit extends Tuple {
    public static final String TABLELABEL = "PEPTIDEHIT";
    //value of the score column that the algorithm doesn't use
    private static final double NOSCORE = -1;

    private Peptide peptide;
    private Query query;
    private final double score;

    /**
     *
     * @param peptide
     * @param query
     * @param score the score given by the algorithm of the query's dataset
     *
     * @throws NullPointerException
     */
    public PeptideHit(final Peptide peptide, final Query query,
            final double score) {
        this.peptide = peptide;
        this.query = query;
        this.score = score;

        if (this.peptide == null || this.query == null) {
            throw new NullPointerException("Peptide and Query must be set.");
        }
    }

    public Peptide getPeptide() {
        return this.peptide;
    }

    public Query getQuery() {
        return this.query;
    }

    public void setPeptide(final Peptide peptide) {
        if(peptide == null) {
            return;
        }
        this.peptide = peptide;
    }

    public void setQuery(final Query query) {
        if(query == null) {
            return;
        }
        this.query = query;
    }

    /**
     * The score as given by the algorithm (ions score or confidence).
     * @return
     */
    public double getCorrectScore() {
        return this.score;
    }

    /**
     * The score on the scale shared by all algorithms, see
     * {@link #getComparableConfidence(double, DatasetInfo.AlgType)}.
     * @return
     */
    public double getComparableConfidence() {
        return getComparableConfidence(score,
                query.getDataSetInfo().getAlgorithm());
    }

    /**
     * Puts the scores of different algorithms on one scale: the probability
     * that the match is correct (0..1).
     * <ul>
     * <li>Mascot: the ions score is -10 log10(P), P being the probability
     * that the match is random, so the confidence is 1 - 10^(-score/10).</li>
     * <li>Paragon: the score already is a confidence.</li>
     * <li>Unknown algorithm: -1.</li>
     * </ul>
     * @param score the score given by the algorithm
     * @param algorithm
     * @return the comparable confidence
     */
    public static double getComparableConfidence(final double score,
            final DatasetInfo.AlgType algorithm) {
        switch (algorithm) {
            case MASCOT:
                return 1.0 - Math.pow(10.0, -score / 10.0);
            case PARAGON:
                return score;
            default:
                return NOSCORE;
        }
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
        final PeptideHit other = (PeptideHit) obj;

        if (this.peptide != other.peptide
                &&
                (this.peptide == null ||
                !this.peptide.equals(other.peptide))) {
            return false;
        }

        if (this.query != other.query
                &&
                (this.query == null ||
                !this.query.equals(other.query))) {
            return false;
        }

        if (this.score != other.score) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 59 * hash + (this.peptide != null ? this.peptide.hashCode() : 0);
        hash = 59 * hash + (this.query != null ? this.query.hashCode() : 0);
        hash = 59 * hash + (int) (Double.doubleToLongBits(this.score)
                ^ (Double.doubleToLongBits(this.score) >>> 32));
        return hash;
    }

    public String getTableLabel() {
        return TABLELABEL;
    }

    public HashMap<String, Object> getColsAndValues() {
        final boolean mascot = query.getDataSetInfo().getAlgorithm()
                == DatasetInfo.AlgType.MASCOT;

        HashMap<String, Object> map = new HashMap<String, Object>(2, (float) 1);
        map.put("MS_IONSSCORE", mascot ? score : NOSCORE);
        map.put("PG_CONF", mascot ? NOSCORE : score);
        return map;
    }
}
