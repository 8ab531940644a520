/*
 * Removes the user's selected rows from each controlled table whose model is a
 * DataManagerTableModel, through one action shared by a button and a menu item. Each table is
 * handled on its own selection, so several tables can each lose their selected rows in one click.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.edition;

import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.swing.table.model.DataManagerTableModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;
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
	private Action act_removeRow;
	
	/**
	 * Default constructor.
	 */
	public RemoveRowTableController() {
		super(DefaultTableControllerCategories.ItemCategory.REMOVE_ROW);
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
					// Selected rows are view indices; all are converted to model indices before
					// any removal, then removed from the highest index down so none shift.
					if(table.getModel() instanceof DataManagerTableModel) {
						DataManagerTableModel dataModel = (DataManagerTableModel)table.getModel();
						// An empty selection yields an empty array, so both loops below do nothing
						// for that table.
						int[] selectedRows = table.getSelectedRows();
						int[] modelRows = new int[selectedRows.length];
						for(int i = 0; i < selectedRows.length; i++) {
							modelRows[i] = table.convertRowIndexToModel(selectedRows[i]);
						}
						// Sorting is needed because view order can differ from model order when
						// the table is sorted. For example, view rows {0, 3} that map to model
						// rows {5, 1} become {1, 5}, and row 5 is removed before row 1.
						Arrays.sort(modelRows);
						for(int i = modelRows.length - 1; i >= 0; i--) {
							dataModel.removeRow(modelRows[i]);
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
