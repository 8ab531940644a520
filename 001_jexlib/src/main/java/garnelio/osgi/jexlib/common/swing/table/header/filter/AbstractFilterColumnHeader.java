/*
 * Base for a column's header filter: a data-object filter tied to one TableColumn, with colors for
 * an existing and a computing filter.
 */
package garnelio.osgi.jexlib.common.swing.table.header.filter;

import garnelio.osgi.jexlib.common.swing.table.header.generic.ColumnHeader;
import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;

import java.awt.Color;

import javax.swing.table.TableColumn;

public abstract class AbstractFilterColumnHeader extends AbstractDataObjectFilter implements ColumnHeader {

	public static final Color EXISTING_FILTER_COLOR = Color.YELLOW;
	public static final Color COMPUTING_FILTER_COLOR = Color.ORANGE;

	private final TableColumn tableColumn;

	public AbstractFilterColumnHeader(final TableColumn column) {
		super();
		this.tableColumn = column;
		// Starts disabled, so FilterHeaderTableModel leaves it out of its active filters until it
		// is enabled.
		setEnabled(false);
	}

	@Override
	public final TableColumn getTableColumn() {
		return this.tableColumn;
	}
}
