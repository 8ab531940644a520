/*
 * Foreground rule returning the interface's shared label foreground for every cell, ignoring
 * value, row, column and selection.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;

public class DefaultColorForegroundModel implements ColorRuleModel {

	@Override
	public Color getColor( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
		return DEFAULT_FOREGROUND_COLOR;
	}

}
