/*
 * Makes a plain right mouse press on a JTable select the cell under the pointer and focus the
 * table, without disturbing an existing selection that already contains the pressed row or column.
 */
package garnelio.osgi.jexlib.common.swing.table.listener.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class SelectionOnRightMousePressedListener extends MouseAdapter
{
    @Override
    public void mousePressed(MouseEvent ev)
    {
        // Works only with no modifier key.
        if (!ev.isShiftDown() && !ev.isControlDown() && !ev.isAltDown() && !ev.isAltGraphDown() && SwingUtilities.isRightMouseButton(ev))
        {
            // The cast assumes the listener is registered on a JTable.
            JTable table = (JTable) ev.getSource();

            int rowAtPoint = table.rowAtPoint(ev.getPoint());
            int columnAtPoint = table.columnAtPoint(ev.getPoint());

            // Example: with rows 2 to 4 selected, a right press on row 3 keeps all three rows; a
            // press on row 7 replaces them with row 7 alone.
            if (!table.isRowSelected(rowAtPoint))
            {
                ListSelectionModel selectionModel = table.getSelectionModel();
                selectionModel.setSelectionInterval(rowAtPoint, rowAtPoint);
            }

            // Columns follow the same rule as rows, using the column model's own selection model.
            if (!table.isColumnSelected(columnAtPoint))
            {
                ListSelectionModel selectionModel;

                selectionModel = table.getColumnModel().getSelectionModel();

                table.getColumnModel().getSelectionModel().setLeadSelectionIndex(columnAtPoint);
                table.getColumnModel().getSelectionModel().setAnchorSelectionIndex(columnAtPoint);
                selectionModel.setSelectionInterval(columnAtPoint, columnAtPoint);
            }

            // Focus moves to the table so later key events reach it.
            table.requestFocusInWindow();
        }
    }
}
