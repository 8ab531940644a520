/*
 * Shows one item through a property model in which each element column becomes a row of name and
 * value. The first test expects the Name row to be read-only and the Price row editable. An edit
 * through the DoubleCellEditor is expected to write into the item, and a later change on the item
 * to show in the table. The second expects a column with no cell editor to turn the typed text
 * into an Integer.
 */
package garnelio.osgi.jexlib.common.swing.property;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.property.model.GarnelioDataManagerPropertyModel;
import garnelio.osgi.jexlib.common.swing.table.Items.EditableColumn;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.column.ReflectedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.editor.number.DoubleCellEditor;

import javax.swing.text.JTextComponent;

import org.junit.Test;

/** T13: a property table shows one row per property of an object and edits its values. */
public class PropertyTableTest {

	@Test
	public void oneRowPerPropertyWithEditableValues() throws Exception {
		onEdt(() -> {
			Item pear = new Item("pear", 2.0, 5);
			GarnelioDataManagerPropertyModel<Item> model = new GarnelioDataManagerPropertyModel<Item>("Property", "Value", false, pear);
			// Auto-commit on, so a stopped edit is expected to reach the item itself; the
			// assertions read the item, not the model.
			model.setAutoCommit(true);
			model.addElementColumn(new ReflectedTableColumn<String, Item>("Name", String.class));
			EditableColumn<Double> price = new EditableColumn<Double>("Price", Double.class);
			price.setCellEditor(new DoubleCellEditor());
			model.addElementColumn(price);
			model.addElementColumn(new EditableColumn<Integer>("Qty", Integer.class));
			JPropertyTable table = new JPropertyTable(model);

			assertEquals(3, table.getRowCount());
			assertEquals("Price", table.getValueAt(1, 0));
			assertEquals(2.0, table.getValueAt(1, 1));
			// Row 0 comes from a plain ReflectedTableColumn, not an EditableTableColumn, and is
			// expected to be read-only.
			assertFalse(table.isCellEditable(0, 1));
			assertTrue(table.isCellEditable(1, 1));

			// Selects the cell before editing, as a click would, then starts the edit on the value
			// column.
			table.changeSelection(1, 1, false, false);
			assertTrue(table.editCellAt(1, 1));
			((JTextComponent) table.getEditorComponent()).setText("7.5");
			// stopCellEditing returning true means the editor accepted "7.5"; the value is then
			// expected in the item's price.
			assertTrue(table.getCellEditor().stopCellEditing());
			assertEquals(7.5, pear.getPrice(), 0);

			// setQty fires an object update, and the Qty row (row 2) is expected to show the new
			// value.
			pear.setQty(9);
			assertEquals(9, table.getValueAt(2, 1));
		});
	}

	@Test
	public void columnWithoutEditorConvertsTypedValue() throws Exception {
		onEdt(() -> {
			Item pear = new Item("pear", 2.0, 5);
			GarnelioDataManagerPropertyModel<Item> model = new GarnelioDataManagerPropertyModel<Item>("Property", "Value", false, pear);
			model.setAutoCommit(true);
			model.addElementColumn(new EditableColumn<Integer>("Qty", Integer.class));
			JPropertyTable table = new JPropertyTable(model);
			table.changeSelection(0, 1, false, false);
			assertTrue(table.editCellAt(0, 1));
			((JTextComponent) table.getEditorComponent()).setText("7");
			assertTrue(table.getCellEditor().stopCellEditing());
			assertEquals(7, (int) pear.getQty());
		});
	}
}
