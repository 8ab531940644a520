/*
 * Tests computed header sections under a table: a sum of prices and a formula over quantities,
 * each recomputing after a short throttling delay. It also tests the controller that hides and
 * shows the sum section. The headers are built in one onEdt block, then the test sleeps so
 * throttled recalculation can finish, and reads the results in a second block. Arrays carry the
 * headers between the two lambdas.
 */
package garnelio.osgi.jexlib.common.swing.table.header.calculation;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTableScrollPane;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.controller.TableController;
import garnelio.osgi.jexlib.common.swing.table.controller.header.HeaderCalculationTableController;
import garnelio.osgi.jexlib.common.swing.table.header.calculation.basic.BasicSumFormula;
import garnelio.osgi.jexlib.common.swing.table.header.generic.ColumnHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.DefaultHeaderTableModel;
import garnelio.osgi.jexlib.common.swing.table.header.generic.JColumnTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.TableHeaderWrapper;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;

import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** T3: a sum header and a formula header show their results; the controller shows and hides them. */
public class CalculationHeaderTest {

	@SuppressWarnings("unchecked")
	@Test
	public void headersShowTheSumAndTheFormulaResult() throws Exception {
		final ComputedColumnHeader<?>[] sum = new ComputedColumnHeader<?>[1];
		final FormulaColumnHeader[] formula = new FormulaColumnHeader[1];
		final JFrame frame = new JFrame();
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			GarnelioDataManagerTableModel<Item> model = Items.model(dm);
			JGarnelioTable table = new JGarnelioTable(model);
			MultiTableHeader multi = new MultiTableHeader();
			multi.addHeaderSection(new TableHeaderWrapper(table.getTableHeader()));

			DefaultHeaderTableModel<ColumnHeader> sums = new DefaultHeaderTableModel<ColumnHeader>();
			// The unchecked cast to a typed column is why the method suppresses warnings.
			ComputedColumnHeader<Item> priceSum = new ComputedColumnHeader<Item>(model, table, (GarnelioTableColumn<?, Item>) model.getColumn(1));
			// Sums getPrice over the rows. With the stock items the header is expected to show
			// "4".
			priceSum.setComputedFormula(new BasicSumFormula<Item>(0, Item::getPrice));
			// A 20 ms throttle keeps recomputation well inside the 400 ms wait below.
			priceSum.setThrottlingDelay(20);
			sums.addColumnHeader(priceSum);
			JColumnTableHeader sumSection = new JColumnTableHeader(table, sums);
			multi.addHeaderSection(sumSection);

			CalculationHeaderTableModel formulas = new CalculationHeaderTableModel();
			FormulaColumnHeader qtyTotal = new FormulaColumnHeader(model, table, model.getColumn(2));
			qtyTotal.setThrottlingDelay(20);
			formulas.addColumnHeader(qtyTotal);
			multi.addHeaderSection(new JColumnTableHeader(table, formulas));

			JGarnelioTableScrollPane pane = new JGarnelioTableScrollPane(table);
			pane.setMultiTableHeader(multi);
			frame.add(pane);
			frame.setSize(400, 300);
			frame.setVisible(true);

			TableController controller = new HeaderCalculationTableController(multi, sumSection);
			controller.addControlledTable(table);
			// The sum section starts visible, so the first click hides it and the second shows it
			// again.
			controller.createButtons().get(0).doClick(0);
			assertFalse(multi.isHeaderSectionVisible(sumSection));
			controller.createButtons().get(0).doClick(0);
			assertTrue(multi.isHeaderSectionVisible(sumSection));

			// The formula doubles the quantity and adds the previous result, so it accumulates
			// down the rows. With quantities 10, 5 and 20 this gives 20 + 10 + 40 = 70.
			qtyTotal.setFormula("ReflectedTableColumn.Qty * 2 + " + FormulaColumnHeader.PREVIOUS_RESULT);
			priceSum.refresh();
			sum[0] = priceSum;
			formula[0] = qtyTotal;
		});
		// Waits past the 20 ms throttle so that both headers have written their text.
		Thread.sleep(400);
		onEdt(() -> {
			try {
				assertEquals("4", ((JTextComponent) sum[0].getHeaderComponent()).getText());
				assertEquals("70", ((JTextComponent) formula[0].getHeaderComponent()).getText());
			} finally {
				frame.dispose();
			}
		});
	}
}
