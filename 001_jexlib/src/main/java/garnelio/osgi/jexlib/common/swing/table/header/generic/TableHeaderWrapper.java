package garnelio.osgi.jexlib.common.swing.table.header.generic;

import java.awt.Component;

import javax.swing.table.JTableHeader;

/**
 * A simple GarnelioTableHeader wrapping a JTableHeader object.
 */
public class TableHeaderWrapper implements GarnelioTableHeader
{
	private final JTableHeader tableHeader;

	/**
	 * Constructs and return a {@link TableHeaderWrapper} for the specified
	 * JTableHeader.
	 * 
	 * @param tableHeader
	 */
	public TableHeaderWrapper(final JTableHeader tableHeader)
	{
		this.tableHeader = tableHeader;
	}

	@Override
	public Component getHeaderComponent()
	{
		// Returns the wrapped header itself, so it can be placed directly inside a
		// MultiTableHeader.
		return tableHeader;
	}
}
