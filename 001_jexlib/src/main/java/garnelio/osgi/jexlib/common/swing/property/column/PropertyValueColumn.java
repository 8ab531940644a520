/*
 * Value column for a property table in which each row stands for a column of another table. For
 * each row, the data manager locates the matching element column, and that column's renderer,
 * editor and editability are borrowed. Values pass unchanged out of and into the DataElementDO.
 */
package garnelio.osgi.jexlib.common.swing.property.column;

import garnelio.osgi.jexlib.common.swing.property.data.DataElementDO;
import garnelio.osgi.jexlib.common.swing.property.model.GarnelioDataManagerPropertyModel;
import garnelio.osgi.jexlib.common.swing.table.column.AbstractGarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.EditableTableColumn;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PropertyValueColumn extends AbstractGarnelioTableColumn<Object,DataElementDO> 
	implements EditableTableColumn<Object,DataElementDO>
{
	/**
	 * Maps rows and element identifiers to the element columns whose behavior this column borrows.
	 */
	final GarnelioDataManagerPropertyModel dataManager;
	private final PropertyValueCellRenderer valueCellRenderer;
	/**
	 * Horizontal alignment forced onto any JLabel produced by a borrowed renderer.
	 */
	private final int halign;
	
	public PropertyValueColumn (String valueName, GarnelioDataManagerPropertyModel	 dataManager, int halign)
	{
		super(null, valueName);
		this.setCellRenderer(valueCellRenderer = new PropertyValueCellRenderer());
		this.dataManager = dataManager;
		this.halign = halign;
	}

	@Override
	public Class<Object> getColumnClass ()
	{
		return Object.class;
	}

	@Override
	public boolean isUpdateNeeded (Object oldValue, Object newValue)
	{
		return false;
	}

	@Override
	public Object getValue (DataElementDO object)
	{
		return object.getValue();
	}

	@Override
	public String computeId ()
	{
		return "property.value";
	}

	@Override
	public String[] computeGroup ()
	{
		return null;
	}

	@Override
	public String computeDescription ()
	{
		return null;
	}

	@Override
	public String computeName ()
	{
		return null;
	}

	/**
	 * As a side effect, this column's cell editor is replaced with the element column's editor, so
	 * the installed editor follows the row checked last. Editability is decided by the element
	 * column, using the data manager's data object source rather than this row's DataElementDO.
	 */
	@Override
	public boolean isEditable (DataElementDO object)
	{
		String columnIdentifier = object.getIdentifier();
		int columnId = this.dataManager.findElementColumn(columnIdentifier);
		GarnelioTableColumn tableColumn = this.dataManager.getElementColumnAt(columnId);
		if (tableColumn instanceof EditableTableColumn)
		{
			this.setCellEditor(((TableColumn)tableColumn).getCellEditor());
			return ((EditableTableColumn)tableColumn).isEditable(this.dataManager.getDataManager().getDataObjectSource());
		}	else
		{
			// A non-editable element column leaves no editor installed.
			this.setCellEditor(null);
			return false;
		}
	}

	@Override
	public Object convertValue (Object value) throws IllegalArgumentException
	{
		return value;
	}

	@Override
	public void setValue (Object value, DataElementDO dataObject)
	{
		dataObject.setValue(value);
	}
	
	private class PropertyValueCellRenderer implements TableCellRenderer
	{
		public PropertyValueCellRenderer ()
		{
		}

		@Override
		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
		{
			// The view row is converted to a model row, which also serves as the element column's
			// index in the data manager; the borrowed renderer then receives the model row, not
			// the view row.
			int rowModel = table.convertRowIndexToModel(row);
			GarnelioTableColumn virtualColumn = dataManager.getElementColumnAt(rowModel);
			TableCellRenderer tcr = ((TableColumn)virtualColumn).getCellRenderer();
			Component comp =  tcr.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowModel, column);
			if (comp instanceof JLabel) ((JLabel)comp).setHorizontalAlignment(halign);
			return comp;
		}
	}

}
