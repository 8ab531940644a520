package garnelio.osgi.jexlib.common.swing.property.model;

import garnelio.osgi.jexlib.common.swing.property.column.PropertyHeaderColumn;
import garnelio.osgi.jexlib.common.swing.property.column.PropertyValueColumn;
import garnelio.osgi.jexlib.common.swing.property.data.DataElementDO;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.EditableTableColumn;
import garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator;
import garnelio.osgi.jexlib.common.swing.table.editor.MetaTableCellEditor;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.renderer.MetaTableCellRenderer;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Collection;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * A typical TableModel which sets the data in a data manager.

 * @param <V>
 *            the value type
 */
@SuppressWarnings("serial")
public class GarnelioDataManagerPropertyModel<V extends GarnelioDataObject<?>> extends GarnelioDataManagerTableModel<DataElementDO> {
	
	private final DataElementWrapperManager<V> dataManager;
	private final PropertyValueColumn valueColumn;
	private final PropertyHeaderColumn headerColumn;
	
	public GarnelioDataManagerPropertyModel(boolean mirror, V sourceObject) {
		this(null, null, mirror, sourceObject);
	}

	public GarnelioDataManagerPropertyModel(String headerName, String valueName, boolean mirror, V sourceObject) {
		super(null);
		// The manager is created here and cannot be swapped later, because setDataManager is
		// overridden to throw.
		super.setDataManager(dataManager = new DataElementWrapperManager<V>());
		dataManager.setDataObjectSource(sourceObject);
		// Mirror puts the value column on the left with left alignment; otherwise the header comes
		// first and both are right aligned.
		if (mirror) {
			super.addColumn(valueColumn = new PropertyValueColumn(valueName, this, SwingConstants.LEFT));
			super.addColumn(headerColumn = new PropertyHeaderColumn(headerName, SwingConstants.LEFT));
		} else {
			super.addColumn(headerColumn = new PropertyHeaderColumn(headerName, SwingConstants.RIGHT));
			super.addColumn(valueColumn = new PropertyValueColumn(valueName, this, SwingConstants.RIGHT));
		}
	}

	/**
	 * Equal preferred, minimum and maximum widths fix the header column so users cannot resize it.
	 */
	public void setHeaderSize(int headerWidth) {
		headerColumn.setPreferredWidth(headerWidth);
		headerColumn.setMinWidth(headerWidth);
		headerColumn.setMaxWidth(headerWidth);
	}
	
	public void setDataObject(V aDataObject) {
		// Updates are suspended and pending edits rolled back before switching the source, so no
		// edit is written into the new object; updates resume after the rows are reloaded.
		stopDataManagerUpdate();
		rollback();
		dataManager.setDataObjectSource(aDataObject);
		startDataManagerUpdate();
	}

	@Override
	public void setDataManager(ListableDataManager<?, DataElementDO> aDataManager) {
		throw new RuntimeException("Please use setDataObject() to set the source");
	}

	@Override
	public DataElementWrapperManager getDataManager() {
		return dataManager;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		super.setValueAt(value, rowIndex, columnIndex);
	}

	public void addElementColumn(GarnelioTableColumn<?, V> column) {
		dataManager.addElementColumn(column);
	}

	public void removeElementColumn(GarnelioTableColumn<?, V> column) {
		dataManager.removeElementColumn(column);
	}
	
	public final GarnelioTableColumn<?, V> getElementColumnAt(int indexColumn) {
		return dataManager.getElementColumnAt(indexColumn);
	}

	public int findElementColumn(Class<? extends GarnelioTableColumn> columnClass) {
		return dataManager.findElementColumn(columnClass);
	}

	public int findElementColumn(String columnId) {
		return dataManager.findElementColumn(columnId);
	}

	@Override
	public void addColumn(GarnelioTableColumn<?, DataElementDO> column) {
		throw new RuntimeException("Please use addElementColumn() to add a column");
	}

	@Override
	public void clearColumns() {
		dataManager.clearElementColumn();
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Each row is one element column, so the row index selects the column; the table column
		// index is not used.
		final GarnelioTableColumn<?, V> column = getElementColumnAt(rowIndex);
		final V dataObject = dataManager.getDataObjectSource();
		if (column instanceof EditableTableColumn  && dataObject != null) {
			return ((EditableTableColumn<?, V>) column).isEditable(dataObject);
		}
		return false;
	}

	@Override
	public void setDecorator(Class<? extends GarnelioTableColumn> columnClass, GarnelioTableCellDecorator decorator) {
		if (columnClass == null || decorator == null) {
			return;
		}
		// An unknown class gives -1, getElementColumnAt returns null, and the cast dereference
		// then throws.
		final GarnelioTableColumn<?, V> column = getElementColumnAt(findElementColumn(columnClass));
		// Each column must also be a TableColumn whose renderer and editor are Meta types, or the
		// casts throw ClassCastException.
		final MetaTableCellRenderer renderer = (MetaTableCellRenderer) ((TableColumn) column).getCellRenderer();
		renderer.addDecorator(decorator);
		final MetaTableCellEditor editor = (MetaTableCellEditor) ((TableColumn) column).getCellEditor();
		editor.addDecorator(decorator);
	}

	@Override
	public void setDecorator(String columnId, GarnelioTableCellDecorator decorator) {
		if (columnId == null || decorator == null) {
			return;
		}
		final GarnelioTableColumn<?, V> column = getElementColumnAt(findElementColumn(columnId));
		final MetaTableCellRenderer renderer = (MetaTableCellRenderer) ((TableColumn) column).getCellRenderer();
		renderer.addDecorator(decorator);
		final MetaTableCellEditor editor = (MetaTableCellEditor) ((TableColumn) column).getCellEditor();
		editor.addDecorator(decorator);
	}

	@Override
	public void setGlobalDecorator(GarnelioTableCellDecorator decorator) {
		if (decorator == null) {
			return;
		}
		// The decorator is added to both the renderer and the editor of every element column, in
		// no set order.
		final Collection<GarnelioTableColumn<?, V>> columnSet = dataManager.getColumnCollection();
		for (GarnelioTableColumn<?, V> column : columnSet) {
			final MetaTableCellRenderer renderer = (MetaTableCellRenderer) ((TableColumn) column).getCellRenderer();
			renderer.addDecorator(decorator);
			final MetaTableCellEditor editor = (MetaTableCellEditor) ((TableColumn) column).getCellEditor();
			editor.addDecorator(decorator);
		}
	}
}
