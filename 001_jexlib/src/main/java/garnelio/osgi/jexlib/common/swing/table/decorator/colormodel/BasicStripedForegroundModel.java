package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;

/**
 * Default striped foreground model, based on a basic {@link ColorRuleModel}
 */
public class BasicStripedForegroundModel implements ColorRuleModel {

	/**
	 * Ignores selection and value, so selected rows keep the label foreground.
	 */
	@Override
	public Color getColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return DEFAULT_FOREGROUND_COLOR;
	}

}
