/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool;

/**
 * How a job ended: its result, or the failure, or cancellation.
 */
public class JobResultEvent {

    private final Job<?, ?> source;
    private final Object result;
    private final Throwable failReason;
    private final boolean cancelled;

    JobResultEvent(Job<?, ?> source, Object result, Throwable failReason, boolean cancelled) {
        this.source = source;
        this.result = result;
        this.failReason = failReason;
        this.cancelled = cancelled;
    }

    /** The job that ended. */
    public Job<?, ?> getSource() {
        return source;
    }

    /** What work() returned; null if the job failed or was cancelled. */
    public Object getResult() {
        return result;
    }

    /** True if work() threw (cancellation is not a failure). */
    public boolean failed() {
        return failReason != null;
    }

    /** What work() threw, or null. */
    public Throwable getFailReason() {
        return failReason;
    }

    /** True if the job was cancelled. */
    public boolean cancelled() {
        return cancelled;
    }
}
