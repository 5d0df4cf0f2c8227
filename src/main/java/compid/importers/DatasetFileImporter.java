package compid.importers;

import compid.application.CompidApp;
import compid.data.DAOFactory;
import compid.data.FullDataset;
import compid.data.UpdateHandler;

import net.aavalla.utils.jobpool.Job;
import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.ParameterizedJob;

/**
 * Base class for all kinds of file importers which can build a full dataset
 * object from a file.
 * <p/>
 * Template class is to allow specific file importers to define their individual
 * parameter class derived from DatasetFileImporterParams. Parses file to a
 * FullDataset object and passes this to the DAO layer for writing to the DB.
 */
public abstract class DatasetFileImporter<P extends DatasetFileImporterParams>
        extends ParameterizedJob<Object, P> {

    public DatasetFileImporter() {
        this.setName("Dataset importer");
    }

    /**
     * This does the actual work.
     *
     * @return Errormessage as string in case of a known error,
     *         or for what should be stored in logfile generally.
     *         Return null if no specific output needed and success is obvious.
     * @throws Throwable
     */
    @Override
    protected Object work(P p)
            throws Throwable {
        //set up parser
        DatasetParser parser = new DatasetParser(p);
        // The parsed dataset is the injecter's parameter, so parsing has to finish before the
        // injecter is built.
        FullDataset data = waitSubJob(parser);
        DatasetInjecter injecter = new DatasetInjecter(data);
        return waitSubJob(injecter);
    }

    /**
     * Extension this importer wants to deal with.
     *
     * @return String starting with dot and characteristic of filenames which may
     * be receivd as parameters.
     */
    public abstract String getFileNameExtension();

    /**
     * Implemented by subclasses for specific parsing jobs.
     * Not supposed to be called by outside code, but only through the overall
     * work method, via subjob.
     * No need to have outside code access this.
     *
     * @param p
     * @return
     * @throws ImportException
     */
    protected abstract FullDataset getAsDataSet(P p)
            throws ImportException;

    //~ Private Classes ==================================================
    private class DatasetParser extends Job<FullDataset, P> {

        private DatasetParser(P params) {
            super(params);
            this.setName("Dataset parser");
            // Flagged as memory-heavy because the whole file is turned into one FullDataset in
            // memory.
            this.addCategory(JobCategory.MEMORY);
        }

        @Override
        protected FullDataset work(P params)
                throws Throwable {
            return getAsDataSet(params);
        }
    }

    private class DatasetInjecter extends Job<Object, FullDataset> {

        private DatasetInjecter(FullDataset dataset) {
            super(dataset);
            this.setName("Dataset injecter");
            this.addCategory(JobCategory.DB_WRITE);
            // Conflicts with both database reads and writes, so the job pool can keep other
            // database jobs from running while the dataset is stored.
            this.addConflictingCategory(JobCategory.DB_READ);
            this.addConflictingCategory(JobCategory.DB_WRITE);
        }

        @Override
        protected Object work(FullDataset p)
                throws Throwable {
            // The dataset list is refreshed only after the dataset has been stored, so the new
            // entry shows up.
            UpdateHandler uh = DAOFactory.getInstance().getUpdateHandler();
            uh.addFullDataset(p);
            //tell handler to refresh list
            CompidApp.getApplication().getDatasetsHandler().refresh();
            // No output message, since success is obvious once the dataset is stored.
            return null;
        }
    }
} // END of DatasetFileImporter CLASS
