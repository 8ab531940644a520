/*
 * Read-only table column that shows each DataElementDO's header text in a cell styled like a
 * header. Its id is fixed to "property.header", while group, description and name are null, and
 * isUpdateNeeded always answers false. The inner renderer sets its alignment once and then
 * recolors every cell it renders from the look and feel's table header colors, striping alternate
 * rows.
 */
package garnelio.osgi.jexlib.common.swing.property.column;

import garnelio.osgi.jexlib.common.swing.property.data.DataElementDO;
import garnelio.osgi.jexlib.common.swing.table.column.AbstractGarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.renderer.AbstractLabelCellRenderer;
import garnelio.osgi.jexlib.common.utilities.swing.ColorUtilities;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;

public class PropertyHeaderColumn extends AbstractGarnelioTableColumn<String,DataElementDO>
{
	/**
	 * The same renderer object that the constructor installs as this column's cell renderer.
	 */
	PropertyHeaderCellRenderer headerCellRenderer;
	
	public PropertyHeaderColumn (String headerName, int horizontalAlignment)
	{
		super(null, headerName);

		this.setCellRenderer(headerCellRenderer = new PropertyHeaderCellRenderer(horizontalAlignment));
	}

	@Override
	public Class<String> getColumnClass ()
	{
		return String.class;
	}

	@Override
	public boolean isUpdateNeeded (Object oldValue, Object newValue)
	{
		return false;
	}

	@Override
	public String getValue (DataElementDO object)
	{
		return object.getHeader();
	}

	@Override
	public String computeId ()
	{
		return "property.header";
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

	private class PropertyHeaderCellRenderer extends AbstractLabelCellRenderer
	{
		public PropertyHeaderCellRenderer (int headerAlignment)
		{
			this.setHorizontalAlignment(headerAlignment);
		}

		@Override
		public final Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
		{
			// The parent renderer fills in the text, and the colors are then overwritten: even
			// rows (0, 2, ...) get the header background brightened by 16 through ColorUtilities,
			// while odd rows keep it unchanged.
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			((JComponent)c).setBackground(row % 2 == 0
				? ColorUtilities.brighter(UIManager.getColor("TableHeader.background"), 16)
				: UIManager.getColor("TableHeader.background"));
			((JComponent)c).setForeground(UIManager.getColor("TableHeader.foreground"));
			return c;
		}
	}

}
