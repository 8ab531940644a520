/*
 * Drives table editing on the Swing event thread. Typed cell editors turn text into numbers,
 * percentages, booleans, combo choices and dates. A model with auto-commit off keeps edits, added
 * rows and removed rows pending until a commit or rollback button acts. The helpers act the way a
 * user would: they select a cell, type into its text editor and stop editing, then read the row
 * header label or press a controller's first button. Each test builds its own model inside onEdt,
 * and there are no static fields, so tests share no state.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.edition;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.controller.TableController;
import garnelio.osgi.jexlib.common.swing.table.editor.number.DoubleCellEditor;
import garnelio.osgi.jexlib.common.swing.table.editor.number.IntegerCellEditor;
import garnelio.osgi.jexlib.common.swing.table.editor.number.PercentCellEditor;
import garnelio.osgi.jexlib.common.swing.table.editor.text.BooleanCellEditor;
import garnelio.osgi.jexlib.common.swing.table.editor.text.ComboBoxCellEditor;
import garnelio.osgi.jexlib.common.swing.table.editor.text.DateCellEditor;
import garnelio.osgi.jexlib.common.swing.table.editor.text.TextCellEditor;
import garnelio.osgi.jexlib.common.swing.table.header.row.DataEditRowHeader;
import garnelio.osgi.jexlib.common.swing.table.header.row.DataSelectRowHeader;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** T9: typed editors, edits pending with auto-commit off, then committed or rolled back. */
public class EditionTest {

	/**
	 * Selecting the cell first mirrors a user click. If editCellAt returns false because the cell
	 * is not editable, the test fails. The cast means this helper only suits editors with a text
	 * component. stopCellEditing returns false when the editor rejects the typed text, which also
	 * fails the test.
	 */
	private static void edit(JTable table, int row, int column, String text) {
		table.changeSelection(row, column, false, false);
		assertTrue(table.editCellAt(row, column));
		((JTextComponent) table.getEditorComponent()).setText(text);
		assertTrue(table.getCellEditor().stopCellEditing());
	}

	/**
	 * Child 1 of the row header is taken as its inner JTable. Rendering column 0 through
	 * prepareRenderer gives the text the user sees, for example "*2" for the edited second row.
	 */
	private static String rowHeader(DataEditRowHeader header, int row) {
		JTable rows = (JTable) header.getComponent(1);
		return ((JLabel) rows.prepareRenderer(rows.getCellRenderer(row, 0), row, 0)).getText();
	}

	/**
	 * Presses the first button the controller creates, which is the action each controller in
	 * these tests is checked against.
	 */
	private static void click(TableController controller) {
		controller.createButtons().get(0).doClick();
	}

	/**
	 * Runs one model through the whole pending cycle. Two edits on the pear row stay out of the
	 * data manager until commit, an edit on row 0 is undone by rollback, and one added row and one
	 * removed row are applied only by the final commit.
	 */
	@Test
	public void editsArePendingUntilCommitOrRollback() throws Exception {
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			GarnelioDataManagerTableModel<Item> model = Items.model(dm);
			// The later checks on the unchanged data manager depend on this setting.
			model.setAutoCommit(false);
			// The add-row controller takes new rows from this factory, so the added row has the
			// key "fig", which the final commit is expected to keep.
			model.setRowFactory(() -> new Item("fig", 4.0, 2));
			JGarnelioTable table = new JGarnelioTable(model);
			// The values typed below, "7.25" and "8", must be accepted by these editors and come
			// back as a Double and an Integer.
			table.getColumnModel().getColumn(1).setCellEditor(new DoubleCellEditor(0, 100, 2));
			table.getColumnModel().getColumn(2).setCellEditor(new IntegerCellEditor(0, 1000));
			DataEditRowHeader editHeader = new DataEditRowHeader(table);
			DataSelectRowHeader selectHeader = new DataSelectRowHeader(table, dm);
			// The check on the key "pear" ties view row 1 to that data object for the edits that
			// follow.
			selectHeader.setRowSelected(1);
			assertEquals(java.util.Collections.singleton("pear"), selectHeader.getSelectedDataKeys());
			TableController commit = new CommitTableController(), rollback = new RollbackTableController();
			TableController addRow = new AddRowTableController(), removeRow = new RemoveRowTableController();
			// All four controllers act on the same table, so they work on the same pending state
			// of its model.
			for (TableController c : new TableController[] { commit, rollback, addRow, removeRow }) {
				c.addControlledTable(table);
			}

			edit(table, 1, 1, "7.25");
			edit(table, 1, 2, "8");
			assertEquals(7.25, table.getValueAt(1, 1));
			assertEquals(8, table.getValueAt(1, 2));
			// The table already shows the new values, but the data manager still holds pear's old
			// price of 2.0.
			assertEquals(2.0, dm.getDataObject("pear").getPrice(), 0);
			// A "*" prefix marks an edited, uncommitted row. After commit the label drops back to
			// the plain number "2".
			assertEquals("*2", rowHeader(editHeader, 1));
			click(commit);
			assertEquals(7.25, dm.getDataObject("pear").getPrice(), 0);
			assertEquals(8, (int) dm.getDataObject("pear").getQty());
			assertEquals("2", rowHeader(editHeader, 1));

			// Row 0's price goes from 1.5 to 3. Rollback restores 1.5 and leaves no uncommitted
			// change.
			edit(table, 0, 1, "3");
			assertEquals(3.0, table.getValueAt(0, 1));
			click(rollback);
			assertEquals(1.5, table.getValueAt(0, 1));
			assertFalse(model.hasUncommitedChange());

			// Adding shows a fourth row labelled "+4", while removing row 0 only marks it "-1", so
			// the data manager still counts 3 objects. After commit the count is still 3, because
			// fig was added and apple removed.
			click(addRow);
			assertEquals(4, table.getRowCount());
			assertEquals("+4", rowHeader(editHeader, 3));
			table.setRowSelectionInterval(0, 0);
			click(removeRow);
			assertEquals("-1", rowHeader(editHeader, 0));
			assertEquals(3, dm.getDataObjectCount());
			click(commit);
			assertEquals(3, dm.getDataObjectCount());
			assertTrue(dm.hasDataObjectKey("fig"));
			assertFalse(dm.hasDataObjectKey("apple"));
		});
	}

	/**
	 * Each editor is driven directly through getTableCellEditorComponent and getCellEditorValue,
	 * without editing any table cell.
	 */
	@Test
	public void typedEditorsGiveTypedValues() throws Exception {
		onEdt(() -> {
			JTable table = new JTable(1, 1);
			PercentCellEditor percent = new PercentCellEditor(0, 100, 1);
			// The percent editor scales by 100: 0.125 is shown as "12.5", and "40" comes back as
			// 0.4. The 1e-9 tolerance is there because 0.4 has no exact binary form.
			assertEquals("12.5", ((JTextComponent) percent.getTableCellEditorComponent(table, 0.125, true, 0, 0)).getText());
			((JTextComponent) percent.getComponent()).setText("40");
			assertEquals(0.4, (Double) percent.getCellEditorValue(), 1e-9);

			TextCellEditor text = new TextCellEditor();
			text.getTableCellEditorComponent(table, "a", true, 0, 0);
			text.getComponent().setText("b");
			assertEquals("b", text.getCellEditorValue());

			BooleanCellEditor bool = new BooleanCellEditor();
			bool.getTableCellEditorComponent(table, Boolean.TRUE, true, 0, 0);
			assertEquals(Boolean.TRUE, bool.getCellEditorValue());

			ComboBoxCellEditor combo = new ComboBoxCellEditor();
			combo.getComponent().addItem("x");
			combo.getComponent().addItem("y");
			combo.getTableCellEditorComponent(table, "y", true, 0, 0);
			assertEquals("y", combo.getCellEditorValue());

			DateCellEditor date = new DateCellEditor();
			// 86,400,000 ms is one day, so this is midnight UTC of day 20000 after the epoch.
			Date day = new Date(86_400_000L * 20000);
			date.getTableCellEditorComponent(table, day, true, 0, 0);
			assertEquals(day, date.getComponent().getDate());
		});
	}

	/**
	 * One editor instance is reused across cells. Each call must load that cell's value, and a
	 * null value must clear the date rather than keep the previous one.
	 */
	@Test
	public void dateEditorOpensOnEachCellValue() throws Exception {
		onEdt(() -> {
			JTable table = new JTable(2, 1);
			DateCellEditor date = new DateCellEditor();
			Date day = new Date(86_400_000L * 20000), nextDay = new Date(86_400_000L * 20001);
			date.getTableCellEditorComponent(table, day, true, 0, 0);
			date.getTableCellEditorComponent(table, nextDay, true, 1, 0);
			assertEquals(nextDay, date.getComponent().getDate());
			date.getTableCellEditorComponent(table, null, true, 0, 0);
			assertEquals(null, date.getComponent().getDate());
		});
	}

	/**
	 * The regular expression "^p" on column 0 hides apple. selectAll is expected to select only
	 * the rows still visible, so the selected keys are pear and plum.
	 */
	@Test
	public void selectAllOnAFilteredTable() throws Exception {
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			JGarnelioTable table = new JGarnelioTable(Items.model(dm));
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
			sorter.setRowFilter(RowFilter.regexFilter("^p", 0));
			table.setRowSorter(sorter);
			DataSelectRowHeader header = new DataSelectRowHeader(table, dm);
			header.selectAll(true);
			assertEquals(new HashSet<Object>(Arrays.asList("pear", "plum")), header.getSelectedDataKeys());
		});
	}

	/**
	 * The pending removal of model row 1 (pear) must follow its object. Once the proxy filter
	 * drops apple, pear moves to index 0, and the removed index must move with it instead of
	 * staying at 1.
	 */
	@Test
	public void aPendingRemovalFollowsItsRowThroughAProxyRefresh() throws Exception {
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			GarnelioDataManagerTableModel<Item> model = Items.model(dm);
			DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(dm);
			// The model now reads through the proxy, so the filter set below changes its rows.
			model.setDataManager(proxy);
			model.setAutoCommit(false);
			model.removeRow(1);
			proxy.setDataObjectFilter(new AbstractDataObjectFilter<Item>() {
				public boolean isIncluded(Item item) { return !"apple".equals(item.getName()); }
				public void clearFilter() { }
			});
			assertEquals("pear", model.getObjectAt(0).getName());
			assertEquals(Collections.singleton(0), new HashSet<Integer>(model.getRemovedRowIndex()));
		});
	}

	/**
	 * Two added rows, at view indexes 3 and 4, are removed in one action. The count returning to 3
	 * shows that removed pending additions leave the view.
	 */
	@Test
	public void removesSeveralAddedRows() throws Exception {
		onEdt(() -> {
			GarnelioDataManagerTableModel<Item> model = Items.model(new ItemDM());
			model.setAutoCommit(false);
			// The one-element array is a counter the lambda can change, giving the keys new0 and
			// new1 so the two added rows do not share a key.
			int[] added = { 0 };
			model.setRowFactory(() -> new Item("new" + (added[0]++), 4.0, 2));
			JGarnelioTable table = new JGarnelioTable(model);
			TableController addRow = new AddRowTableController(), removeRow = new RemoveRowTableController();
			addRow.addControlledTable(table);
			removeRow.addControlledTable(table);
			click(addRow);
			click(addRow);
			table.setRowSelectionInterval(3, 4);
			click(removeRow);
			assertEquals(3, table.getRowCount());
		});
	}

	/**
	 * The no-argument DoubleCellEditor must return 0.12345 unchanged, checked with zero tolerance,
	 * so the default path must not round the value.
	 */
	@Test
	public void defaultDoubleEditorKeepsAllDigits() throws Exception {
		onEdt(() -> {
			DoubleCellEditor editor = new DoubleCellEditor();
			editor.getTableCellEditorComponent(new JTable(1, 1), 0.12345, true, 0, 0);
			assertEquals(0.12345, (Double) editor.getCellEditorValue(), 0);
		});
	}
}
