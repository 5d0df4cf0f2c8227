package compid.report;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * One page of a report: a table with a title and a subtitle.
 * Once the page is final, its cells can not be edited.
 */
public class ReportPageModel extends DefaultTableModel
{

    private final String title;
    private final String subTitle;
    private boolean pageIsFinal = false;

    public ReportPageModel(String title, String subTitle)
    {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle()
    {
        return title;
    }

    public String getSubTitle()
    {
        return subTitle;
    }

    /**
     * Adds a row to the end of the page. The parameter is a raw List, so that a call
     * with a Vector still goes to DefaultTableModel.addRow(Vector).
     * @param rowData the values of the row's cells, in column order
     */
    @SuppressWarnings("unchecked")
    public void addRow(List rowData)
    {
        super.addRow(new Vector<Object>(rowData));
    }

    /**
     * Marks the page complete: its cells are not editable afterwards.
     */
    public void setPageIsFinal()
    {
        pageIsFinal = true;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        return !pageIsFinal && super.isCellEditable(row, column);
    }

    /**
     * Sorts the rows by the values of a column. Numbers are compared by value and texts by
     * the number they start with (e.g. "12.34 M; 5.00 M" by 12.34). Rows without such a
     * number come last, ordered by their text.
     * @param column index of the column to sort by
     * @param ascending true for ascending order, false for descending
     */
    @SuppressWarnings("unchecked")
    public void sort(final int column, final boolean ascending)
    {
        Vector rows = getDataVector();
        List<SortRow> sortRows = new ArrayList<SortRow>(rows.size());
        for (Object row : rows)
        {
            sortRows.add(new SortRow((Vector<Object>) row, column));
        }

        Collections.sort(sortRows, new Comparator<SortRow>()
        {
            public int compare(SortRow a, SortRow b)
            {
                int order;
                if (a.number != null && b.number != null)
                {
                    order = Double.compare(a.number, b.number);
                }
                else if (a.number != null)
                {
                    return -1;
                }
                else if (b.number != null)
                {
                    return 1;
                }
                else
                {
                    order = a.text.compareTo(b.text);
                }
                return ascending ? order : -order;
            }
        });

        rows.clear();
        for (SortRow sortRow : sortRows)
        {
            rows.add(sortRow.row);
        }
        fireTableDataChanged();
    }

    /**
     * A row with the sort key of its sort column.
     */
    private static class SortRow
    {
        private final Vector<Object> row;
        private final Double number;
        private final String text;

        private SortRow(Vector<Object> row, int column)
        {
            Object value = row.get(column);
            this.row = row;
            this.text = value == null ? "" : value.toString();
            if (value instanceof Number)
            {
                this.number = ((Number) value).doubleValue();
            }
            else
            {
                // the leading number, as written by DecimalFormat in the default locale
                Number leading = NumberFormat.getNumberInstance().parse(text.trim(), new ParsePosition(0));
                this.number = leading == null ? null : leading.doubleValue();
            }
        }
    }

}
