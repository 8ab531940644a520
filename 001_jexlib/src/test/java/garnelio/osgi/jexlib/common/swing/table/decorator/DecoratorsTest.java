/*
 * Checks that decorators set on a model change what the renderer paints. They include a global
 * striped-rows decorator and per-column decorators keyed by column name or by column class, and
 * several decorators can stack on one column. Each check renders a cell through prepareRenderer
 * inside a shown frame and reads its colours and font. The frame is disposed in finally.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import static garnelio.osgi.jexlib.common.swing.table.Items.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.swing.table.Items;
import garnelio.osgi.jexlib.common.swing.table.Items.Item;
import garnelio.osgi.jexlib.common.swing.table.Items.ItemDM;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.common.swing.table.column.TimeCreationTableColumn;
import garnelio.osgi.jexlib.common.swing.table.controller.realtime.BlinkingTableController;
import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.PositiveNegativeForegroundModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import org.junit.Test;

/** T10: decorators added to columns change the rendered colours and fonts. */
public class DecoratorsTest {

	@Test
	public void renderedCellsTakeTheDecoratorsColoursAndFonts() throws Exception {
		onEdt(() -> {
			ItemDM dm = new ItemDM();
			GarnelioDataManagerTableModel<Item> model = Items.model(dm);
			// Lemon has a negative price and zero quantity and sits at row 3, which the
			// negative-colour and disabled-value checks use.
			dm.addDataObject(new Item("lemon", -1.0, 0));
			model.addColumn(new TimeCreationTableColumn<Item>());
			JGarnelioTable table = new JGarnelioTable(model);
			JFrame frame = new JFrame();
			frame.add(new JScrollPane(table));
			frame.setSize(400, 300);
			frame.setVisible(true);
			frame.validate();
			try {
				model.setGlobalDecorator(new StripedRowsColorCellDecorator());
				// Two decorators set on the same key both apply, as the bold check and the
				// cross-selection check on column 0 show.
				model.setDecorator("ReflectedTableColumn.Name", new BoldCellDecorator());
				model.setDecorator("ReflectedTableColumn.Name", new CrossSelectionBackgroundCellDecorator());
				model.setDecorator("ReflectedTableColumn.Price", new PositiveNegativeColorCellDecorator());
				model.setDecorator("ReflectedTableColumn.Price", new BlinkingCellDecorator(table, 1));
				model.setDecorator("ReflectedTableColumn.Qty", new HeaderColorCellDecorator());
				model.setDecorator("ReflectedTableColumn.Qty", new DisabledValueCellDecorator());
				model.setDecorator(TimeCreationTableColumn.class, new DefaultColorCellDecorator());
				model.setDecorator(TimeCreationTableColumn.class, new DiscreteColorCellDecorator(Color.BLUE, Color.YELLOW));

				// Odd rows take the look-and-feel alternate row colour, or pink when there is
				// none. Even rows keep the table background.
				Color stripe = UIManager.getColor("Table.alternateRowColor") != null ? UIManager.getColor("Table.alternateRowColor") : Color.PINK;
				assertEquals(stripe, cell(table, 1, 0).getBackground());
				assertEquals(UIManager.getColor("Table.background"), cell(table, 0, 0).getBackground());
				assertTrue(cell(table, 0, 0).getFont().isBold());
				assertEquals(PositiveNegativeForegroundModel.POSITIVE_COLOR, cell(table, 0, 1).getForeground());
				assertEquals(PositiveNegativeForegroundModel.NEGATIVE_COLOR, cell(table, 3, 1).getForeground());
				assertEquals(UIManager.getColor("TableHeader.background"), cell(table, 0, 2).getBackground());
				assertEquals(UIManager.getColor("Label.disabledForeground"), cell(table, 3, 2).getForeground());
				assertEquals(Color.YELLOW, cell(table, 0, 3).getBackground());
				assertEquals(0, cell(table, 0, 3).getForeground().getRed());

				// Selecting cell (2,1) darkens column 0 of the same row. Each channel of the
				// selection colour is lowered by 24 and clamped at 0, so 184 becomes 160 and 10
				// becomes 0.
				table.changeSelection(2, 1, false, false);
				Color selected = UIManager.getColor("Table.selectionBackground");
				assertEquals(new Color(Math.max(0, selected.getRed() - 24), Math.max(0, selected.getGreen() - 24), Math.max(0, selected.getBlue() - 24)),
						cell(table, 2, 0).getBackground());
				table.clearSelection();

				// Changing pear's price gives its price cell a black background. Starting the
				// blinking controller is expected to change that colour.
				dm.getDataObject("pear").setPrice(3.0);
				assertEquals(Color.BLACK, cell(table, 1, 1).getBackground());
				BlinkingTableController blinking = new BlinkingTableController(true);
				blinking.addControlledTable(table);
				blinking.createButtons().get(0).doClick(0);
				assertNotEquals(Color.BLACK, cell(table, 1, 1).getBackground());

				// After the icon decorator is added, the qty cell renders as
				// IconCellDecoratorComponent. The price column, which has no bold decorator, is
				// checked to stay plain.
				model.setDecorator("ReflectedTableColumn.Qty", new EditableIconCellDecorator());
				assertEquals(IconCellDecoratorComponent.class, cell(table, 0, 2).getClass());
				assertEquals(Font.PLAIN, cell(table, 0, 1).getFont().getStyle());
			} finally {
				frame.dispose();
			}
		});
	}

	/**
	 * Renders one cell exactly as the table would paint it, with all decorators applied.
	 */
	private static Component cell(JGarnelioTable table, int row, int column) {
		return table.prepareRenderer(table.getCellRenderer(row, column), row, column);
	}
}
