/*
 * Contract for cell decorators. A decorator takes a cell's renderer component and returns it,
 * possibly modified or wrapped in another component. It also reports whether it applies to editors
 * and which DecoratorType it belongs to.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import java.awt.Component;

import javax.swing.JTable;

public interface GarnelioTableCellDecorator {

    public Component decorate(Component component, final JTable table,
                              final Object value, final boolean isSelected, final boolean hasFocus, int row, int column);

    public boolean useForEditing();

    /**
     * Only STRIPPED_BACKGROUND is created with the shade flag false; every other type reports true
     * from isShaded.
     */
    public enum DecoratorType {
        STRIPPED_BACKGROUND(false), OVERRIDED_BACKGROUND(true), OVERLAY_BACKGROUND(true), OVERLAY(true), BLINKING(true),
        OBJECT_INFO(true);

        private final boolean shade;

        DecoratorType(boolean isShaded) {
            this.shade = isShaded;
        }

        public boolean isShaded() {
            return shade;
        }
    }

    public DecoratorType getDecoratorType();
}
