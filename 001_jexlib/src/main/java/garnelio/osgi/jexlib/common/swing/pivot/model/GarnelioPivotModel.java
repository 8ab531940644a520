/*
 * Contract for a model that is both an outline tree-table and a column-addressable table, plus an
 * ordered list of column identifiers used as pivot keys.
 */
package garnelio.osgi.jexlib.common.swing.pivot.model;

import org.netbeans.swing.outline.OutlineModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;

import java.util.List;

public interface GarnelioPivotModel extends OutlineModel, GarnelioTableModel {

    public void appendPivotKey(final String tableColumnIdentifier);

    public int getPivotKeyCount();

    public String getPivotColumnID(int index);

    public List<String> getPivotKeys();
}
