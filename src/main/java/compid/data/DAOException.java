package compid.data;

import java.sql.SQLException;

/**
 * Class thrown by DAO's to indicate an error. The class was created to provide user friendly error messages when an error
 * occurs in the DAO classes. The error is described in an enum form ExceptionType. When this type equals DERIVED,
 * an originally thrown exception was e.g. catched and then thrown as a new DAOException.
 *
 */
public class DAOException extends RuntimeException {

    /**
     * Possible types of DAOExceptions which can occur
     *
     */
    public enum ExceptionType {
        CANTLOADDRIVER {
            @Override
            String asString() {
                return "Can't load database driver.";
            }
        },
        COULDNOTINSERTTUPLE {
            @Override
            String asString() {
                return "Couldn't insert tuple.";
            }
        },
        INVALIDPARAMETERS {
            @Override
            String asString() {
                return "Invalid parameters in function call.";
            }
        },
        INVALIDCONNECTION {
            @Override
            String asString() {
                return "Database connection is invalid.";
            }
        },
        DUPLICATEROW {
            @Override
            String asString() {
                return "Duplicate row(s) found in database.";
            }
        },
        TUPLENOTFOUND {
            @Override
            String asString() {
                return "Tuple not found in database.";
            }
        },
        NOTCONNECTED {
            @Override
            String asString() {
                return "Not connected to a database.";
            }
        },
        ANOTHERINSTANCEHASBOOTED {
            @Override
            String asString() {
                return "Another instance of DBMS has booted the database.";
            }
        },
        DEADLOCK {
            @Override
            String asString() {
                return "Database deadlock occurred.";
            }
        },
        /**
         * Empty text because toString prints super.toString() for DERIVED, which carries the
         * cause's class and message.
         */
        DERIVED {
            @Override
            String asString() {
                return "";
            }
        },
        /**
         * Empty text, so for UNKNOWN the description passed to the constructor is the only
         * readable part.
         */
        UNKNOWN {
            @Override
            String asString() {
                return "";
            }
        };
        abstract String asString();
    }
    /**
     * Shown only by toString; it is never passed to super, so getMessage() stays null for the
     * no-arg constructor.
     */
    private static String UNKNOWNDESCR = "Unknown error";
    private ExceptionType type;
    private String additionalDescription = "";

    /**
     * Constructor which can be used to in a catch statement to wrap another exception.
     * @param ex original exception
     */
    public DAOException(Throwable ex) {
        // Every wrapped cause starts as DERIVED. Only an SQLException with SQL state 40001 becomes
        // DEADLOCK. The description stays "", since setAttributes is not called here.
        super(ex);
        type = ExceptionType.DERIVED;
        if (ex instanceof SQLException) {
            String state = ((SQLException) ex).getSQLState();
            if ("40001".equals(state)) {
                type = ExceptionType.DEADLOCK;
            }
        }
    }

    /**
     * No message goes to super, so getMessage() is null; toString still gives the type's text.
     */
    public DAOException(ExceptionType et) {
        setAttributes(et, "");
    }

    public DAOException(String description) {
        super(description);
        setAttributes(ExceptionType.UNKNOWN, description);
    }

    public DAOException() {
        setAttributes(ExceptionType.UNKNOWN, UNKNOWNDESCR);
    }

    public DAOException(ExceptionType et, String description) {
        super(description);
        setAttributes(et, description);
    }

    /**
     * Returns which type of exception had occurred.
     * @return
     */
    public ExceptionType getExceptionType() {
        return type;
    }

    /**
     * A null type becomes UNKNOWN and a null description becomes "", so toString never prints
     * "null".
     */
    private void setAttributes(ExceptionType eType, String descr) {
        if (eType == null) {
            type = ExceptionType.UNKNOWN;
        } else {
            type = eType;
        }
        if (descr == null) {
            additionalDescription = "";
        } else {
            additionalDescription = descr;
        }
    }

    @Override
    public String toString() {
        if (type.equals(ExceptionType.DERIVED)) {
            return super.toString() + " " + additionalDescription;
        }
        return type.asString() + " " + additionalDescription;
    }

    /**
     * Equality looks only at the type, so two exceptions with different descriptions or causes are
     * equal. Subclasses never equal this class.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || o.getClass() != this.getClass()) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (this.type.equals(((DAOException)o).type)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses only type, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 97 * hash + (this.type != null ? this.type.hashCode() : 0);
        return hash;
    }

}
