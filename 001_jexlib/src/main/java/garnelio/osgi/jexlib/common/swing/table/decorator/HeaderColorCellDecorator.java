/*
 * Colors cells by handing a HeaderColorForegroundModel and a HeaderColorBackgroundModel to the
 * base class. It reports OVERRIDED_BACKGROUND as its type, which is shaded.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.HeaderColorBackgroundModel;
import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.HeaderColorForegroundModel;

/**
 * ColorCellDecorator that takes the background and font Color of the header.
 */
public class HeaderColorCellDecorator extends AbstractColoredCellDecorator {


    public HeaderColorCellDecorator() {
        super(new HeaderColorForegroundModel(), new HeaderColorBackgroundModel());
    }


    @Override
    public DecoratorType getDecoratorType() {
        return DecoratorType.OVERRIDED_BACKGROUND;
    }


}
