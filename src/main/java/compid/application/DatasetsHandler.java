/*
 * Keeps an in-memory cache of dataset descriptions and notifies listeners each time it is
 * reloaded. refresh queues a DatasetsRetriever job. When that job finishes, its listener rebuilds
 * the list, the title set and the id map together under the datasets monitor, then fires a change
 * event even if the query failed. Readers take the same monitor and return new Swing models or a
 * report page built from the current contents. Each listener is kept in one of two sets: plain
 * listeners are called on the notifying thread, and Swing listeners later on the event dispatch
 * thread.
 */
package compid.application;

import compid.data.DAOFactory;
import compid.data.tuples.DatasetInfo;
import compid.report.ReportPageModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import net.aavalla.utils.jobpool.Job;
import net.aavalla.utils.jobpool.JobCategory;
import net.aavalla.utils.jobpool.JobFinishedListener;
import net.aavalla.utils.jobpool.JobPriority;
import net.aavalla.utils.jobpool.JobResultEvent;

/**
 * This class is for sharing info on Datasets in the DB for easy access.
 */
public class DatasetsHandler {

    /**
     * Its monitor also guards map and titles, so all three always reflect the same query result.
     */
    private final Vector<DatasetInfo> datasets = new Vector<DatasetInfo>();
    /**
     * Keyed by primary key; if two entries share a key, the last one in the list wins.
     */
    private final HashMap<Integer, DatasetInfo> map = new HashMap<Integer, DatasetInfo>();
    /**
     * Dataset names as returned by getName; equal names collapse into one entry.
     */
    private final HashSet<String> titles = new HashSet<String>();

    /**
     * Lightweight internal JobPool thread to get the Datasets with db connection.
     */
    public class DatasetsRetriever extends Job<Vector<DatasetInfo>, Object> {
        /**
         * Reads only, so it conflicts with DB_WRITE jobs but not with other readers.
         */
        public DatasetsRetriever() {
            setName("Database refresher");
            setSilent(true);
            addCategory(JobCategory.DB_READ);
            addConflictingCategory(JobCategory.DB_WRITE);
            setPriority(JobPriority.IMMEDIATE);
        }

        @Override
        protected Vector<DatasetInfo> work(Object p) throws Throwable {
            return DAOFactory.getInstance().getQueryHandler().getDataSetInfos();
        }
    }

    /**
     * A separate lock from datasets, so registering listeners never waits on a cache rebuild.
     */
    private final Object listenersLock = new Object();
    private final HashSet<DatasetsChangedListener> nonSwingListeners = new HashSet<DatasetsChangedListener>();
    private final HashSet<DatasetsChangedListener> swingListeners = new HashSet<DatasetsChangedListener>();

    public DatasetsHandler() {
    }

    public void refresh() {
        System.out.println("DEBUG: refresh");
        DatasetsRetriever job = new DatasetsRetriever();
        job.addJobFinishedListener(new JobFinishedListener() {

            @Override public void jobFinished(JobResultEvent event) {

                // On failure the old contents stay untouched; the event below is still fired.
                synchronized (datasets) {
                    if (!event.failed()) {
                        datasets.clear();
                        datasets.addAll((Vector<DatasetInfo>) event.getResult());
                        titles.clear();
                        map.clear();
                        for (DatasetInfo dsi : datasets) {
                            titles.add(dsi.getName());
                            map.put(dsi.getPrimaryKey(), dsi);
                        }
                    }
                }

                fireDatasetsChangedEvent();
            }
        });
        CompidApp.getApplication().getJobPool().addJob(job);
    }

    /**
     * Is the DAOFactory we are using connected to DB?
     * @return True if connected to the DB.
     */
    public boolean isConnected() {
        return DAOFactory.isConnectedToDB();
    }

    public String getUrl() {
        return DAOFactory.getInstance().getDatabaseUrl();
    }

    public ComboBoxModel getAsComboBoxModel() {
        DefaultComboBoxModel model;
        synchronized (datasets) {
            // The model gets a copy, so later refreshes do not change a combo box already built
            // from it.
            model = new DefaultComboBoxModel(new Vector<DatasetInfo>(datasets));
        }
        return model;
    }

    public ReportPageModel getAsReportModel() {
        ReportPageModel rep = new ReportPageModel("Datasets in database", "");
        rep.addColumn("Title");
        rep.addColumn("Description");
        rep.addColumn("Available Data");
        rep.addColumn("Protein DB");
        rep.addColumn("Source Software");
        rep.addColumn("Parameters");
        rep.addColumn("Added");

        synchronized (datasets) {
            for (DatasetInfo dsi : datasets) {

                Vector<Object> row = new Vector<Object>();
                // The title column uses toString, not getName.
                row.add(dsi.toString());
                row.add(dsi.getDescription());
                row.add(dsi.getDataCountsStr());
                row.add(dsi.getUsedProtDataBase());
                row.add(dsi.getAlgorithm().toString());
                row.add(dsi.getParameters());
                row.add(dsi.getDate());
                rep.addRow(row);
            }
        }

        rep.setPageIsFinal();
        return rep;
    }

    public ListModel getAsListModel() {
        DefaultListModel lm = new DefaultListModel();
        synchronized (datasets) {
            for (DatasetInfo dsi : datasets) {
                lm.addElement(dsi);
            }
        }
        return lm;
    }

    public boolean titleExists(String title) {
        synchronized(datasets) {
            return titles.contains(title);
        }
    }

    public DatasetInfo getDatasetById(int id) {
        synchronized(datasets) {
            return map.get(id);
        }
    }

    /**
     * Add an object to listen when Datasets change.
     * @param listener
     * @return True if added, false if the object was already listening.
     */
    public boolean addDatasetsChangedListener(DatasetsChangedListener listener) {
        synchronized (listenersLock) {
            // Moves a listener here from the Swing set if it was there; returns false when it was
            // already in either set, for example a Swing listener re-added this way now gets plain
            // calls and the result is false.
            boolean exists = swingListeners.remove(listener);
            boolean exists2 = !nonSwingListeners.add(listener);
            if (exists || exists2) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Add an object to listen when Datasets change. The listener will be notified in the
     * Swing Event Dispatch Thread.
     * @param listener
     * @return True if added, false if the object was already listening.
     */
    public boolean addDatasetsChangedListenerSwing(DatasetsChangedListener listener) {
        synchronized (listenersLock) {
            // Mirror of addDatasetsChangedListener: the listener moves to the Swing set, and the
            // result is false if it was registered before.
            boolean exists = nonSwingListeners.remove(listener);
            boolean exists2 = !swingListeners.add(listener);
            if (exists || exists2) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Remove an object from listening when Datasets change.
     * @param listener
     * @return True if the object was removed, false if the object was not listening prior to the call.
     */
    public boolean removeDatasetsChangedListener(DatasetsChangedListener listener) {
        synchronized (listenersLock) {
            boolean removed = nonSwingListeners.remove(listener);
            boolean removed2 = swingListeners.remove(listener);
            return removed || removed2;
        }
    }

    private void fireDatasetsChangedEvent() {
        synchronized (listenersLock) {
            // Plain listeners run synchronously while listenersLock is held, so adding or removing
            // a listener from another thread waits until they return.
            for (DatasetsChangedListener l : nonSwingListeners) {
                l.datasetsChanged(this);
            }

            if (!swingListeners.isEmpty()) {
                // The Swing set is read again when the runnable runs, so listeners added or
                // removed in the meantime are included or skipped.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        synchronized (listenersLock) {
                            for (DatasetsChangedListener l : swingListeners) {
                                l.datasetsChanged(DatasetsHandler.this);
                            }

                        }
                    }
                });
            }
        }
    }
}
