package compid.application;

/**
 * Listener for changes in the Datasets.
 */
public interface DatasetsChangedListener {

    /**
     * Notifier method for the listeners implementing this interface.
     * @param dsh Source of the event
     */
    void datasetsChanged(DatasetsHandler dsh);
}
