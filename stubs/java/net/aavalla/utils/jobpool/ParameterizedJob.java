/* Replacement for net.aavalla.utils (the Compid maker's own library), written for Compid from its callers. */
package net.aavalla.utils.jobpool;

import net.aavalla.utils.jobpool.parameters.ParameterCollection;

/**
 * A job whose parameters are a {@link ParameterCollection} that the user edits (see ParameterDialog)
 * before the job is added to a pool.
 */
public abstract class ParameterizedJob<R, P extends ParameterCollection> extends Job<R, P> {

    private P parameters;

    protected ParameterizedJob() {
    }

    /** A new parameter collection with default values, for editing. */
    protected abstract P getNonfinalEditableParameters();

    /**
     * The job's parameter collection, created by getNonfinalEditableParameters() on the first call.
     * The same object is handed to work().
     */
    public synchronized P getParameters() {
        if (parameters == null) {
            parameters = getNonfinalEditableParameters();
        }
        return parameters;
    }

    @Override
    protected abstract R work(P parameters) throws Throwable;

    @Override
    P workParameters() {
        return getParameters();
    }
}
