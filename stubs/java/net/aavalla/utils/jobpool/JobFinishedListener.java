/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool;

/**
 * Told when a job has ended (finished, failed or cancelled).
 */
public interface JobFinishedListener {

    void jobFinished(JobResultEvent event);
}
