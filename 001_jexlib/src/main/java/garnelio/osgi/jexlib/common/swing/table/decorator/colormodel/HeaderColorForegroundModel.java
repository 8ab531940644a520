/*
 * Gives every cell the table header foreground, looked up in UIManager on each call so that a
 * changed look-and-feel value is picked up.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.UIManager;

public class HeaderColorForegroundModel implements ColorRuleModel {

	@Override
	public Color getColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		return UIManager.getColor("TableHeader.foreground");
	}

}
