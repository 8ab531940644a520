/*
 * Foreground rule that greys out values that look empty and keeps every other value in the shared
 * default foreground; selection, focus, row and column are ignored.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.UIManager;

public class DisabledValueColorForeGroundModel implements ColorRuleModel {

	@Override
	public Color getColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if( value == null ) {
			return UIManager.getColor("Label.disabledForeground");
		} else if( value instanceof Number && ((Number)value).doubleValue() == 0 ) {
			return UIManager.getColor("Label.disabledForeground");
		} else if( value instanceof String && ((String)value).trim().equals("")) {
			return UIManager.getColor("Label.disabledForeground");
		} else if( value instanceof Boolean && ((Boolean)value) == false ) {
			return UIManager.getColor("Label.disabledForeground");
		} else {
			return DEFAULT_FOREGROUND_COLOR;
		}
	}

}
