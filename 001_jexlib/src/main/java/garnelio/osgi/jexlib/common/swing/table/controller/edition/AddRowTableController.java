/*
 * Builds one Swing action that appends a new row to each controlled table whose model is a
 * DataManagerTableModel. The action is offered both as a toolbar button and as a menu item. The
 * button and the menu item share the same Action instance, so renaming or disabling the action
 * affects both.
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
public class AddRowTableController extends AbstractTableController {
	private Action act_addRow;
	
	/**
	 * Default constructor.
	 */
	public AddRowTableController() {
		super(DefaultTableControllerCategories.ItemCategory.ADD_NEW_ROW);
		// Must run in the constructor: createButtons and createMenuElements wrap act_addRow, which
		// stays null until this call.
		initActions();
	}
	
	private void initActions() {
		act_addRow = new AbstractAction() {
			{
				putValue(Action.NAME, "Add new row");
			}
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				for(JTable table : tableCollection) {
					if(table.getModel() instanceof DataManagerTableModel)
						((DataManagerTableModel)table.getModel()).addRow();
				}
			}
		};
	}
	
	@Override
	public List<JButton> createButtons() {
		return Collections.singletonList(new JButton(act_addRow));
	}
	
	@Override
	public List<JMenuItem> createMenuElements() {
		return Collections.singletonList(new JMenuItem(act_addRow));
	}
	
	@Override
	public void applyConfig() {
		
	}
}
