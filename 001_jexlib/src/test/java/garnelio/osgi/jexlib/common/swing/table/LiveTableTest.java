/*
 * Builds a live table over the shared item manager, adding a creation-time column and a Total
 * formula column. An editable column model shows four chosen columns, and the table sits in a
 * scroll pane. Rows and cells are expected to follow manager adds, updates and removes without any
 * refresh call.
 */
package garnelio.osgi.jexlib.common.swing.table;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.column.TimeCreationTableColumn;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.EditableTableColumnModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;

import org.junit.Test;

/** T1: a live table over a data manager. */
public class LiveTableTest {

	@Test
	public void rowsAndCellsFollowTheManager() throws Exception {
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			GarnelioDataManagerTableModel<Item> model = Items.model(dm);
			model.addColumn(new TimeCreationTableColumn<Item>());
			model.addColumn(new Items.Computed(model, "ReflectedTableColumn.Price * ReflectedTableColumn.Qty", "Total"));
			EditableTableColumnModel columns = new EditableTableColumnModel(model);
			// The visible ids in this order give table columns Name, Price, creation time and
			// Total; Qty stays hidden but can still be used in the formula.
			columns.setDefaultVisibleColumnIds(model, new LinkedHashSet<>(Arrays.asList(
					"ReflectedTableColumn.Name", "ReflectedTableColumn.Price", "TimeCreationTableColumn", "Total")));
			JGarnelioTable table = new JGarnelioTable(model, columns);
			JGarnelioTableScrollPane pane = new JGarnelioTableScrollPane(table);
			assertSame(table, pane.getViewport().getView());

			assertEquals(4, table.getColumnCount());
			assertEquals("Price", table.getColumnName(1));
			assertEquals(3, table.getRowCount());
			assertEquals("pear", table.getValueAt(1, 0));
			// The creation-time column is expected to hold a Date for each row.
			assertEquals(Date.class, table.getValueAt(1, 2).getClass());
			// Pear's Total is 2.0 × 5 = 10.0.
			assertEquals(10.0, table.getValueAt(1, 3));

			// The new item goes to the end of the manager, so it is row 3.
			dm.addDataObject(new Item("kiwi", 3.0, 1));
			assertEquals(4, table.getRowCount());
			assertEquals("kiwi", table.getValueAt(3, 0));

			// Changing the price fires an update, so both the price cell and Total follow: 9.0 × 5
			// = 45.0.
			dm.getDataObject("pear").setPrice(9.0);
			assertEquals(9.0, table.getValueAt(1, 1));
			assertEquals(45.0, table.getValueAt(1, 3));

			// Removing apple moves the remaining rows up, so pear becomes row 0.
			dm.removeDataObjectKey("apple");
			assertEquals(3, table.getRowCount());
			assertEquals("pear", table.getValueAt(0, 0));
		});
	}
}
