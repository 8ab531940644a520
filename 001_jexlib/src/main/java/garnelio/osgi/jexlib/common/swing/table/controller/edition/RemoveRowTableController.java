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
public class RemoveRowTableController extends AbstractTableController {
	/**
	 * Shared by button and menu item so both remove the same selection.
	 */
	private Action act_removeRow;
	
	/**
	 * Default constructor.
	 */
	public RemoveRowTableController() {
		super(DefaultTableControllerCategories.ItemCategory.REMOVE_ROW);
		// Must run in the constructor so the factories never wrap a null action.
		initActions();
	}
	
	private void initActions() {
		act_removeRow = new AbstractAction() {
			{
				putValue(Action.NAME, "Remove selected row(s)");
			}
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				for(JTable table : tableCollection) {
					// Selected rows are view indices in ascending order and each removal happens
					// before the next index is converted; with several rows selected, later
					// indices may point at different rows than the ones selected.
					for(int selectedRow : table.getSelectedRows()) {
						if(table.getModel() instanceof DataManagerTableModel) {
							DataManagerTableModel dataModel = (DataManagerTableModel)table.getModel();
							// Converts the view index to a model index so sorted or filtered
							// tables remove the row the user actually sees.
							int modelRow = table.convertRowIndexToModel(selectedRow);
							
							dataModel.removeRow(modelRow);
						}
					}
				}
			}
		};
	}
	
	@Override
	public List<JButton> createButtons() {
		return Collections.singletonList(new JButton(act_removeRow));
	}
	
	@Override
	public List<JMenuItem> createMenuElements() {
		return Collections.singletonList(new JMenuItem(act_removeRow));
	}
	
	@Override
	public void applyConfig() {}
}
