/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs jobs on worker threads. Queued jobs start in order (sub jobs first, then by priority, then
 * first come first served) as soon as they are free to run: no running job holds a category the
 * job conflicts with or conflicts with a category the job holds, and fewer than the maximum number
 * of running jobs hold each of its categories. A job waiting in waitSubJob lends its categories to
 * its sub job. With runImmediateImmediately, IMMEDIATE jobs ignore the maximum (but not conflicts).
 */
public class JobPool {

    private final List<Job<?, ?>> rootJobs = new ArrayList<Job<?, ?>>();
    private final List<Job<?, ?>> queue = new ArrayList<Job<?, ?>>();
    private final List<Job<?, ?>> running = new ArrayList<Job<?, ?>>();
    private final ExecutorService workers = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "JobPool worker " + (++count));
            t.setDaemon(true);
            return t;
        }
    });
    private int maxPerCategory = Integer.MAX_VALUE;
    private boolean runImmediateImmediately;
    private long added;

    public JobPool() {
    }

    /** At most this many running jobs may hold the same category. */
    public synchronized void setMaxThreadsForAllExclusivityTypes(int max) {
        maxPerCategory = max;
        schedule();
    }

    /** If true, IMMEDIATE jobs start regardless of the maximum per category. */
    public synchronized void setRunImmediateImmediately(boolean runImmediately) {
        runImmediateImmediately = runImmediately;
        schedule();
    }

    /** Queues a (root) job. */
    public synchronized void addJob(Job<?, ?> job) {
        job.pool = this;
        rootJobs.add(job);
        enqueue(job);
        schedule();
    }

    /** The number of root jobs added that have not ended yet. */
    public synchronized int getUnfinishedRootJobsCount() {
        int count = 0;
        for (Job<?, ?> job : rootJobs) {
            if (job.state == Job.State.QUEUED || job.state == Job.State.RUNNING) {
                count++;
            }
        }
        return count;
    }

    /** All root jobs ever added, in the order added. */
    public synchronized List<Job<?, ?>> getJobs() {
        return new ArrayList<Job<?, ?>>(rootJobs);
    }

    /** Queues a sub job of a running job and waits until it has ended. */
    synchronized void runSubJob(Job<?, ?> parent, Job<?, ?> subJob) throws InterruptedException {
        subJob.pool = this;
        subJob.parent = parent;
        enqueue(subJob);
        schedule();
        while (subJob.state == Job.State.QUEUED || subJob.state == Job.State.RUNNING) {
            wait();
        }
    }

    /** Records how a running job ended and starts what can start now. */
    synchronized void ended(Job<?, ?> job, Job.State state, Object result, Throwable failure) {
        running.remove(job);
        job.result = result;
        job.failure = failure;
        job.state = state;
        notifyAll();
        schedule();
    }

    /** Called after a cancellation request. */
    synchronized void update() {
        schedule();
    }

    /** Inserts the job into the queue: sub jobs first, then by priority, then in the order added. */
    private void enqueue(Job<?, ?> job) {
        job.order = added++;
        int i = 0;
        while (i < queue.size() && !before(job, queue.get(i))) {
            i++;
        }
        queue.add(i, job);
    }

    private static boolean before(Job<?, ?> a, Job<?, ?> b) {
        if ((a.parent != null) != (b.parent != null)) {
            return a.parent != null;
        }
        if (a.priority != b.priority) {
            return a.priority.ordinal() < b.priority.ordinal();
        }
        return a.order < b.order;
    }

    /** Ends queued jobs that were cancelled, then starts every queued job that is free to run. */
    private void schedule() {
        for (final Job<?, ?> job : new ArrayList<Job<?, ?>>(queue)) {
            if (job.cancelPending()) {
                queue.remove(job);
                job.state = Job.State.CANCELLED;
                notifyAll();
                workers.execute(new Runnable() {
                    @Override public void run() {
                        job.fireFinished();
                    }
                });
            }
        }
        for (final Job<?, ?> job : new ArrayList<Job<?, ?>>(queue)) {
            if (canStart(job)) {
                queue.remove(job);
                running.add(job);
                job.state = Job.State.RUNNING;
                workers.execute(new Runnable() {
                    @Override public void run() {
                        job.run();
                    }
                });
            }
        }
    }

    private boolean canStart(Job<?, ?> job) {
        for (Job<?, ?> other : running) {
            if (!isAncestor(other, job) && (!Collections.disjoint(job.conflicting, other.categories)
                    || !Collections.disjoint(other.conflicting, job.categories))) {
                return false;
            }
        }
        if (runImmediateImmediately && job.priority == JobPriority.IMMEDIATE) {
            return true;
        }
        for (JobCategory category : job.categories) {
            int holders = 0;
            for (Job<?, ?> other : running) {
                if (!isAncestor(other, job) && other.categories.contains(category)) {
                    holders++;
                }
            }
            if (holders >= maxPerCategory) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAncestor(Job<?, ?> candidate, Job<?, ?> job) {
        for (Job<?, ?> p = job.parent; p != null; p = p.parent) {
            if (p == candidate) {
                return true;
            }
        }
        return false;
    }
}
