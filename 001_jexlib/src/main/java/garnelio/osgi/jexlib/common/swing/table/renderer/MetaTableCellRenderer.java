package garnelio.osgi.jexlib.common.swing.table.renderer;

import garnelio.osgi.jexlib.common.swing.table.decorator.AbstractTableCellDecoratorManager;
import garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Wraps one base cell renderer and passes its component through every decorator the manager
 * yields, in iteration order. Each decorator receives the previous result and may return the same
 * or another component. The base renderer is never null: a null argument to the constructor
 * selects a default renderer shared by all instances, and setRenderer ignores null.
 */
public class MetaTableCellRenderer extends AbstractTableCellDecoratorManager {

    /**
     * Shared by every instance created with a null renderer.
     */
    private static final TableCellRenderer
	    DEFAULT_RENDERER = new DefaultTableCellRenderer();

    private TableCellRenderer renderer;

    public MetaTableCellRenderer(TableCellRenderer aRenderer) {
	if (aRenderer == null) {
	    renderer = DEFAULT_RENDERER;
	} else {
	    renderer = aRenderer;
	}
    }

    public void setRenderer(TableCellRenderer aRenderer) {
	if (aRenderer != null)
	    renderer = aRenderer;
    }

    public TableCellRenderer getRenderer() {
	return renderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	Component component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

	for (GarnelioTableCellDecorator decorator : this) {
	    // The output of each decorator becomes the input of the next, so iteration order decides
	    // which decoration is applied last.
	    component = decorator.decorate(component, table, value, isSelected, hasFocus, row, column);
	}

	return component;
    }
}
