/*
 * Supplies a "Commit changes" action that calls commit on the model of each controlled table
 * backed by a DataManagerTableModel. It is offered as a single button and a single menu item, both
 * built around the same Action, so their name and enabled state stay in step.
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
public class CommitTableController extends AbstractTableController {
	private Action act_commitTable;
	
	/**
	 * Default constructor.
	 */
	public CommitTableController() {
		super(DefaultTableControllerCategories.ItemCategory.COMMIT_TABLE);
		// Needed before any createButtons or createMenuElements call, since both wrap
		// act_commitTable, which is null until here.
		initActions();
	}
	
	private void initActions() {
		act_commitTable = new AbstractAction() {
			{
				putValue(Action.NAME, "Commit changes");
			}
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				for(JTable table : tableCollection) {
					// Tables with any other model type are skipped without error, so plain tables
					// can sit in the same controller.
					if(table.getModel() instanceof DataManagerTableModel)
						((DataManagerTableModel)table.getModel()).commit();
				}
			}
		};
	}
	
	@Override
	public List<JButton> createButtons() {
		return Collections.singletonList(new JButton(act_commitTable));
	}
	
	@Override
	public List<JMenuItem> createMenuElements() {
		return Collections.singletonList(new JMenuItem(act_commitTable));
	}
	
	@Override
	public void applyConfig() {}
}
