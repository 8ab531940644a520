/*
 * Tests header filters that feed a DataManagerProxy. One FilterHeaderTableModel is both the
 * proxy's data object filter and the model of a filter header section, so each editor added to it
 * narrows the rows the table model reads through the proxy. Text, number, list, elapsed-time,
 * multi-list and regular-expression editors are added and removed, and a controller button clears
 * them. Some results are checked only after a 600 ms sleep, so the test runs as several onEdt
 * blocks that pass objects through a shared array.
 */
package garnelio.osgi.jexlib.common.swing.table.header.filter;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.column.ReflectedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.TimeCreationTableColumn;
import garnelio.osgi.jexlib.common.swing.table.controller.header.HeaderFilterTableController;
import garnelio.osgi.jexlib.common.swing.table.header.filter.editor.DataListFilterEditor;
import garnelio.osgi.jexlib.common.swing.table.header.filter.editor.DataListMultiFilterEditor;
import garnelio.osgi.jexlib.common.swing.table.header.filter.editor.ElapsedTimeFilterEditor;
import garnelio.osgi.jexlib.common.swing.table.header.filter.editor.NumberComparatorFilterEditor;
import garnelio.osgi.jexlib.common.swing.table.header.filter.editor.RegExpFilterEditor;
import garnelio.osgi.jexlib.common.swing.table.header.filter.editor.TextFilterEditor;
import garnelio.osgi.jexlib.common.swing.table.header.generic.JColumnTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.TableHeaderWrapper;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;

import java.awt.Container;

import javax.swing.JTable;

import org.junit.Test;

import com.jidesoft.combobox.ListComboBox;

/** T2: header filters narrow the rows of a proxy and give them back when cleared. */
public class HeaderFilterTest {

	/**
	 * Joins the column 0 values in view order for comparison.
	 */
	private static String names(JTable table) {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < table.getRowCount(); row++) sb.append(table.getValueAt(row, 0)).append(' ');
		return sb.toString().trim();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void rowsNarrowAndComeBack() throws Exception {
		// Slots 0 to 4 hold the table, the filter model, the controller, the table model and the
		// proxy for the later blocks.
		final Object[] state = new Object[5];
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			// The anonymous subclass sets pecan's creation time two hours back (7,200,000 ms), so
			// the elapsed-time filter can separate it from the other items.
			dm.addDataObject(new Item("pecan", 3.0, 7) {
				{
					creationTimestamp = System.currentTimeMillis() - 7_200_000L;
				}
			});
			DataManagerProxy<String, Item> proxy = new DataManagerProxy<String, Item>(dm);
			FilterHeaderTableModel filters = new FilterHeaderTableModel();
			// Using the same filter model for the proxy and for the header section is how editor
			// changes reach the rows.
			proxy.setDataObjectFilter(filters);
			GarnelioDataManagerTableModel<Item> model = Items.model(dm);
			model.setDataManager(proxy);
			model.addColumn(new TimeCreationTableColumn<Item>());
			JGarnelioTable table = new JGarnelioTable(model);
			MultiTableHeader multi = new MultiTableHeader();
			multi.addHeaderSection(new TableHeaderWrapper(table.getTableHeader()));
			JColumnTableHeader filterSection = new JColumnTableHeader(table, filters);
			multi.addHeaderSection(filterSection);
			HeaderFilterTableController controller = new HeaderFilterTableController(filters, multi, filterSection);
			controller.addControlledTable(table);
			// Button 0 shows the filter section. No editors exist yet, so all four rows remain.
			controller.createButtons().get(0).doClick(0);
			assertTrue(multi.isHeaderSectionVisible(filterSection));
			assertEquals("pecan apple pear plum", names(table));

			TextFilterEditor text = new TextFilterEditor((ReflectedTableColumn<?, ?>) model.getColumn(0));
			NumberComparatorFilterEditor number = new NumberComparatorFilterEditor((ReflectedTableColumn<?, ?>) model.getColumn(1));
			filters.addColumnHeader(text);
			filters.addColumnHeader(number);
			// Text "p" together with price at least 1.0 is expected to leave pecan and pear. The
			// number condition is set through the editor's first inner component, which is cast to
			// Propertyable.
			text.setText("p");
			PropertyData atLeastOne = new PropertyData();
			atLeastOne.setString("operator", "GREATER_OR_EQUAL");
			atLeastOne.setDouble("value", 1.0);
			((Propertyable) ((Container) number.getHeaderComponent()).getComponent(0)).setPropertyData(atLeastOne);
			state[0] = table;
			state[1] = filters;
			state[2] = controller;
			state[3] = model;
			state[4] = proxy;
		});
		Thread.sleep(600);
		onEdt(() -> {
			JTable table = (JTable) state[0];
			FilterHeaderTableModel filters = (FilterHeaderTableModel) state[1];
			GarnelioDataManagerTableModel<Item> model = (GarnelioDataManagerTableModel<Item>) state[3];
			assertEquals("pecan pear", names(table));

			// Selecting quantity 5 leaves only pear, with no wait needed. Removing the editor then
			// drops that condition.
			DataListFilterEditor list = new DataListFilterEditor((ReflectedTableColumn<?, ?>) model.getColumn(2), model.getDataManager());
			filters.addColumnHeader(list);
			list.setSelectedValue(5);
			assertEquals("pear", names(table));
			filters.removeColumnHeader(list);

			// Index 1 of the elapsed-time combo is expected to drop pecan, whose creation time is
			// two hours back, and keep pear.
			ElapsedTimeFilterEditor elapsed = new ElapsedTimeFilterEditor((TimeCreationTableColumn<?>) model.getColumn(3), (DataManagerProxy<?, ?>) state[4]);
			filters.addColumnHeader(elapsed);
			((ListComboBox) ((Container) elapsed.getHeaderComponent()).getComponent(0)).setSelectedIndex(1);
			assertEquals("pear", names(table));

			((HeaderFilterTableController) state[2]).createButtons().get(1).doClick(0);
			filters.removeColumnHeader(elapsed);
		});
		Thread.sleep(600);
		onEdt(() -> {
			JTable table = (JTable) state[0];
			FilterHeaderTableModel filters = (FilterHeaderTableModel) state[1];
			GarnelioDataManagerTableModel<Item> model = (GarnelioDataManagerTableModel<Item>) state[3];
			assertEquals("pecan apple pear plum", names(table));

			DataListMultiFilterEditor multiList = new DataListMultiFilterEditor((ReflectedTableColumn<?, ?>) model.getColumn(2), model.getDataManager());
			filters.addColumnHeader(multiList);
			// Quantities 10 and 20 keep apple and plum. "l.m" then matches plum, because 'u' sits
			// between 'l' and 'm', but not apple, where "le" follows.
			multiList.setSelectedValues(new Object[] { 10, 20 });
			assertEquals("apple plum", names(table));
			RegExpFilterEditor regExp = new RegExpFilterEditor((ReflectedTableColumn<?, ?>) model.getColumn(0));
			filters.addColumnHeader(regExp);
			regExp.setSelectedValue("l.m");
		});
		Thread.sleep(600);
		onEdt(() -> assertEquals("plum", names((JTable) state[0])));
	}

	/**
	 * A restored selection of 10 must not shrink the popup list. It still offers all three
	 * quantities, and the selection stays {10}.
	 */
	@Test
	public void restoredMultiListOpensWithAllValues() throws Exception {
		onEdt(() -> {
			GarnelioDataManagerTableModel<Item> model = Items.model(new ItemDM());
			DataListMultiFilterEditor multiList = new DataListMultiFilterEditor((ReflectedTableColumn<?, ?>) model.getColumn(2), model.getDataManager());
			multiList.setSelectedValues(new Object[] { 10 });
			ListComboBox box = (ListComboBox) ((Container) multiList.getHeaderComponent()).getComponent(0);
			box.showPopup();
			assertEquals(3, box.getModel().getSize());
			assertArrayEquals(new Object[] { 10 }, (Object[]) multiList.getSelectedValues());
		});
	}
}
