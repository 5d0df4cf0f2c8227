package compid.report;

import net.aavalla.utils.jobpool.parameters.ParameterCollection;

/**
 * Base class of the parameters of a Reporter. The Report shows them with its results.
 */
public class ReporterParams extends ParameterCollection
{
}
