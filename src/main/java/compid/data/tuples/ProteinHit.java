/*
 * Models one protein reported in a search result, tied to a Protein, a DatasetInfo, a protein
 * group id and the protein's GroupMemberStatus within that group. Which constructor is called
 * fixes the algorithm: the Mascot one fills mascotScore, the Paragon one fills the unused and
 * total scores, and the unknown one fills neither, leaving unfilled scores at -1. The algorithm
 * takes part in equals and hashCode but is not among the columns from getColsAndValues. Those
 * columns are the group id, the status as its integer code and all three scores.
 * GroupMemberStatus.getInstanceByCode turns a stored code back into its enum constant.
 */
package compid.data.tuples;

import java.util.HashMap;

/**
 * This is a protein identified in a proteome in the results of a search.
 *
 * The algorithm is also stored to allow unique identification.
 */
public final class ProteinHit extends Tuple {
    public static final String TABLELABEL = "PROTEINHIT";
    //this one is not actually being exported to the database
    private final DatasetInfo.AlgType algorithm;
    /**
     * Non-null from construction on, because every constructor throws on null and setProtein
     * ignores null.
     */
    private Protein protein;
    /**
     * May be null if a constructor received null; setDataset can replace it but cannot clear it.
     */
    private DatasetInfo dataset;

    /**
     * Each constant carries a fixed integer code and a display label via toString. The codes do
     * not follow declaration order; for example, SUBUNKNOWN is declared last but has code 2, so
     * ordinal() cannot stand in for getCode().
     */
    public enum GroupMemberStatus {

        WINNER {
            @Override
            public int getCode() {
                return 1;
            }

            @Override
            public String toString() {
                return "Winner";
            }

        },
        SUBISOFORMWINNER {
            @Override
            public int getCode() {
                return 3;
            }

            @Override
            public String toString() {
                return "Sub (Isoform, Paragon)";
            }

        },
        SUBPEPCOMPLETE {
            @Override
            public int getCode() {
                return 4;
            }

            @Override
            public String toString() {
                return "Sub (Peptides-Full, Mascot)";
            }

        },
        SUBPEPSUBSET {
            @Override
            public int getCode() {
                return 5;
            }

            @Override
            public String toString() {
                return "Sub (Peptides-Subset)";
            }

        },
        SUBSEQSUBSET {
            @Override
            public int getCode() {
                return 6;
            }

            @Override
            public String toString() {
                return "Sub (Sequence-Subset, Paragon)";
            }

        },
        SUBUNKNOWN {
            @Override
            public int getCode() {
                return 2;
            }

            @Override
            public String toString() {
                return "Sub (Unknown)";
            }

        };

        public abstract int getCode();

        /**
         * Inverse of getCode over the six codes 1 to 6; any other value, such as 0 or 7, raises
         * IllegalArgumentException instead of returning null.
         */
        public static GroupMemberStatus getInstanceByCode(final int statusCode) throws IllegalArgumentException {
            //maps the stored status code back to its enum value
            switch (statusCode) {
                case 1:
                    return GroupMemberStatus.WINNER;
                case 2:
                    return GroupMemberStatus.SUBUNKNOWN;
                case 3:
                    return GroupMemberStatus.SUBISOFORMWINNER;
                case 4:
                    return GroupMemberStatus.SUBPEPCOMPLETE;
                case 5:
                    return GroupMemberStatus.SUBPEPSUBSET;
                case 6:
                    return GroupMemberStatus.SUBSEQSUBSET;
                default:
                    throw new IllegalArgumentException("Trying to create group member status from illegal code="+statusCode);
            }
        }
    }
    private final int groupId;
    private final GroupMemberStatus groupMemberStatus;

    //the score from mascot
    private double mascotScore = -1;
    //unused and total scores from paragon
    private double paragonUnused = -1;
    /**
     * All three scores start at -1, and only the algorithm-specific constructor overwrites the
     * scores belonging to that algorithm.
     */
    private double paragonTotal = -1;

    /**
     * Create a protein hit for mascot
     * @param protein
     * @param dataset
     * @param groupId
     * @param groupMemberStatus
     * @param mascotScore
     */
    public ProteinHit(final Protein protein,
            final DatasetInfo dataset,
            final int groupId, final GroupMemberStatus groupMemberStatus,
            final double mascotScore) {
        // The Paragon score pair stays at -1 for a hit built here, and the algorithm is fixed as
        // MASCOT for equality.
        this.algorithm = DatasetInfo.AlgType.MASCOT;

        this.protein = protein;
        this.dataset = dataset;
        this.groupId = groupId;
        this.groupMemberStatus = groupMemberStatus;
        this.mascotScore = mascotScore;

        // Only protein is checked; dataset and groupMemberStatus are accepted as null.
        if (this.protein == null) {
            throw new NullPointerException("Protein must be set.");
        }
    }

    /**
     * Constructor for importer and other utils with unknown data
     * @param protein
     * @param dataset
     * @param groupId
     * @param groupMemberStatus
     */
    public ProteinHit(final Protein protein,
            final DatasetInfo dataset,
            final int groupId, final GroupMemberStatus groupMemberStatus) {
        // Used when the producing algorithm is not known, so every score keeps its -1 default.
        this.algorithm = DatasetInfo.AlgType.UNKNOWN;

        this.protein = protein;
        this.dataset = dataset;
        this.groupId = groupId;
        this.groupMemberStatus = groupMemberStatus;

        if (this.protein == null) {
            throw new NullPointerException("Protein must be set.");
        }
    }

    /**
     * Create a protein hit for paragon
     * @param protein
     * @param dataset
     * @param groupId
     * @param groupMemberStatus
     * @param pgUnused
     * @param pgTotal
     */
    public ProteinHit(final Protein protein,
            final DatasetInfo dataset,
            final int groupId, final GroupMemberStatus groupMemberStatus,
            final double pgUnused, final double pgTotal) {
        // mascotScore stays at -1, while pgUnused and pgTotal are stored as given.
        this.algorithm = DatasetInfo.AlgType.PARAGON;

        this.protein = protein;
        this.dataset = dataset;
        this.groupId = groupId;
        this.groupMemberStatus = groupMemberStatus;
        this.paragonUnused = pgUnused;
        this.paragonTotal = pgTotal;

        if (this.protein == null) {
            throw new NullPointerException("Protein must be set.");
        }
    }

    /**
     * Make it is possible to retrieve the algorithm for this.
     *
     * @return
     */
    public DatasetInfo.AlgType getAlgType() {
        return algorithm;
    }

    public Protein getProtein() {
        return this.protein;
    }

    public DatasetInfo getDataset() {
        return this.dataset;
    }

    public int getGroupId() {
        return this.groupId;
    }

    public GroupMemberStatus getGroupMemberStatus() {
        return this.groupMemberStatus;
    }

    public double getMascotScore() {
        return this.mascotScore;
    }

    public double getParagonUnused() {
        return this.paragonUnused;
    }

    public double getParagonTotal() {
        return this.paragonTotal;
    }

    public void setProtein(final Protein prot) {
        if(prot == null) {
            return;
        }
        this.protein = prot;
    }

    /**
     * A null dataset is ignored rather than clearing the reference.
     */
    public void setDataset(final DatasetInfo dataset) {
        if(dataset == null) {
            return;
        }
        this.dataset = dataset;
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
        final ProteinHit other = (ProteinHit) obj;

        // Algorithm is compared first, so a Mascot hit and a Paragon hit on the same protein,
        // dataset and group are never equal.
        if (this.algorithm != other.algorithm
                &&
                (this.algorithm == null ||
                !this.algorithm.equals(other.algorithm))) {
            return false;
        }

        // When the references differ, protein equality is decided by Protein.equals rather than by
        // identity.
        if(this.protein != other.protein
                &&
                (this.protein == null ||
                !this.protein.equals(other.protein))) {
            return false;
        }

        if(this.dataset != other.dataset &&
                (this.dataset == null ||
                    !this.dataset.equals(other.dataset))) {
            return false;
        }

        if (this.groupId != other.groupId) {
            return false;
        }

        if (this.groupMemberStatus != other.groupMemberStatus
                &&
                (this.groupMemberStatus == null ||
                !this.groupMemberStatus.equals(other.groupMemberStatus))) {
            return false;
        }

        // Scores are compared with the primitive != operator, so the -1 default of an unused score
        // must match on both sides too.
        if (this.mascotScore != other.mascotScore) {
            return false;
        }

        if (this.paragonUnused != other.paragonUnused) {
            return false;
        }

        if (this.paragonTotal != other.paragonTotal) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds in the same fields that equals compares, with multiplier 97, starting from 7.
        hash = 97 * hash + (this.algorithm != null ? this.algorithm.hashCode() : 0);
        hash = 97 * hash + (this.protein != null ? this.protein.hashCode() : 0);
        hash = 97 * hash + (this.dataset != null ? this.dataset.hashCode() : 0);
        hash = 97 * hash + this.groupId;
        hash = 97 * hash + (this.groupMemberStatus != null ? this.groupMemberStatus.hashCode() : 0);
        // Each double is mixed by XOR-ing the upper and lower 32 bits of its IEEE bit pattern; for
        // the default -1.0, the pattern 0xBFF0000000000000 yields 0xBFF00000.
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.mascotScore) ^ (Double.doubleToLongBits(this.mascotScore) >>> 32));
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.paragonUnused) ^ (Double.doubleToLongBits(this.paragonUnused) >>> 32));
        hash = 97 * hash + (int) (Double.doubleToLongBits(this.paragonTotal) ^ (Double.doubleToLongBits(this.paragonTotal) >>> 32));
        return hash;
    }

    public String getTableLabel() {
        return TABLELABEL;
    }

    /**
     * Writes only the hit's own columns, leaving out protein, dataset and algorithm.
     * groupMemberStatus must be non-null here because getCode is called on it.
     */
    public HashMap<String, Object> getColsAndValues() {
        HashMap<String, Object> map = new HashMap<String, Object>(5, (float) 1);
        map.put("GROUPID", groupId);
        // Stores the integer code, for example SUBISOFORMWINNER becomes 3, which getInstanceByCode
        // maps back to the constant.
        map.put("GROUPMEMBERSTATUS", groupMemberStatus.getCode());
        // All three scores are written regardless of algorithm, so the ones the algorithm does not
        // use are stored as -1.
        map.put("MS_PROTSCORE", mascotScore);
        map.put("PG_UNUSED", paragonUnused);
        map.put("PG_TOTAL", paragonTotal);
        return map;
    }
}
