/*
 * Table header UI whose header clicks drive the table's RowSorter, with support for sorting on
 * several columns. installDefaults swaps in a multi-sort header renderer, and
 * createMouseInputListener supplies the extended handler. A left click maps the clicked view
 * column to its model index and passes it to toggleSortOrder together with the Shift state. Shift
 * edits the existing list of sort keys; a plain click replaces that list with a single key or
 * clears it.
 */
package garnelio.osgi.jexlib.common.swing.plaf.basic;

import garnelio.osgi.jexlib.common.swing.table.renderer.MultiSortTableCellHeaderRenderer;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;

public class BasicGarnelioTableHeaderUI extends BasicTableHeaderUI
{
	@Override
	protected MouseInputListener createMouseInputListener()
	{
		return new ExtendedMouseInputHandler();
	}

	public static ComponentUI createUI(JComponent c)
	{
		return new BasicGarnelioTableHeaderUI();
	}

	@Override
	protected void installDefaults()
	{
		super.installDefaults();
		TableCellRenderer defaultHeaderRenderer = header.getDefaultRenderer();
		// Only a look-and-feel default (UIResource) is replaced, so a renderer set by application
		// code survives installDefaults.
		if (defaultHeaderRenderer instanceof UIResource) header.setDefaultRenderer(new MultiSortTableCellHeaderRenderer());
	}

	protected class ExtendedMouseInputHandler extends BasicTableHeaderUI.MouseInputHandler
	{
		protected ExtendedMouseInputHandler()
		{
		}

		@Override
		public void mouseClicked(MouseEvent mouseEvent)
		{
			// Click counts 1, 3, 5 pass and count 2 is ignored, so a double click toggles only
			// once; other mouse buttons are ignored.
			if (mouseEvent.getClickCount() % 2 != 1 || !SwingUtilities.isLeftMouseButton(mouseEvent)) return;
			JTable table = header.getTable();
			if (table == null) return;
			RowSorter rowSorter;
			if ((rowSorter = table.getRowSorter()) == null) return;
			int columnIndex = header.columnAtPoint(mouseEvent.getPoint());
			if (columnIndex == -1) return;
			// columnAtPoint gives a view index, but the sorter works on model indices, so the
			// right data is sorted even after columns are reordered.
			columnIndex = table.convertColumnIndexToModel(columnIndex);
			toggleSortOrder(rowSorter, columnIndex, mouseEvent.isShiftDown());
		}

		protected void toggleSortOrder(RowSorter rowSorter, int sortIndex, boolean keepSortKeys)
		{
			// Copied so the list can be edited here before it is handed back through setSortKeys.
			List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>(rowSorter.getSortKeys());
			// With no keys yet, the sorter's own toggle chooses the first order for the column.
			if (sortKeys.size() == 0)
			{
				rowSorter.toggleSortOrder(sortIndex);
				return;
			}
			// Shift click cycles only the clicked column within the existing keys: ascending
			// becomes descending, and descending is removed. For example, with keys [A asc, B
			// desc], a Shift click on B gives [A asc].
			if (keepSortKeys)
			{
				boolean columnFound = false;
				for (int i = 0; i < sortKeys.size(); i++)
				{
					RowSorter.SortKey sortKey = sortKeys.get(i);
					if (sortKey.getColumn() != sortIndex) continue;
					switch (sortKey.getSortOrder())
					{
						case ASCENDING:
						{
							sortKeys.set(i, new RowSorter.SortKey(sortKey.getColumn(), SortOrder.DESCENDING));
							break;

						}
						case DESCENDING:
						{
							sortKeys.remove(i--);
							break;
						}
						case UNSORTED:
						{
							sortKeys.set(i, new RowSorter.SortKey(sortKey.getColumn(), SortOrder.ASCENDING));
							break;
						}
					}
					columnFound = true;
					break;
				}
				// A column not yet among the keys is appended as ascending, so [A asc] plus a
				// Shift click on C gives [A asc, C asc]; the list is then cut to at most nine
				// keys, dropping from the end.
				if (!columnFound) sortKeys.add(new RowSorter.SortKey(sortIndex, SortOrder.ASCENDING));
				while (sortKeys.size() > 9) sortKeys.remove(sortKeys.size() - 1);
				rowSorter.setSortKeys(sortKeys);
			} else
			{
				// A plain click makes the clicked column the only key; its next order follows from
				// its current key, and a column that is not yet a key starts ascending.
				SortOrder sortOrder = SortOrder.ASCENDING;
				for (RowSorter.SortKey sortKey : sortKeys)
				{
					if (sortKey.getColumn() != sortIndex) continue;
					switch (sortKey.getSortOrder())
					{
						case ASCENDING:
							sortOrder = SortOrder.DESCENDING;
							break;
						case DESCENDING:
							sortOrder = SortOrder.UNSORTED;
							break;
						case UNSORTED:
							sortOrder = SortOrder.ASCENDING;
							break;
					}
					break;
				}
				// Descending moves to UNSORTED, which clears every key rather than storing an
				// UNSORTED key; for example, [B desc] followed by a click on B leaves no keys.
				if (sortOrder == SortOrder.UNSORTED) rowSorter.setSortKeys(Collections.<RowSorter.SortKey> emptyList());
				else rowSorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(sortIndex, sortOrder)));
			}
		}
	}
}
