package compid.gui;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.regex.Pattern;

import javax.swing.JTable;

/**
 * A table whose cell tool tips show the whole value of the cell, broken into lines
 * at the tool tip break symbol.
 */
public class CompidTable extends JTable {

    private String tooltipBreakSymbol = null;

    public CompidTable() {
        super();
    }

    /**
     * Sets the text at which a cell's tool tip is broken into lines (e.g. "; ").
     * @param tooltipBreakSymbol the text replaced by a line break, null for none
     */
    public void setTooltipBreakSymbol(String tooltipBreakSymbol) {
        this.tooltipBreakSymbol = tooltipBreakSymbol;
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        Point point = event.getPoint();
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);
        if (row < 0 || column < 0) {
            return super.getToolTipText(event);
        }
        Object value = getValueAt(row, column);
        if (value == null || value.toString().length() == 0) {
            return super.getToolTipText(event);
        }

        String[] lines;
        if (tooltipBreakSymbol == null || tooltipBreakSymbol.length() == 0) {
            lines = new String[] {value.toString()};
        } else {
            lines = value.toString().split(Pattern.quote(tooltipBreakSymbol), -1);
        }
        StringBuilder html = new StringBuilder("<html>");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                html.append("<br>");
            }
            html.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        html.append("</html>");
        return html.toString();
    }

}
