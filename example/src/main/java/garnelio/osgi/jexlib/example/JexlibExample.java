/*
 * Wires a Swing table to a keyed manager of products, built on the event thread. Changes go from
 * the ProductManager through a DataManagerProxy, whose filter is the filter header model, into the
 * table model. Each change of the table model recomputes the quantity sum in the third header
 * section.
 */
package garnelio.osgi.jexlib.example;

import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTableScrollPane;
import garnelio.osgi.jexlib.common.swing.table.column.ReflectedTableColumn;
import garnelio.osgi.jexlib.common.swing.table.controller.TableController;
import garnelio.osgi.jexlib.common.swing.table.controller.TableControllerHelper;
import garnelio.osgi.jexlib.common.swing.table.controller.column.ChooseColumnsTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.export.ExportToCSVTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.export.ExportToHTMLTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.font.FontSizeTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.header.HeaderCalculationTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.header.HeaderFilterTableController;
import garnelio.osgi.jexlib.common.swing.table.header.calculation.ComputedColumnHeader;
import garnelio.osgi.jexlib.common.swing.table.header.calculation.basic.BasicSumFormula;
import garnelio.osgi.jexlib.common.swing.table.header.filter.FilterHeaderTableModel;
import garnelio.osgi.jexlib.common.swing.table.header.filter.editor.NumberComparatorFilterEditor;
import garnelio.osgi.jexlib.common.swing.table.header.filter.editor.TextFilterEditor;
import garnelio.osgi.jexlib.common.swing.table.header.generic.ColumnHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.DefaultHeaderTableModel;
import garnelio.osgi.jexlib.common.swing.table.header.generic.JColumnTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.TableHeaderWrapper;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.data.manager.AbstractMutableListMapDM;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.object.AbstractDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.UnknownDataType;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Example program: a live table over a small data manager, with a filter row, a sum row and a
 * tool bar of the table's controllers; a timer changes one row every second.
 */
public class JexlibExample {

	/** A row of the table: a product with a price and a quantity. */
	public static class Product extends AbstractDataObject<String> {
		/**
		 * These fields are kept boxed, matching the Double and Integer classes given to the
		 * reflected columns; each column name also matches one getter.
		 */
		private final Double price;
		private final Integer quantity;

		public Product(final String name, final double price, final int quantity) {
			super(name);
			this.price = price;
			this.quantity = quantity;
		}

		/**
		 * The name is the key, so two products with the same name share one entry in the manager.
		 */
		public String getName() {
			return getIdentifier();
		}

		public Double getPrice() {
			return price;
		}

		public Integer getQuantity() {
			return quantity;
		}

		@Override
		public GarnelioDataType getDataType() {
			return UnknownDataType.getInstance();
		}
	}

	/** The products, keyed by name. */
	public static class ProductManager extends AbstractMutableListMapDM<String, Product> {
		@Override
		public GarnelioDataType getDataType() {
			return UnknownDataType.getInstance();
		}
	}

	private static void createAndShow() {
		final ProductManager products = new ProductManager();
		products.addDataObject(new Product("Apple", 1.5, 10));
		products.addDataObject(new Product("Pear", 2.0, 5));
		products.addDataObject(new Product("Plum", 0.5, 20));
		products.addDataObject(new Product("Cherry", 4.0, 2));

		// The table shows a proxy of the manager, filtered by the filter row
		final FilterHeaderTableModel filters = new FilterHeaderTableModel();
		final DataManagerProxy<String, Product> visibleProducts = new DataManagerProxy<String, Product>(products);
		visibleProducts.setDataObjectFilter(filters);
		// The model is built on the proxy rather than on products, so the table follows the
		// filtered view.
		final GarnelioDataManagerTableModel<Product> model = new GarnelioDataManagerTableModel<Product>(visibleProducts);
		final ReflectedTableColumn<String, Product> nameColumn = new ReflectedTableColumn<String, Product>("Name", String.class);
		final ReflectedTableColumn<Double, Product> priceColumn = new ReflectedTableColumn<Double, Product>("Price", Double.class);
		final ReflectedTableColumn<Integer, Product> quantityColumn = new ReflectedTableColumn<Integer, Product>("Quantity", Integer.class);
		model.addColumn(nameColumn);
		model.addColumn(priceColumn);
		model.addColumn(quantityColumn);
		final JGarnelioTable table = new JGarnelioTable(model);

		final JGarnelioTableScrollPane scrollPane = new JGarnelioTableScrollPane(table);

		// Header sections: the column names, the filter row and the sum row
		final MultiTableHeader header = new MultiTableHeader();
		header.addHeaderSection(new TableHeaderWrapper(table.getTableHeader()));
		// Only name and price get filter editors; quantity has no filter, though it is the column
		// summed below.
		filters.addColumnHeader(new TextFilterEditor(nameColumn));
		filters.addColumnHeader(new NumberComparatorFilterEditor(priceColumn));
		final JColumnTableHeader filterSection = new JColumnTableHeader(table, filters);
		header.addHeaderSection(filterSection);
		final DefaultHeaderTableModel<ColumnHeader> sums = new DefaultHeaderTableModel<ColumnHeader>();
		final ComputedColumnHeader<Product> quantitySum = new ComputedColumnHeader<Product>(model, table, quantityColumn);
		quantitySum.setComputedFormula(new BasicSumFormula<Product>(0, product -> product.getQuantity().doubleValue()));
		sums.addColumnHeader(quantitySum);
		final JColumnTableHeader sumSection = new JColumnTableHeader(table, sums);
		header.addHeaderSection(sumSection);
		scrollPane.setMultiTableHeader(header);
		// The sum is computed again whenever the table changes
		model.addTableModelListener(e -> quantitySum.refresh());
		// The listener reacts only to later changes, so the sum is computed once here for the
		// starting rows.
		quantitySum.refresh();

		// The controllers, joined to the table by the helper, each giving its buttons: the header
		// and column controllers on a first tool bar, the font sizes on a second
		final TableControllerHelper controllers = new TableControllerHelper(table);
		// A GridLayout with zero rows and one column stacks any number of tool bars, one per row.
		final JPanel toolBars = new JPanel(new GridLayout(0, 1));
		// Each inner array becomes one tool bar. Each controller is added to the helper before its
		// buttons are created and placed on that bar.
		for (final TableController[] row : new TableController[][] {
				{ new HeaderFilterTableController(filters, header, filterSection, true),
						new HeaderCalculationTableController(header, sumSection), new ChooseColumnsTableController(null),
						new ExportToCSVTableController(null), new ExportToHTMLTableController(null) },
				{ new FontSizeTableController() } }) {
			final JToolBar toolBar = new JToolBar();
			for (final TableController controller : row) {
				controllers.addTableController(controller);
				for (final AbstractButton button : controller.createButtons()) {
					toolBar.add(button);
				}
			}
			toolBars.add(toolBar);
		}

		final JFrame frame = new JFrame("jexlib example");
		// Closing the window ends the program, which also stops the timer.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(toolBars, BorderLayout.NORTH);
		frame.add(scrollPane, BorderLayout.CENTER);
		frame.setSize(900, 340);
		// A null component centres the frame on the screen.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);

		// Live changes: every second one product gets a new price and quantity
		final Random random = new Random();
		// A Swing Timer runs its action on the event thread, so the manager changes on the same
		// thread that builds and paints the table.
		new Timer(1000, e -> {
			// The index is drawn over the whole manager rather than the proxy, so a product hidden
			// by the filter can be chosen.
			final Product product = products.getDataObjectAt(random.nextInt(products.getDataObjectCount()));
			// Product has no setters, so a change is made by adding a new Product under the same
			// name. The price is scaled by 90 to 110 percent and rounded to cents: 1.5 * 97 =
			// 145.5, which rounds to 146 and gives 1.46. The quantity moves by -2 to +2, since
			// nextInt(5) gives 0 to 4.
			products.addDataObject(new Product(product.getName(), Math.round(product.getPrice() * (90 + random.nextInt(21))) / 100.0,
					product.getQuantity() + random.nextInt(5) - 2));
		}).start();
	}

	public static void main(final String[] args) {
		// invokeLater queues the build on the event thread and returns at once; the window, not
		// main, then keeps the program running.
		SwingUtilities.invokeLater(JexlibExample::createAndShow);
	}
}
