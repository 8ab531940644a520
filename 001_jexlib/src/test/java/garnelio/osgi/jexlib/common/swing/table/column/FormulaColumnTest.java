/*
 * Adds a computed column whose formula refers to other columns by id and checks the cell values.
 * It also checks that the formula can be replaced, that a formula which fails to parse leaves the
 * old one in place, and that the readable form drops the "ReflectedTableColumn." prefixes, even
 * for a name containing a dollar sign.
 */
package garnelio.osgi.jexlib.common.swing.table.column;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.singularsys.jep.ParseException;

import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;

import org.junit.Test;

/** T4: a formula column computes its cells from the other columns of the row. */
public class FormulaColumnTest {

	@Test
	public void formulaGivesComputedCells() throws Exception {
		onEdt(() -> {
			GarnelioDataManagerTableModel<Item> model = Items.model(new ItemDM());
			Items.Computed margin = new Items.Computed(model, "(ReflectedTableColumn.Price - 0.5) * ReflectedTableColumn.Qty", "Margin");
			model.addColumn(margin);
			JGarnelioTable table = new JGarnelioTable(model);
			// Column 3 is the computed one: apple gives (1.5 − 0.5) × 10 = 10.0 and plum gives
			// (0.5 − 0.5) × 20 = 0.0.
			assertEquals(10.0, table.getValueAt(0, 3));
			assertEquals(0.0, table.getValueAt(2, 3));

			margin.setFormula("ReflectedTableColumn.Qty / 2 + ReflectedTableColumn.Price");
			// Pear gives 5 / 2 + 2.0 = 4.5, so the division is not integer division.
			assertEquals(4.5, table.getValueAt(1, 3));
			// The readable formula strips the column-id prefixes and keeps the rest of the text as
			// it is.
			assertEquals("Qty / 2 + Price", margin.getComprehensiveFormula());
		});
	}

	@Test
	public void badFormulaKeepsOldOne() throws Exception {
		onEdt(() -> {
			GarnelioDataManagerTableModel<Item> model = Items.model(new ItemDM());
			Items.Computed total = new Items.Computed(model, "ReflectedTableColumn.Price * ReflectedTableColumn.Qty", "Total");
			model.addColumn(total);
			try {
				// An incomplete expression is expected to throw a ParseException from setFormula.
				total.setFormula("ReflectedTableColumn.Price *");
				fail();
			} catch (ParseException e) {
			}
			// After the failed parse, the previous formula text is still in place.
			assertEquals("ReflectedTableColumn.Price * ReflectedTableColumn.Qty", total.getFormula());
		});
	}

	@Test
	public void comprehensiveFormulaWithDollarName() throws Exception {
		onEdt(() -> {
			GarnelioDataManagerTableModel<Item> model = Items.model(new ItemDM());
			model.addColumn(new ReflectedTableColumn<Double, Item>("Cost$", Double.class));
			Items.Computed total = new Items.Computed(model, "ReflectedTableColumn.Cost$ * 2", "Total");
			// A column name ending in '$' is expected to be stripped of its prefix like any other.
			assertEquals("Cost$ * 2", total.getComprehensiveFormula());
		});
	}
}
