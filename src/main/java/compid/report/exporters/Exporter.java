/*
 * Abstract base for report export jobs: sets immediate job-pool priority and leaves work, which
 * receives ExporterParams, to each subclass.
 */
package compid.report.exporters;

import net.aavalla.utils.jobpool.JobPriority;
import net.aavalla.utils.jobpool.ParameterizedJob;

public abstract class Exporter
        extends ParameterizedJob<Object, ExporterParams>
{
    public Exporter()
    {
        super.setPriority(JobPriority.IMMEDIATE);
    }

    @Override
    protected abstract Object work(ExporterParams params);

}
