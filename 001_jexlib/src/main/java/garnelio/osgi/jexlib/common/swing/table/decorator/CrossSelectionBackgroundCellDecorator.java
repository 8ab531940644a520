package garnelio.osgi.jexlib.common.swing.table.decorator;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;

/**
 * changes the background color of the cells in the selected row or column using a darker color.
 */
public class CrossSelectionBackgroundCellDecorator implements GarnelioTableCellDecorator {

	/*
	 * (non-Javadoc)
	 * 
	 * @see garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator#decorate(java.awt.Component, javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component decorate(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		final int selectedRow = table.getSelectedRow();
		final int selectedColumn = table.getSelectedColumn();
		// A cell is darkened when it is in the selected row or the selected column; with no
		// selection both are -1 and no cell matches.
		if ((row == selectedRow) || (column == selectedColumn)) {
			component.setBackground(getDarkColor(component.getBackground()));
		}
		return component;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator#getDecoratorType()
	 */
	@Override
	public DecoratorType getDecoratorType() {
		return DecoratorType.OVERRIDED_BACKGROUND;
	}

	/**
	 * Creates a dark color out of the given color.
	 * 
	 * @param color
	 *            the color to convert to a darker one
	 * @return the converted color
	 */
	private Color getDarkColor(Color color) {
		// Example: 240 gives 216; values below 24 clamp to 0, so black stays black.
		int red = color.getRed() - 24;
		int green = color.getGreen() - 24;
		int blue = color.getBlue() - 24;
		return new Color(Math.max(0, red), Math.max(0, green), Math.max(0, blue));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator#useForEditing()
	 */
	@Override
	public boolean useForEditing() {
		// Cross highlighting only applies to rendering, not to editors.
		return false;
	}
}
