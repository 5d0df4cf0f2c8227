package compid.gui;

import compid.application.CompidApp;
import compid.data.tuples.DatasetInfo;
import compid.report.DatasetCollection;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

import net.aavalla.utils.jobpool.parameters.FieldInstance;
import net.aavalla.utils.jobpool.parameters.gui.ValueComponent;

/**
 * Edits a DatasetCollection parameter: one or more datasets are picked from the datasets
 * in the database. Nothing picked gives an empty collection.
 */
public class DatasetCollectionComponent extends ValueComponent {

    private static final int VISIBLE_ROWS = 6;

    private final JList<DatasetInfo> list;

    @SuppressWarnings("unchecked")
    public DatasetCollectionComponent(FieldInstance field, boolean allowEdit) {
        super(field, allowEdit);
        ListModel<DatasetInfo> datasets = CompidApp.getApplication().getDatasetsHandler().getAsListModel();
        list = new JList<DatasetInfo>(datasets);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(VISIBLE_ROWS);
        list.setEnabled(allowEdit);
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * The chosen datasets, named after their titles joined with ", ".
     * @return the chosen datasets; an empty collection if none is chosen
     */
    @Override
    public Object getValue() {
        List<DatasetInfo> chosen = list.getSelectedValuesList();
        StringBuilder name = new StringBuilder();
        for (DatasetInfo dsi : chosen) {
            if (name.length() > 0) {
                name.append(", ");
            }
            name.append(dsi.getName());
        }
        DatasetCollection collection = new DatasetCollection(name.toString());
        for (DatasetInfo dsi : chosen) {
            collection.add(dsi);
        }
        return collection;
    }

    /**
     * Selects the datasets of a DatasetCollection; null selects none.
     * @param value a DatasetCollection or null
     */
    @Override
    public void setValue(Object value) {
        List<Integer> indices = new ArrayList<Integer>();
        if (value instanceof DatasetCollection) {
            DatasetCollection collection = (DatasetCollection) value;
            ListModel<DatasetInfo> datasets = list.getModel();
            for (int i = 0; i < datasets.getSize(); i++) {
                if (collection.getCollection().contains(datasets.getElementAt(i))) {
                    indices.add(i);
                }
            }
        }
        int[] selected = new int[indices.size()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = indices.get(i);
        }
        list.setSelectedIndices(selected);
    }

}
