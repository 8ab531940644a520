/*
 * Table model contract that also maps each row to its data object and each column to a string id
 * and a column object.
 */
package garnelio.osgi.jexlib.common.swing.table.model;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import javax.swing.table.TableModel;

public interface GarnelioTableModel<V extends GarnelioDataObject> extends TableModel {
	V getObjectAt(final int rowIndex);

	String getColumnId(final int columnIndex);

	GarnelioTableColumn<?, V> getColumn(final int columnIndex);

	int findColumn(final String columnId);
}
