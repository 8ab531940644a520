/*
 * Offers a "Rollback changes" action that asks the DataManagerTableModel of each controlled table
 * to roll back. It is shown as one button and one menu item that share the same Action. Tables
 * whose model is of another type are skipped without error.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.edition;

import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.swing.table.model.DataManagerTableModel;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;

/**
 * @see DefaultTableControllerCategories
 */
public class RollbackTableController extends AbstractTableController {
	private Action act_rollbackTable;
	
	/**
	 * Default constructor.
	 */
	public RollbackTableController() {
		super(DefaultTableControllerCategories.ItemCategory.ROLLBACK_TABLE);
		// Has to follow the super call and come before any createButtons or createMenuElements
		// call, because both wrap act_rollbackTable, which is null until here.
		initActions();
	}
	
	private void initActions() {
		act_rollbackTable = new AbstractAction() {
			{
				putValue(Action.NAME, "Rollback changes");
			}
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				for(JTable table : tableCollection) {
					if(table.getModel() instanceof DataManagerTableModel)
						((DataManagerTableModel)table.getModel()).rollback();
				}
			}
		};
	}
	
	@Override
	public List<JButton> createButtons() {
		return Collections.singletonList(new JButton(act_rollbackTable));
	}
	
	@Override
	public List<JMenuItem> createMenuElements() {
		return Collections.singletonList(new JMenuItem(act_rollbackTable));
	}
	
	/**
	 * Nothing to configure: the action's label is fixed when the action is built.
	 */
	@Override
	public void applyConfig() {}
}
