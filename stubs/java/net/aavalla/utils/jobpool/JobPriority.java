/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool;

/**
 * Queue order of jobs, highest first. NORMAL is the default.
 */
public enum JobPriority {
    IMMEDIATE, NORMAL, LOW, LOWER
}
