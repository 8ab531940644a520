/*
 * A reusable single-cell update event that also tells, for a given JTable, whether its cell lies
 * in the visible area. set() overwrites the inherited row and column fields in place, and the
 * event type stays UPDATE. The visible row and column range is computed once and cached until
 * reset() is called, so callers must reset it when the viewport or the table's layout changes.
 */
package garnelio.osgi.jexlib.common.swing.table.model;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class GarnelioTableModelEvent extends TableModelEvent {
	private static final long serialVersionUID = -1787522064278154806L;
	private final Point tmpPoint = new Point();
	private boolean valid;
	private int firstVisRow;
	private int lastVisRow;
	private int firstVisCol;
	private int lastVisCol;
	private boolean realTime;

	public GarnelioTableModelEvent(final TableModel source) {
		super(source, 0, 0, 0, 0);
	}

	public void set(final int row, final int col, final boolean realTime) {
		firstRow = row;
		lastRow = row;
		column = col;
		this.realTime = realTime;
	}

	public void reset() {
		valid = false;
	}

	public boolean isRealTime() {
		return realTime;
	}

	/**
	 * Converts the model row and column to view indexes, then checks them against the cached
	 * range; cells outside the table or filtered out of the view give false.
	 */
	public boolean isVisible(final JTable table) {
		if (!valid) {
			final Rectangle visRect = table.getVisibleRect();
			tmpPoint.x = visRect.x;
			tmpPoint.y = visRect.y;
			firstVisCol = table.columnAtPoint(tmpPoint);
			firstVisRow = table.rowAtPoint(tmpPoint);
			tmpPoint.x += visRect.width - 1;
			tmpPoint.y += visRect.height - 1;
			lastVisCol = table.columnAtPoint(tmpPoint);
			// When the bottom-right point lies past the last column, the last column is taken as
			// the last visible one.
			if (lastVisCol == -1) {
				lastVisCol = table.getColumnCount() - 1;
			}
			lastVisRow = table.rowAtPoint(tmpPoint);
			if (lastVisRow == -1) {
				lastVisRow = table.getRowCount();
			}
			valid = true;
		}
		final int curColumn = table.convertColumnIndexToView(column);
		final int curRow = table.convertRowIndexToView(firstRow);
		if (curColumn < 0 || curColumn >= table.getColumnCount() || curRow < 0
				|| curRow >= table.getRowCount()) {
			return false;
		}
		if (curRow < firstVisRow || curRow > lastVisRow || curColumn < firstVisCol
				|| curColumn > lastVisCol) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return getClass().getName() + "[" + "source=" + source + ",type=" + type + ",firstRow=" + firstRow
				+ ",lastRow=" + lastRow + ",column=" + column + "]";
	}

}
