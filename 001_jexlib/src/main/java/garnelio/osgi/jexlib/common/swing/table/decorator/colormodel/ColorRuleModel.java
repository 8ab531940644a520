package garnelio.osgi.jexlib.common.swing.table.decorator.colormodel;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Supplies a color per cell from its value, selection, focus and position.
 */
public interface ColorRuleModel {

	/**
	 * Read once when the interface is initialized, so a later look-and-feel change is not
	 * reflected, and may be null if the key is absent.
	 */
	public static final Color DEFAULT_FOREGROUND_COLOR  = UIManager.getColor("Label.foreground");
	public static final Color DEFAULT_BACKGROUND_COLOR = UIManager.getColor("Label.background");

	/**
	 * Implements the rules of application of a color
	 * @param table
	 * @param value
	 * @param isSelected
	 * @param hasFocus
	 * @param row
	 * @param column
	 * @return the color to be applied
	 */
	public Color getColor( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column );

}
