/*
 * Drives column handling as a user would. Header popup menus lock, unlock, hide and pack columns;
 * a chooser dialog controller makes hidden columns visible again; and a scroll-bar controller
 * switches the table to a horizontal scroll bar. A real frame is shown so header rectangles have
 * sizes and popup menus can open, and it is disposed in finally. The other tests expect that
 * moving a column two places keeps the order of the rest, and that after an edited column set is
 * deleted a newly created set is added to the list.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.column;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTableScrollPane;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.EditableTableColumnModel;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.LockableTableManager;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.MultiTableColumnChooserPanel;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.TableColumnChooserPanel;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.TableColumnSet;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.junit.Test;

/** T7: hide, lock, unlock, choose and pack columns; horizontal scroll bar. */
public class ColumnsTest {

	/** Right-clicks the header of a column and clicks the item with the given text. */
	private static void headerMenu(JTable table, int column, String item) {
		// Dispatches a right-button MOUSE_CLICKED event 5 pixels inside the column's header cell;
		// the header's listener is expected to open a popup, which then heads
		// MenuSelectionManager's selected path.
		JTableHeader header = table.getTableHeader();
		Rectangle r = header.getHeaderRect(column);
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON3));
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		// Only the popup's direct children are searched. The first item whose text matches is
		// clicked with no press delay, and the test fails if none matches.
		for (Component c : menu.getComponents()) {
			if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
				((JMenuItem) c).doClick(0);
				return;
			}
		}
		fail("no menu item " + item);
	}

	/**
	 * Depth-first search for a JGarnelioTable other than the given one; it finds the separate
	 * table holding locked columns, or null if there is none.
	 */
	private static JGarnelioTable otherTable(Container root, JTable table) {
		for (Component c : root.getComponents()) {
			if (c instanceof JGarnelioTable && c != table) return (JGarnelioTable) c;
			if (c instanceof Container) {
				JGarnelioTable t = otherTable((Container) c, table);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** The first text field under the container: in a column chooser, the set name field. */
	private static JTextField textField(Container root) {
		// Depth-first, in component order; the first JTextField found is returned, even one nested
		// deep.
		for (Component c : root.getComponents()) {
			if (c instanceof JTextField) return (JTextField) c;
			if (c instanceof Container) {
				JTextField field = textField((Container) c);
				if (field != null) return field;
			}
		}
		return null;
	}

	@Test
	public void visibleAndLockedColumnsChange() throws Exception {
		onEdt(() -> {
			GarnelioDataManagerTableModel<Item> model = Items.model(new ItemDM());
			EditableTableColumnModel columns = new EditableTableColumnModel(model);
			columns.setDefaultVisibleColumnIds(model, new LinkedHashSet<>(Arrays.asList(
					"ReflectedTableColumn.Name", "ReflectedTableColumn.Price", "ReflectedTableColumn.Qty")));
			JGarnelioTable table = new JGarnelioTable(model, columns);
			JPanel panel = new JPanel(new BorderLayout());
			JGarnelioTableScrollPane pane = new JGarnelioTableScrollPane(table);
			panel.add(pane);
			JFrame frame = new JFrame();
			frame.add(panel);
			frame.setSize(400, 200);
			frame.setVisible(true);
			try {
				// Installed before the Lock menu item is used; the locked column is then expected
				// in a second table under the frame.
				columns.setLockableTableManager(new LockableTableManager(table));
				// TableColumn objects are kept so later checks do not depend on view indexes,
				// which shift as columns are hidden or locked.
				TableColumn name = columns.getColumn(0), qty = columns.getColumn(2);

				headerMenu(table, 0, "Lock column");
				// A locked column leaves the main table's visible columns and enters the locked
				// list of the selected column set.
				assertFalse(columns.isColumnVisible(name));
				assertTrue(columns.getSelectedColumnSet().getLockedColumnDM().hasDataObjectKey(name));
				JGarnelioTable locked = otherTable(frame.getContentPane(), table);
				assertNotNull(locked);
				assertEquals("Name", locked.getColumnName(0));
				// The locked table shows the same rows, so row 1 is pear.
				assertEquals("pear", locked.getValueAt(1, 0));

				headerMenu(locked, 0, "Unlock column");
				assertTrue(columns.isColumnVisible(name));
				assertEquals(3, table.getColumnCount());

				// After the unlock there are three columns again, so index 2 is Qty.
				headerMenu(table, 2, "Hide this column");
				assertFalse(columns.isColumnVisible(qty));
				assertEquals(2, table.getColumnCount());

				// Packing is expected to change Name's preferred width from what it was before.
				int width = name.getPreferredWidth();
				headerMenu(table, 0, "Pack columns");
				assertTrue(width != name.getPreferredWidth());

				final Component[] shown = new Component[1];
				// The stub records what the controller shows, and hide clears it, so a null after
				// confirm shows the dialog was closed.
				ChooseColumnsTableController choose = new ChooseColumnsTableController(new IWrapperDialog() {
					public void display(Component c, String title, Icon icon) { shown[0] = c; }
					public void hide() { shown[0] = null; }
				});
				choose.addControlledTable(table);
				// The first button opens the column chooser through the stub dialog.
				choose.createButtons().get(0).doClick(0);
				MultiTableColumnChooserPanel chooser = (MultiTableColumnChooserPanel) shown[0];
				// Makes every column visible on this table's panel, then confirm applies the
				// change and hides the dialog.
				chooser.getChooserPanelMap().get(table).getActionMap().get("makeAllColumnsVisible").actionPerformed(null);
				chooser.getActionMap().get("confirm").actionPerformed(null);
				assertEquals(null, shown[0]);
				assertEquals(3, table.getColumnCount());
				assertTrue(columns.isColumnVisible(qty));

				HorizontalScrollBarTableController scrollBar = new HorizontalScrollBarTableController(false);
				scrollBar.addControlledTable(table);
				// The button is expected to turn off auto-resize and to make the horizontal scroll
				// bar always shown.
				scrollBar.createButtons().get(0).doClick(0);
				assertEquals(JTable.AUTO_RESIZE_OFF, table.getAutoResizeMode());
				assertEquals(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS, pane.getHorizontalScrollBarPolicy());
			} finally {
				frame.dispose();
			}
		});
	}

	@Test
	public void moveColumnTwoPlacesKeepsOrder() throws Exception {
		onEdt(() -> {
			GarnelioDataManagerTableModel<Item> model = Items.model(new ItemDM());
			EditableTableColumnModel columns = new EditableTableColumnModel(model);
			columns.setDefaultVisibleColumnIds(model, new LinkedHashSet<>(Arrays.asList(
					"ReflectedTableColumn.Name", "ReflectedTableColumn.Price", "ReflectedTableColumn.Qty")));
			TableColumn name = columns.getColumn(0), price = columns.getColumn(1), qty = columns.getColumn(2);
			// Moving index 0 to 2 shifts the others left: Name, Price, Qty becomes Price, Qty,
			// Name, not a swap.
			columns.moveColumn(0, 2);
			assertEquals(Arrays.asList(price, qty, name), columns.getAllTableColumns());
		});
	}

	@Test
	public void deletingAnEditedSetThenCreatingAddsTheNewSet() throws Exception {
		onEdt(() -> {
			GarnelioDataManagerTableModel<Item> model = Items.model(new ItemDM());
			EditableTableColumnModel columns = new EditableTableColumnModel(model);
			columns.setDefaultVisibleColumnIds(model, new LinkedHashSet<>(Arrays.asList(
					"ReflectedTableColumn.Name", "ReflectedTableColumn.Price", "ReflectedTableColumn.Qty")));
			TableColumnChooserPanel chooser = new TableColumnChooserPanel(columns);
			// The set-name field is found once and reused for every set created below.
			JTextField setName = textField(chooser);
			// Each set is made by calling createColumnSet, filling the name field, then calling
			// createColumnSet again.
			for (String name : new String[] { "A", "B" }) {
				chooser.getActionMap().get("createColumnSet").actionPerformed(null);
				setName.setText(name);
				chooser.getActionMap().get("createColumnSet").actionPerformed(null);
			}
			// The expected list keeps A and loses B, so B, the last set created, is the selected
			// set that gets edited and deleted.
			chooser.getActionMap().get("editSelectedColumnSet").actionPerformed(null);
			chooser.getActionMap().get("deleteSelectedColumnSet").actionPerformed(null);
			// A set created after that delete is expected to be added, giving the default set, A
			// and C.
			chooser.getActionMap().get("createColumnSet").actionPerformed(null);
			setName.setText("C");
			chooser.getActionMap().get("createColumnSet").actionPerformed(null);
			List<String> names = new ArrayList<>();
			for (TableColumnSet set : chooser.getColumnSets()) names.add(set.getName());
			assertEquals(Arrays.asList(EditableTableColumnModel.DEFAULT_SET_NAME, "A", "C"), names);
		});
	}
}
