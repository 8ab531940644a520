/*
 * Rule that returns the one color given at construction for every cell; the no-argument getter
 * exposes the same color.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;

public class FixedColorRuleModel implements ColorRuleModel {

	private final Color color;

	public FixedColorRuleModel(Color color) {
		super();
		// There is no null check, so a null color is stored and returned as is.
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public Color getColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return color;
	}

}
