/*
 * Parameterized job that deletes a chosen collection of datasets and reports how many went. The
 * job pool gets a fresh DatasetDeleterParams from getNonfinalEditableParameters, whose one field
 * carries a validator class, and passes the filled collection back to work. The shared dataset
 * cache is reloaded only when something was deleted.
 */
package compid.application;

import compid.data.DAOFactory;
import compid.data.UpdateHandler;
import compid.report.DatasetCollection;
import compid.report.DatasetCollectionNotEmptyValidator;

import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.ParameterizedJob;
import net.aavalla.utils.jobpool.parameters.FieldAnnotations;
import net.aavalla.utils.jobpool.parameters.ParameterCollection;

public class DatasetDeleter extends ParameterizedJob {

    public final class DatasetDeleterParams extends ParameterCollection {

        /**
         * Filled in by the parameter framework through the annotation, and read directly by work,
         * which is why the field needs no accessor.
         */
        @FieldAnnotations(name = "Datasets",
        validator = DatasetCollectionNotEmptyValidator.class,
        description = "Datasets to delete")
        private DatasetCollection dataSets;

        DatasetDeleterParams() {
            setDescription("Deletes datasets. Note that this is a slow operation.");
        }

    }

    public DatasetDeleter() {
        // Same category setup as DatabaseInitializer, so no other database job runs alongside a
        // deletion.
        addCategory(JobCategory.DB_WRITE);
        addConflictingCategory(JobCategory.DB_READ);
        addConflictingCategory(JobCategory.DB_WRITE);
        setName("Dataset deleter");
    }

    @Override
    public ParameterCollection getNonfinalEditableParameters() {
        return new DatasetDeleterParams();
    }

    public Object work(ParameterCollection parameters) {
        DatasetDeleterParams p = (DatasetDeleterParams) parameters;
        UpdateHandler uh = DAOFactory.getInstance().getUpdateHandler();
        // The count comes from the update handler; a refresh is queued only when it is above zero,
        // so deleting nothing does not reload the cache.
        int delCount = uh.deleteDatasets(p.dataSets.getCollection());
        if (delCount > 0) {
            CompidApp.getApplication().getDatasetsHandler().refresh();
        }
        return "Deleted " + delCount + " datasets succesfully";
    }
}
