package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.renderer.MetaTableCellRenderer;

import java.util.Collection;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * cell decorate utils
 */
public class CellDecoratorUtilities {
	
	/**
	 * util methods to set true / false blinking for the given table cell renderer
	 * 
	 * @param cellRenderer
	 *            the table cell renderer to make blink (if it has a {@link BlinkingCellDecorator})
	 * @param blinking
	 *            true if the cells handled by this renderer must be set as blinking
	 */
	public static void setBlinking(TableCellRenderer cellRenderer, boolean blinking) {
		// Renderers that are not a MetaTableCellRenderer hold no decorators and are skipped.
		if (cellRenderer instanceof MetaTableCellRenderer) {
			final Collection<GarnelioTableCellDecorator> decorators = ((MetaTableCellRenderer) cellRenderer).getDecorators(BlinkingCellDecorator.class);
			for (final GarnelioTableCellDecorator decorator : decorators) {
				final BlinkingCellDecorator blinker = (BlinkingCellDecorator) decorator;
				if (blinker != null) {
					blinker.setBlinking(blinking);
				}
			}
		}
	}

	/**
	 * util methods to set true / false blinking on the column renderer
	 * 
	 * @param column
	 *            the column that may have the cell renderer blinking
	 * @param blinking
	 *            true if the the column must be set as blinking
	 */
	public static void setBlinking(TableColumn column, boolean blinking) {
		// A column with no renderer of its own returns null here, and it is then skipped by the
		// instanceof check.
		TableCellRenderer cellRenderer = column.getCellRenderer();
		setBlinking(cellRenderer, blinking);
	}

	/**
	 * util methods set blinking (or not) all the table columns cell renderer
	 * @param table the table where cells must be set blinking
	 * @param blinking true if the cell must be set blinking, fasle to remove blinking from cells
	 */
	public static void setBlinking(JTable table, boolean blinking) {
		// Only the columns in the column model are reached, so columns removed from the view keep
		// their blinking state.
		final Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			TableColumn tableColumn = columns.nextElement();
			setBlinking(tableColumn, blinking);
		}
	}
}
