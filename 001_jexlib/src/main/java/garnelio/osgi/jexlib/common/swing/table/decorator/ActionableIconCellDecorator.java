/*
 * Wraps the rendered cell in an icon-bearing component when the cell's column is actionable for
 * that row's object; otherwise the component is returned unchanged. The constructor loads the icon
 * once, and if it cannot be found the wrapper stays null and every cell is left undecorated. In
 * decorate, view row and column indices are converted to model indices before the model is asked
 * for the column and the row object.
 */
package garnelio.osgi.jexlib.common.swing.table.decorator;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.ActionableTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.AbstractGarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.tools.resources.ImageResourceManager;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;

public class ActionableIconCellDecorator implements GarnelioTableCellDecorator {
	/**
	 * A single wrapper is shared by all cells; each decorate call swaps in the current component,
	 * so the same instance is returned every time.
	 */
	private final IconCellDecoratorComponent decorator;
	private AbstractGarnelioTableModel garnelioModel;
	private GarnelioTableColumn garnelioColumn;

	public ActionableIconCellDecorator() {
		final ImageIcon img = ImageResourceManager.getIcon("16/run-action_16.png");
		if (img != null) {
			decorator = new IconCellDecoratorComponent(img.getImage(), true);
		} else {
			decorator = null;
		}
	}

	@Override
	public Component decorate(final Component component, final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		if (table.getModel() instanceof AbstractGarnelioTableModel) {
			// These fields are overwritten on every call and only hold the last decorated cell.
			garnelioModel = (AbstractGarnelioTableModel) table.getModel();
			garnelioColumn = garnelioModel.getColumn(table.convertColumnIndexToModel(column));
			if ((garnelioColumn instanceof ActionableTableColumn) && ((ActionableTableColumn) garnelioColumn).isActionable(garnelioModel.getObjectAt(table.convertRowIndexToModel(row)))) {
				if (decorator != null) {
					decorator.setInternalComponent(component);
					return decorator;
				}
			}
		}
		return component;
	}

	@Override
	public DecoratorType getDecoratorType() {
		return DecoratorType.OBJECT_INFO;
	}

	@Override
	public boolean useForEditing() {
		// Only value rendering gets the icon, not editors.
		return false;
	}
}
