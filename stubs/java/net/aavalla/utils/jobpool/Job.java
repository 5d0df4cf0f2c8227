/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * A piece of work that a {@link JobPool} runs on a worker thread.
 * R is the type of the result, P the type of the parameter object handed to {@link #work}.
 * The settings (name, categories, ...) are meant to be made in the constructor.
 */
public abstract class Job<R, P> {

    /** The life cycle of a job. */
    public enum State { QUEUED, RUNNING, FINISHED, FAILED, CANCELLED }

    /** Returned or thrown by work() to end the job as cancelled. */
    protected static final CancellationException CANCELLEDRESULT = new CancellationException("Job cancelled");

    private final P parameters;
    private volatile String name = getClass().getSimpleName();
    private volatile boolean silent;
    private volatile boolean supportsCancellation;
    private volatile boolean cancelRequested;
    private volatile String status;
    private volatile int progress = -1;
    private final List<JobFinishedListener> listeners = new CopyOnWriteArrayList<JobFinishedListener>();
    private final List<JobFinishedListener> swingListeners = new CopyOnWriteArrayList<JobFinishedListener>();

    // Read and written by the JobPool, under its lock.
    JobPriority priority = JobPriority.NORMAL;
    final EnumSet<JobCategory> categories = EnumSet.noneOf(JobCategory.class);
    final EnumSet<JobCategory> conflicting = EnumSet.noneOf(JobCategory.class);
    JobPool pool;
    Job<?, ?> parent;
    long order;
    volatile State state = State.QUEUED;
    Object result;
    Throwable failure;

    protected Job() {
        this(null);
    }

    /** @param parameters the object later handed to work() */
    protected Job(P parameters) {
        this.parameters = parameters;
    }

    /** Does the work on a worker thread. Returning or throwing CANCELLEDRESULT means "cancelled". */
    protected abstract R work(P parameters) throws Throwable;

    /** The object handed to work(). */
    P workParameters() {
        return parameters;
    }

    public String getName() {
        return name;
    }

    protected void setName(String name) {
        this.name = name;
    }

    /** A silent job is a background job that is not shown to the user. */
    public boolean isSilent() {
        return silent;
    }

    protected void setSilent(boolean silent) {
        this.silent = silent;
    }

    protected void setPriority(JobPriority priority) {
        this.priority = priority;
    }

    /** This job holds the category while it runs. */
    protected void addCategory(JobCategory category) {
        categories.add(category);
    }

    /** This job does not run while another job holds the category (and vice versa). */
    protected void addConflictingCategory(JobCategory category) {
        conflicting.add(category);
    }

    public boolean getSupportsCancellation() {
        return supportsCancellation;
    }

    protected void setSupportsCancellation(boolean supportsCancellation) {
        this.supportsCancellation = supportsCancellation;
    }

    /** Requests cancellation: cancelPending() becomes true; a job still queued ends CANCELLED at once. */
    public void cancel() {
        cancelRequested = true;
        JobPool p = pool;
        if (p != null) {
            p.update();
        }
    }

    /** True once this job, or the job waiting for it as a sub job, has been asked to cancel. */
    protected boolean cancelPending() {
        return cancelRequested || (parent != null && parent.cancelPending());
    }

    public State getState() {
        return state;
    }

    /** The last text given to reportStatus, or null. */
    public String getStatus() {
        return status;
    }

    protected void reportStatus(String status) {
        this.status = status;
    }

    /** The last percentage given to reportProgress, or -1. */
    public int getProgress() {
        return progress;
    }

    protected void reportProgress(int percent) {
        this.progress = percent;
    }

    /**
     * Runs a sub job in the same pool, with its own categories, and waits for it. The categories
     * held by this job (and its own parents) do not hold the sub job back.
     * @return the sub job's result
     * @throws Throwable what the sub job threw; CANCELLEDRESULT if it was cancelled
     */
    @SuppressWarnings("unchecked")
    protected <T> T waitSubJob(Job<T, ?> subJob) throws Throwable {
        if (pool == null) {
            throw new IllegalStateException("Job " + name + " is not run by a JobPool");
        }
        pool.runSubJob(this, subJob);
        if (subJob.state == State.CANCELLED) {
            throw CANCELLEDRESULT;
        }
        if (subJob.failure != null) {
            throw subJob.failure;
        }
        return (T) subJob.result;
    }

    /** The listener is called on the worker thread when the job has ended. */
    public void addJobFinishedListener(JobFinishedListener listener) {
        listeners.add(listener);
    }

    /** The listener is called on the Swing event thread when the job has ended. */
    public void addJobFinishedListenerSwing(JobFinishedListener listener) {
        swingListeners.add(listener);
    }

    /** Runs work() and ends the job; called by the pool on a worker thread. */
    final void run() {
        Object res = null;
        Throwable fail = null;
        try {
            res = work(workParameters());
        } catch (Throwable t) {
            fail = t;
        }
        if (res == CANCELLEDRESULT || fail == CANCELLEDRESULT) {
            pool.ended(this, State.CANCELLED, null, null);
        } else if (fail != null) {
            pool.ended(this, State.FAILED, null, fail);
        } else {
            pool.ended(this, State.FINISHED, res, null);
        }
        fireFinished();
    }

    /** Tells the listeners how the job ended. */
    final void fireFinished() {
        final JobResultEvent event = new JobResultEvent(this, result, failure, state == State.CANCELLED);
        for (JobFinishedListener l : listeners) {
            try {
                l.jobFinished(event);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        for (final JobFinishedListener l : swingListeners) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    l.jobFinished(event);
                }
            });
        }
    }
}
