/*
 * Sorts the managed tables on a schedule the user picks from a radio group of actions: no dynamic
 * sorting, sort on every update (interval 0), or re-sort every N seconds. Each action marks itself
 * as the only selected one, sets sortDelay and then either stops the shared timer or restarts it
 * with a new period. When the timer fires, every table's row sorter re-sorts all rows. sortDelay
 * is saved as a property, and restoring it replays the matching action so the timer, the sorters
 * and the header icon colours agree again.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.sort;

import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.swing.table.header.JGarnelioTableHeader;
import garnelio.osgi.jexlib.common.swing.table.renderer.MultiSortTableCellHeaderRenderer;
import garnelio.osgi.jexlib.common.util.threading.ThreadPoolManager;
import garnelio.osgi.jexlib.common.utilities.TimeUtilities;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultRowSorter;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.RowSorter;

/**
 * This controller defines how scheduled sort are done in the table (not the table headers sorter, but realtime sorter)
 *
 */
public class ScheduledSortTableController extends AbstractTableController implements Propertyable{

	private Action act_unscheduleSortAction;
	private List<Action> act_scheduleSortActions;
	
	private final int[] delayIntervals;
	/**
	 * -1 means no dynamic sorting, 0 means sort on update, and a positive value is the re-sort
	 * period in seconds.
	 */
	private int sortDelay = -1;
	private final ThreadPoolManager.ScheduledExecutor sortTimer;
	
	/**
	 * Constructor
	 * @param aDelayIntervals list of delay intervals for table refreshment potential values
	 */
	public ScheduledSortTableController(int[] aDelayIntervals) {
		super(DefaultTableControllerCategories.ItemCategory.SORTER);
		this.delayIntervals = aDelayIntervals;
		
		// Each tick turns off sort-on-update and calls allRowsChanged, so rows are re-sorted only
		// at each tick.
		this.sortTimer = ThreadPoolManager.getScheduleExecutor(new Runnable() {
			@Override
			public void run() {
				for (JTable table : tableCollection) {
					RowSorter rowSorter = table.getRowSorter();
					if (rowSorter != null) {
						if (rowSorter instanceof DefaultRowSorter)
							((DefaultRowSorter)rowSorter).setSortsOnUpdates(false);
						rowSorter.allRowsChanged();
					}
				}
			}
		}, true);

		
		initActions();
	}
	
	private void initActions() {
		act_unscheduleSortAction = new AbstractAction() {
			private static final long serialVersionUID = 7763441859422018233L;
			{
				putValue(Action.NAME, "No dynamic sorting");
				putValue(Action.SELECTED_KEY, Boolean.TRUE);
			}
			
			@Override
			public void actionPerformed(ActionEvent ev) {
				selectAction(this);

				sortDelay = -1;
				sortTimer.stop();
				for (JTable table : tableCollection) {
					RowSorter rowSorter = table.getRowSorter();
					if (rowSorter != null) {
						if (rowSorter instanceof DefaultRowSorter)
							((DefaultRowSorter)rowSorter).setSortsOnUpdates(false);
					}
					// A grey sort icon signals that no dynamic sorting is active.
					updateIconSortColor(table, false);
				}
			}
		};
		
		act_scheduleSortActions = new ArrayList<Action>(delayIntervals.length);

		// Sorts the caller's array in place. The actions are added in this sorted order, and
		// setPropertyData relies on that order for its binarySearch.
		Arrays.sort(delayIntervals);
		for (final int delayInterval : delayIntervals) {
			if (delayInterval == 0) {
				act_scheduleSortActions.add( new AbstractAction() {
					private static final long serialVersionUID = -3916963353855191897L;
					{
						putValue(Action.NAME, "Sort on update");
						putValue(Action.SHORT_DESCRIPTION, "Sort on update is very cpu intensive and does not apply on all columns.\nPlease contact your IT support to get a list of eligible columns or use timed sorting instead.");
					}
					
					@Override
					public void actionPerformed(ActionEvent ev) {
						selectAction(this);
						
						sortDelay = 0;
						sortTimer.stop();
						for (JTable table : tableCollection) {
							RowSorter rowSorter = table.getRowSorter();
							if (rowSorter instanceof DefaultRowSorter) {
								((DefaultRowSorter)rowSorter).setSortsOnUpdates(true);
								// Only a DefaultRowSorter can sort on updates, so tables with any
								// other sorter keep the grey, inactive icon.
								updateIconSortColor(table, true);
								rowSorter.allRowsChanged();
							} else updateIconSortColor(table, false);
						}
					}
				});
			}
			else {
				try {
					act_scheduleSortActions.add( new AbstractAction() {
						private static final long serialVersionUID = -4349025771420764826L;
						{
							putValue(Action.NAME, "Sort every "+ TimeUtilities.convertTimeToString(delayInterval));
						}
						
						@Override
						public void actionPerformed(ActionEvent ev) {
							selectAction(this);
							
							for (JTable table : tableCollection) {
								RowSorter rowSorter = table.getRowSorter();
								if (rowSorter != null) {
									if (rowSorter instanceof DefaultRowSorter) {
										((DefaultRowSorter)rowSorter).setSortsOnUpdates(false);
									}
									updateIconSortColor(table, true);
								}
							}
							
							sortDelay = delayInterval;
							// The period is delayInterval in seconds. For example, with 30 the
							// tables are re-sorted every 30 seconds until another action stops the
							// timer.
							sortTimer.setDelays(0, delayInterval, TimeUnit.SECONDS);
							sortTimer.setRepeats(true);
							sortTimer.restart();
						}
					});
				} catch (TimeUtilities.UnsupportedTimeValue e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Clears every action's SELECTED_KEY and then sets only the chosen one, so exactly one option
	 * shows as selected in every button set and menu built from these actions.
	 */
	private void selectAction(Action actionSelected) {
		act_unscheduleSortAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
		
		for (Action action : act_scheduleSortActions)
			action.putValue(Action.SELECTED_KEY, Boolean.FALSE);

		actionSelected.putValue(Action.SELECTED_KEY, Boolean.TRUE);
	}
	
	/**
	 * Only a JGarnelioTableHeader with a MultiSortTableCellHeaderRenderer is recoloured: red while
	 * sorting is active, grey otherwise. Any other header is left alone.
	 */
	protected void updateIconSortColor(JTable table, boolean sortActive) {
		if (table.getTableHeader() instanceof JGarnelioTableHeader) {
			JGarnelioTableHeader jeth = (JGarnelioTableHeader)table.getTableHeader();
			
			if (jeth.getDefaultRenderer() instanceof MultiSortTableCellHeaderRenderer) {
				MultiSortTableCellHeaderRenderer renderer = (MultiSortTableCellHeaderRenderer)jeth.getDefaultRenderer();
				renderer.setSortIconColor(sortActive ? Color.RED : Color.GRAY);
				jeth.repaint();
			}
		}
	}
	
	@Override
	public List<JRadioButton> createButtons() {
		// Each call builds new radio buttons in a fresh ButtonGroup. Different button sets stay in
		// sync only through the shared actions' SELECTED_KEY.
		List<JRadioButton> buttonList = new ArrayList<JRadioButton>();
		
		JRadioButton radioButton;
		ButtonGroup buttonGroup = new ButtonGroup();
		
		buttonList.add(radioButton = new JRadioButton(act_unscheduleSortAction));
		buttonGroup.add(radioButton);
		
		for (Action scheduleAction : act_scheduleSortActions) {
			buttonList.add(radioButton = new JRadioButton(scheduleAction));
			buttonGroup.add(radioButton);
		}
		
		return buttonList;
	}
	@Override
	public List<JMenuItem> createMenuElements() {
		List<JMenuItem> menuItemList = new ArrayList<JMenuItem>();
		
		JRadioButtonMenuItem radioButtonMenuItem;
		ButtonGroup buttonGroup = new ButtonGroup();
		
		menuItemList.add(radioButtonMenuItem = new JRadioButtonMenuItem(act_unscheduleSortAction));
		buttonGroup.add(radioButtonMenuItem);
		
		for (Action scheduleAction : act_scheduleSortActions) {
			menuItemList.add(radioButtonMenuItem = new JRadioButtonMenuItem(scheduleAction));
			buttonGroup.add(radioButtonMenuItem);
		}
		
		return menuItemList;
	}
	@Override
	public void applyConfig() {
		//Do nothing
	}
	@Override
	public PropertyData getPropertyData() {
		PropertyData pData = new PropertyData();
		pData.setInt("sortDelay", sortDelay);
		return pData;
	}
	@Override
	public void setPropertyData(PropertyData propertyData) {
		// A missing value gives -1. The matching action is then run so the timer and sorters
		// follow the restored value. For example, with intervals {0, 10, 30}, a stored 30 is found
		// at index 2 and runs "Sort every" 30 seconds. A stored 45 gives a negative index and
		// falls back to no dynamic sorting.
		sortDelay = propertyData.getInt("sortDelay", -1);
		
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "sortDelay");
		if (sortDelay == -1)
			act_unscheduleSortAction.actionPerformed(ae);
		else {
			int index = Arrays.binarySearch(delayIntervals, sortDelay);
			if (index < 0)
				act_unscheduleSortAction.actionPerformed(ae);
			else
				act_scheduleSortActions.get(index).actionPerformed(ae);
		}
	}
}
