/*
 * Colors the foreground of cells through a PositiveNegativeForegroundModel and passes no
 * background model to the base class. The constructors forward the invert flag and rounding
 * precision to that model unchanged; invert defaults to false. The decorator is reported as
 * OBJECT_INFO.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.PositiveNegativeForegroundModel;

/**
 * Decorator that colors the foreground of positive and negative values.
 */
public class PositiveNegativeColorCellDecorator extends AbstractColoredCellDecorator {


    public PositiveNegativeColorCellDecorator() {
        super(new PositiveNegativeForegroundModel(false), null);
    }

    public PositiveNegativeColorCellDecorator(final boolean invert) {
        super(new PositiveNegativeForegroundModel(invert), null);
    }

    /**
     * roundPrecision is handed only to the foreground model, which decides how values are rounded
     * before their sign is judged.
     */
    public PositiveNegativeColorCellDecorator(final boolean invert, final int roundPrecision) {
        super(new PositiveNegativeForegroundModel(invert, roundPrecision), null);
    }

    @Override
    public DecoratorType getDecoratorType() {
        return DecoratorType.OBJECT_INFO;
    }


}
