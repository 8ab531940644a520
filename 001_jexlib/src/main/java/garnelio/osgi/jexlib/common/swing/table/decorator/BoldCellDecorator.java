/*
 * Makes the rendered font bold while keeping its other style bits, because the style is OR-ed with
 * Font.BOLD. For example, an italic font becomes bold italic, and editors get this too.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

public class BoldCellDecorator implements GarnelioTableCellDecorator {

	@Override
	public Component decorate(Component component, JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		component.setFont(component.getFont().deriveFont(component.getFont().getStyle() | Font.BOLD));
		return component;
	}

	@Override
	public DecoratorType getDecoratorType() {
		return DecoratorType.OBJECT_INFO;
	}

	@Override
	public boolean useForEditing() {
		return true;
	}

}
