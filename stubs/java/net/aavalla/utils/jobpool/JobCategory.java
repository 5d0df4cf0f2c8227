/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool;

/**
 * A resource a job uses. Jobs declare the categories they hold and the ones they conflict with;
 * the {@link JobPool} never runs two conflicting jobs at once.
 */
public enum JobCategory {
    DB_READ, DB_WRITE, MEMORY, FILESYSTEM
}
