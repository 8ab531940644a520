/*
 * Colors cells with the default foreground and background rule models, passed to the base
 * decorator. The base decorator applies each non-null color and darkens the selected background by
 * 15 when the type is shaded.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.DefaultColorBackgroundModel;
import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.DefaultColorForegroundModel;

/**
 * Default colored background decorator
 */
public class DefaultColorCellDecorator extends AbstractColoredCellDecorator {
	/**
	 * Creates a new default color cell decorator
	 */
	public DefaultColorCellDecorator() {
		super(new DefaultColorForegroundModel(), new DefaultColorBackgroundModel());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator#getDecoratorType()
	 */
	@Override
	public DecoratorType getDecoratorType() {
		// The manager groups and orders decorators by this type.
		return DecoratorType.STRIPPED_BACKGROUND;
	}
}
