/*
 * Background rule that defers to the table: unselected cells get the table's background and
 * selected cells its selection background, so value, row and column play no part.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;

public class DefaultColorBackgroundModel implements ColorRuleModel {

	public static final Color ODD_ROW_BACKGROUND_COLOR = new Color( 210, 225, 240 );

	@Override
	public Color getColor( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
		if( !isSelected ) {
			return table.getBackground();
		} else {
			return table.getSelectionBackground();
		}
	}

}
