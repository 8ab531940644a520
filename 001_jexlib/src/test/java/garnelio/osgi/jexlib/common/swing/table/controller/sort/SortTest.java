/*
 * Tests multi-column sorting with a row sorter built by MultiTableSortSynchronizer. Header clicks
 * sort, and shift-clicks add a secondary key. A scheduled-sort controller re-sorts when data
 * changes. A row-order dialog lets rows be dragged into a manual order. A stub dialog captures the
 * component it is given instead of opening a window, and drag and drop is driven through the
 * transfer handler and a clipboard.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.sort;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.Drop;
import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.column.ReflectedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.renderer.MultiSortTableCellHeaderRenderer;
import garnelio.osgi.jexlib.common.swing.table.sorter.MultiTableSortSynchronizer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/** T8: multi-column sort by header clicks, sort on update, row order dialog. */
public class SortTest {

	/**
	 * Dispatches a synthetic left click 5 pixels inside the column's header rectangle. With shift
	 * set, the test expects the column to be added as a further sort key.
	 */
	private static void clickHeader(JTable table, int column, boolean shift) {
		JTableHeader header = table.getTableHeader();
		Rectangle r = header.getHeaderRect(column);
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, shift ? InputEvent.SHIFT_DOWN_MASK : 0,
				r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Joins the column 0 values in view order, so any reordering shows as a changed string.
	 */
	private static String names(JTable table) {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++) sb.append(table.getValueAt(row, 0)).append(' ');
		return sb.toString().trim();
	}

	/**
	 * Renders a header cell through the default renderer and returns its icon. A non-null icon
	 * marks a sorted column.
	 */
	private static Icon sortIcon(JTable table, int column) {
		JTableHeader header = table.getTableHeader();
		return ((JLabel) header.getDefaultRenderer().getTableCellRendererComponent(table, "x", false, false, -1, column)).getIcon();
	}

	@Test
	public void rowOrderFollowsSortKeysAndReordering() throws Exception {
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			GarnelioDataManagerTableModel<Item> model = Items.model(dm);
			dm.addDataObject(new Item("kiwi", 2.0, 1));
			JGarnelioTable table = new JGarnelioTable(model);
			table.setRowSorter(new MultiTableSortSynchronizer().appendModelToSorter(model));
			JFrame frame = new JFrame();
			frame.add(new JScrollPane(table));
			frame.setSize(400, 300);
			frame.setVisible(true);
			frame.validate();
			assertEquals(MultiSortTableCellHeaderRenderer.class, table.getTableHeader().getDefaultRenderer().getClass());

			// The first click sorts price ascending, and the second reverses it. Pear and kiwi tie
			// at 2.0, so shift-clicking quantity breaks the tie and moves kiwi ahead of pear.
			clickHeader(table, 1, false);
			assertEquals("plum apple pear kiwi", names(table));
			clickHeader(table, 1, false);
			assertEquals("pear kiwi apple plum", names(table));
			clickHeader(table, 2, true);
			assertEquals("kiwi pear apple plum", names(table));
			assertNotNull(sortIcon(table, 2));
			assertNull(sortIcon(table, 0));

			// Button 1 turns on scheduled sorting, so raising plum's price to 9 re-sorts at once
			// and puts plum first under the descending price key. Button 0 is clicked afterwards.
			ScheduledSortTableController scheduled = new ScheduledSortTableController(new int[] { 0, 30 });
			scheduled.addControlledTable(table);
			scheduled.createButtons().get(1).doClick(0);
			dm.getDataObject("plum").setPrice(9.0);
			assertEquals("plum kiwi pear apple", names(table));
			scheduled.createButtons().get(0).doClick(0);

			final Component[] shown = new Component[1];
			// The stub keeps the component it is asked to display, so the test can reach the
			// reorder table inside it.
			RowOrderTableController rowOrder = new RowOrderTableController(new IWrapperDialog() {
				public void display(Component c, String title, Icon icon) { shown[0] = c; }
				public void hide() { }
			}, dm, new ReflectedTableColumn<String, Item>("Name", String.class));
			rowOrder.addControlledTable(table);
			rowOrder.createButtons().get(0).doClick(0);
			// Opening the row order switches the main table to the manual order, with kiwi last.
			assertEquals("apple pear plum kiwi", names(table));
			JTable reorder = (JTable) ((JScrollPane) shown[0]).getViewport().getView();
			// The last row, kiwi, is exported as a move and dropped at row 0's location. The main
			// table is then expected to show kiwi first. The table is given a size so that cell
			// rectangles have real coordinates.
			reorder.setRowSelectionInterval(3, 3);
			Clipboard drag = new Clipboard("drag");
			reorder.getTransferHandler().exportToClipboard(reorder, drag, TransferHandler.MOVE);
			reorder.setSize(200, 100);
			Drop.drop(reorder, drag.getContents(null), reorder.getCellRect(0, 0, true).getLocation());
			assertEquals("kiwi apple pear plum", names(table));
			frame.dispose();
		});
	}
}

