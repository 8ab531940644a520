/*
 * Paints alternating row backgrounds through a BasicStripedBackgroundModel paired with a
 * BasicStripedForegroundModel. Its type, STRIPPED_BACKGROUND, is the only one whose isShaded is
 * false. It is not applied to editors.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.BasicStripedBackgroundModel;
import garnelio.osgi.jexlib.common.swing.table.decorator.colormodel.BasicStripedForegroundModel;

/**
 * CellDecorator that paints the alternating rows with different background colors.
 */
public class StripedRowsColorCellDecorator extends AbstractColoredCellDecorator {


    /**
     * invertAlternate goes only to the background model and swaps which rows get the alternate
     * color. The no-argument constructor passes false.
     */
    public StripedRowsColorCellDecorator(final boolean invertAlternate) {
        super(new BasicStripedForegroundModel(), new BasicStripedBackgroundModel(invertAlternate));
    }

    public StripedRowsColorCellDecorator() {
        this(false);
    }

    @Override
    public DecoratorType getDecoratorType() {
        return DecoratorType.STRIPPED_BACKGROUND;
    }

    @Override
    public boolean useForEditing() {
        return false;
    }
}
