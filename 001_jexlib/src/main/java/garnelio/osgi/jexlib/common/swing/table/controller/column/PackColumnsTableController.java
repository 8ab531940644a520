/*
 * Sizes every column of every controlled table to its best width through one action, which the
 * toolbar button and the menu item both wrap. The constructor injects the annotated packColumns
 * method into a fresh ActionMap and keeps the action that results.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.column;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;

import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;

public class PackColumnsTableController extends AbstractTableController {
		
	/** Action to pack the columns of all controlled tables. */
	private Action act_packColumns;

	public PackColumnsTableController() {
		super(DefaultTableControllerCategories.ItemCategory.PACK_COLUMNS);
		initActions();
	}
	
	private void initActions() {
		final ActionMap actionMapPack = new ActionMap();
		// The injector fills the map from the @JexAction method, and the lookup key below equals
		// that method's name.
		ActionInjector.inject(this, actionMapPack);
		act_packColumns = actionMapPack.get("packColumns");
	}
	
	/**
	 * Adjusts the column width for all columns of all controlled tables.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.PackColumns")
	private final void packColumns() {
		for (final JTable table : tableCollection) {
			// Indices run over the column model's current columns, so a table with no columns, or
			// an empty table collection, changes nothing.
			for (int columnIndex = 0; columnIndex < table.getColumnModel().getColumnCount(); columnIndex++) {
				GarnelioTableUtilities.setColumnBestWidth(table.getTableHeader(), columnIndex);
			}	// END for
		}	// END for
	}	// method: packColumns

	@Override
	public List<JButton> createButtons() {
		return Collections.singletonList(new JButton(act_packColumns));
	}
	
	@Override
	public List<JMenuItem> createMenuElements() {
		return Collections.singletonList(new JMenuItem(act_packColumns));
	}
	
	/**
	 * There is nothing to reapply, because the controller holds no setting beyond its action.
	 */
	@Override
	public void applyConfig() { }
	
}	// class: PackColumnsTableController
