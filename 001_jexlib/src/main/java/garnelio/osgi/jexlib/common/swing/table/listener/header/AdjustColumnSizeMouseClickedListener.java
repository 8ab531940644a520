/*
 * Widens or narrows a table column to its best fit when its header is double-clicked, leaving the
 * width calculation to GarnelioTableUtilities.setColumnBestWidth; clicks arriving from anything
 * other than a JTableHeader are ignored.
 */
package garnelio.osgi.jexlib.common.swing.table.listener.header;

import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class AdjustColumnSizeMouseClickedListener extends MouseAdapter
{
    public static int COLUMN_COMFORT_SPACE_INTERVAL = 10;

    @Override
    public void mouseClicked(MouseEvent ev)
    {
        if (ev.getClickCount() == 2 && ev.getComponent() instanceof JTableHeader)
        {
            JTableHeader columnHeader = (JTableHeader) ev.getComponent();

            // columnAtPoint gives a view column index, or -1 when the click lands past the last
            // column.
            int resizingColumn = columnHeader.columnAtPoint(ev.getPoint());

            if (resizingColumn != -1)
            {
                TableColumn column = columnHeader.getColumnModel().getColumn(resizingColumn);
                // Both the header-wide and the per-column resize flags must allow resizing, so a
                // double click never changes a width the user could not drag.
                if (columnHeader.getResizingAllowed() && column.getResizable() && resizingColumn != -1)
                {
                    GarnelioTableUtilities.setColumnBestWidth(columnHeader, resizingColumn);
                }
            }
        }
    }
}
