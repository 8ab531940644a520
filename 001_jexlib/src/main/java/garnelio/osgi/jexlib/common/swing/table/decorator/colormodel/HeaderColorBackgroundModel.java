/*
 * Background rule that stripes rows from the header background: even rows use it as is, odd rows
 * get a darker copy, and selected cells get the table's selection background.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.UIManager;

public class HeaderColorBackgroundModel implements ColorRuleModel {

	private static final int COLOR_SHIFT = 0x0F;

	@Override
	public Color getColor(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if( !isSelected ) {
			if( row %2 == 1 ) {
				Color color = UIManager.getColor("TableHeader.background");
				return new Color( getOddColorShift( color.getRed() ), getOddColorShift( color.getGreen() ), getOddColorShift(color.getBlue()) );
			} else {
				return UIManager.getColor("TableHeader.background");
			}
		} else {
			return table.getSelectionBackground();
		}
	}

	private int getOddColorShift( int color ) {
		// Subtracts 15 from each channel and clamps at 0, so 238 becomes 223 and 10 becomes 0.
		return Math.max( color - COLOR_SHIFT, 0 );
	}

}
