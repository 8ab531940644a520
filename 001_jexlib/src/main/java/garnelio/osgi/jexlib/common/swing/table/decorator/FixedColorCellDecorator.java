/*
 * Applies one constant foreground and one constant background color by handing two
 * FixedColorRuleModel instances to the base class. The decorator type is chosen by the caller and
 * returned unchanged.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.FixedColorRuleModel;

import java.awt.Color;

/**
 * A Fixed Color Decorator
 */
public class FixedColorCellDecorator extends AbstractColoredCellDecorator {


    DecoratorType decoratorType;

    public FixedColorCellDecorator(final DecoratorType decoratorType, final Color foreGroundColor, final Color backgroundColor) {

        // The first model is the foreground and the second the background, in the order the
        // base-class constructor expects.
        super(new FixedColorRuleModel(foreGroundColor),
                new FixedColorRuleModel(backgroundColor));

        this.decoratorType = decoratorType;
    }


    @Override
    public DecoratorType getDecoratorType() {
        return decoratorType;
    }

}
