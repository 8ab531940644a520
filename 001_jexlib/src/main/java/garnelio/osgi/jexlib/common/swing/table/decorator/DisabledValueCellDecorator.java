package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.DisabledValueColorForeGroundModel;

/**
 * Enabled/disabled value based color decorator.
 * <p>
 * Based on {@link DisabledValueColorForeGroundModel}
 */
public class DisabledValueCellDecorator extends AbstractColoredCellDecorator {
	/**
	 * Creates a new disabled value cell decorator
	 */
	public DisabledValueCellDecorator() {
		// Only the foreground is driven by a rule model; the background is left to the other
		// decorators.
		super(new DisabledValueColorForeGroundModel(), null);
	}

	/**
	 * Returns {@link DecoratorType#OBJECT_INFO};
	 */
	@Override
	public DecoratorType getDecoratorType() {
		return DecoratorType.OBJECT_INFO;
	}
}
