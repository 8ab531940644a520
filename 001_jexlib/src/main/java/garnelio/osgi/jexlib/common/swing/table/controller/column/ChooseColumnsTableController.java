package garnelio.osgi.jexlib.common.swing.table.controller.column;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.component.separator.JTitledSeparator;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.EditableTableColumnModel;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.MultiTableColumnChooserPanel;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.TableColumnSet;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDO;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;

/**
 * Creates a table controller used for selecting the columns that are displayed.
 * @see MultiTableColumnChooserPanel
 */
public class ChooseColumnsTableController extends AbstractTableController {

	/**
	 * NORMAL lists column sets and addable columns per table, with a title or submenu per table
	 * once more than one table is controlled; MERGED builds both menus from the first table of
	 * tableCollection only.
	 */
	public enum ChooseColumnStrategy {
		/** In this mode, every table is handled on its own. */
		NORMAL,
		/** In this mode, we assume that there are multiple tables, but all of them have exactly the same column set. So only the first table is used to show all chooseable columns. */
		MERGED
	}
	
	/** Action to display the choose columns dialog. */
	private Action act_chooseColumns;
	/** The parent dialog of the MultiTableColumnChooserPanel that is displayed by this controller. The user is responsible for providing the wrapped dialog. */
	private final IWrapperDialog wrapperDialog;
	/** The strategy how multiple tables are handled in the displayed table. */
	private final ChooseColumnStrategy strategy;

	/** Collected set actions for each table. */
	private final Map<JTable, Collection<Action>> columnSetMap = new HashMap<JTable, Collection<Action>>();
	
	/**
	 * Init this controller. the default strategy {@link ChooseColumnStrategy#NORMAL} is used for multiple tables. 
	 * @param wrapperDialog The parent dialog of the MultiTableColumnChooserPanel. See method {@link MultiTableColumnChooserPanel#showColumnChooser}. 
	 */
	public ChooseColumnsTableController(IWrapperDialog wrapperDialog) {
		// Defaults to NORMAL, so every controlled table gets its own entries in the column set and
		// add column menus.
		this(wrapperDialog, ChooseColumnStrategy.NORMAL);
	}
	
	/**
	 * Init this controller with the given dialog and strategy.
	 * @param wrapperDialog The parent dialog of the MultiTableColumnChooserPanel. See method {@link MultiTableColumnChooserPanel#showColumnChooser}.
	 * @param strategy The {@link ChooseColumnStrategy}.
	 */
	public ChooseColumnsTableController(IWrapperDialog wrapperDialog, ChooseColumnStrategy strategy) {
		super(DefaultTableControllerCategories.ItemCategory.CHOOSE_COLUMNS);
		this.wrapperDialog = wrapperDialog;
		this.strategy = strategy;
		// Must run after the fields are set; the injected action's handler reads wrapperDialog and
		// strategy.
		initActions();
	}
	
	/**
	 * Injects all actions of this controller.
	 */
	private void initActions() {
		final ActionMap am = new ActionMap();
		ActionInjector.inject(this, am);
		// The key matches the name of the @JexAction method chooseColumns; if the method is
		// renamed, this returns null and the button and menu item get no action.
		act_chooseColumns = am.get("chooseColumns");
	}
	
	@Override
	public void addControlledTable(JTable table) {
		super.addControlledTable(table);
		// Each table gets an empty list here, and the column set menu fills it while it is open; a
		// table added without this call gets its menu entries, but changeColumnSet ignores them.
		columnSetMap.put(table, new ArrayList<Action>());
	}
	
	/**
	 * Changes the column set of the given table to the set with the given name, if possible.
	 * @param table The table to apply this change.
	 * @param setName The name of the column set.
	 */
	private void changeColumnSet(JTable table, String setName) {
		// Null means the table was never registered through addControlledTable, so the menu action
		// does nothing.
		Collection<Action> setActions = columnSetMap.get(table);
		if (setActions == null) {
			return;
		}	// END if	- Sanity check.
		
		// A null set name changes nothing, not even the check marks.
		if (setName != null) {
			/* Set values of set actions. */
			for (final Action a : setActions) {
				// Exactly one entry, the one whose NAME equals setName, ends up checked, so the
				// check boxes act like a radio group across all set actions collected for this
				// table.
				if (setName.equals(a.getValue(Action.NAME))) {
					a.putValue(Action.SELECTED_KEY, true);
				} else {
					a.putValue(Action.SELECTED_KEY, false);
				}	// END If
			}	// END for
			// The cast is safe here because the menu builds these actions only for tables whose
			// model is an EditableTableColumnModel.
			final EditableTableColumnModel columnModel = (EditableTableColumnModel) table.getColumnModel();
			EditableTableColumnModel.changeColumnSet(columnModel, setName);
			// After the set is switched, the locked table is rebuilt, if there is one, so it
			// matches the new set.
			if (columnModel.getLockableTableManager() != null) {
				columnModel.getLockableTableManager().lockTable();
			}	// END if
		}	// END if
	}	// method: changeColumnSet
	
	
	/**
	 * Displays the column chooser dialog.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions")
	private final void chooseColumns() {
		// The same strategy flag decides how the dialog handles more than one table.
		MultiTableColumnChooserPanel.showColumnChooser(wrapperDialog, tableCollection, strategy);
	}
	
	@Override
	public List<JButton> createButtons() {
		return Collections.singletonList(new JButton(act_chooseColumns));
	}
	
	@Override
	public List<? extends JMenuItem> createMenuElements() {
		final JMenu columnSetMenu = new JMenu();	final JMenu columnListMenu;
		final List<JMenuItem> items = new ArrayList<JMenuItem>();
		
		/* Build up the columnSetMenu, which contains a set list for every table that is managed. */
		columnSetMenu.setText("Column sets");
		columnSetMenu.setIcon(ResourceInjector.getIcon(ChooseColumnsTableController.class, "/garnelio/osgi/jexlib/common/icons/16/columns_set_16.png"));
		columnSetMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
			// The menu is rebuilt every time it opens and emptied when it closes, so it always
			// reflects the current column sets and selection.
			@Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				if (!ChooseColumnStrategy.MERGED.equals(strategy)) {
					int index = 0;
					/* Show only a columnMenu for every table*/
					for (final JTable table : tableCollection) {
						if (table.getColumnModel() == null || !(table.getColumnModel() instanceof EditableTableColumnModel)) {
							continue;
						}	// END if
						
						final EditableTableColumnModel columnModel = (EditableTableColumnModel) table.getColumnModel();
						// The table name, or its index among the editable tables, is added only
						// when more than one table is controlled; with one table the title is just
						// "Column sets".
						final String title = new StringBuilder("Column sets").append((tableCollection.size() > 1) ? " for table '" + (table.getName() != null ? table.getName() : index) : "").toString(); 
						columnSetMenu.add(new JTitledSeparator(title));
						// Actions are added to the table's list on every opening and never
						// removed, so the list grows with repeated openings; changeColumnSet
						// updates every action in it.
						final Collection<Action> actions = columnSetMap.get(table);
						for (final TableColumnSet set : columnModel.getColumnSets()) {
							final String setName = set.getName();
							final Action action = new AbstractAction() {
								{
									putValue(Action.NAME, setName);
									// Each item starts checked only if its set is the model's
									// current selection at the moment the menu opens.
									putValue(Action.SELECTED_KEY, columnModel.getSelectedColumnSet().equals(set));
								}
								@Override public void actionPerformed(ActionEvent e) {
									changeColumnSet(table, setName);
								}
							};
							if (actions != null) {
								actions.add(action);
							}	// END if
							columnSetMenu.add(new JCheckBoxMenuItem(action));
						}	// END for
						index++;
					}	// END for
				} else {
					/* Show only one columnMenu for all tables */
					final JTable table = tableCollection.iterator().next();
					if (table.getColumnModel() == null || !(table.getColumnModel() instanceof EditableTableColumnModel)) {
						return;
					}	// END if
					
					final EditableTableColumnModel columnModel = (EditableTableColumnModel) table.getColumnModel();
					final Collection<Action> actions = columnSetMap.get(table);
					for (final TableColumnSet set : columnModel.getColumnSets()) {
						final String setName = set.getName();
						final Action action = new AbstractAction() {
							{
								putValue(Action.NAME, setName);
								putValue(Action.SELECTED_KEY, columnModel.getSelectedColumnSet().equals(set));
							}
							@Override public void actionPerformed(ActionEvent e) {
								changeColumnSet(table, setName);
							}
						};
						if (actions != null) {
							actions.add(action);
						}	// END if
						columnSetMenu.add(new JCheckBoxMenuItem(action));
					}	// END for
				}	// END if - else
			}
			
			@Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Removing the items here is what stops the next opening from adding duplicates.
				columnSetMenu.removeAll();
			}	// END method: popupMenuWillBecomeInvisible
			
			@Override public void popupMenuCanceled(PopupMenuEvent e) { }
		});
		
		columnListMenu = new JMenu("Add columns");
		columnListMenu.setIcon(ResourceInjector.getIcon(ChooseColumnsTableController.class, "/garnelio/osgi/jexlib/common/icons/16/column_add_16.png"));
		columnListMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				if (!ChooseColumnStrategy.MERGED.equals(strategy)) {
					/* Show only a columnMenu for every table*/
					int index = 0;
					for (final JTable table : tableCollection) {
						if (table.getColumnModel() == null || !(table.getColumnModel() instanceof EditableTableColumnModel)) {
							continue;
						}	// END if
						
						final EditableTableColumnModel columnModel = (EditableTableColumnModel) table.getColumnModel();
						JMenu subMenu = null;
						if (tableCollection.size() > 1) {
							final String title = new StringBuilder("Columns for table '").append((table.getName() != null) ? table.getName() + "'" : index).toString();
							subMenu = new JMenu(title);
						}
						// The columns offered are all ordered columns minus those already in the
						// selected set, locked or not.
						final List<TableColumn> availableColumns = new ArrayList<TableColumn>(columnModel.getAllOrderedTableColumns());
						for (final TableColumnDO columnDO : columnModel.getSelectedColumnSet().getLockedColumnDM()) {
							// The identifier is removed from a list of TableColumn; it is removed
							// only when it equals the TableColumn itself.
							availableColumns.remove(columnDO.getIdentifier());
						}	// END for
						for (final TableColumnDO columnDO : columnModel.getSelectedColumnSet().getNotLockedColumnDM()) {
							availableColumns.remove(columnDO.getIdentifier());
						}	// END for
						Collections.sort(availableColumns, new Comparator<TableColumn>() {
							@Override
							public int compare(TableColumn o1, TableColumn o2) {
								// Sorting by header text assumes every header value is a non-null
								// String; any other value throws ClassCastException.
								return ((String)o1.getHeaderValue()).compareTo((String)o2.getHeaderValue());
							}
						});
						
						for (final TableColumn column : availableColumns) {
							final JMenuItem item = new JMenuItem(new AbstractAction() {
								{
									putValue(Action.NAME, column.getHeaderValue());
								}
								@Override public void actionPerformed(ActionEvent e) {
									// Only the table whose model was captured here is changed.
									columnModel.setColumnVisible(column, true, true);
								}
							});
							if (subMenu != null) {
								subMenu.add(item);
								// The submenu is added again for each item, but it stays a single
								// entry, since Swing moves a component that is already in a
								// container; a table with no addable columns gets no submenu.
								columnListMenu.add(subMenu);
							} else {
								columnListMenu.add(item);
							}
						}	// END for
						index++;
					}
					// The popup is already showing while it is filled, so it is revalidated and
					// packed to fit the new items.
					columnListMenu.getPopupMenu().revalidate();
					columnListMenu.getPopupMenu().pack();
				} else {
					/* Show only one columnMenu for all tables */
					final JTable table = tableCollection.iterator().next();
					
					if (table.getColumnModel() == null || !(table.getColumnModel() instanceof EditableTableColumnModel)) {
						return;
					}	// END if
					
					final EditableTableColumnModel columnModel = (EditableTableColumnModel) table.getColumnModel();
					final List<TableColumn> availableColumns = new ArrayList<TableColumn>(columnModel.getAllOrderedTableColumns());
					
					for (final TableColumnDO columnDO : columnModel.getSelectedColumnSet().getLockedColumnDM()) {
						availableColumns.remove(columnDO.getIdentifier());
					}	// END for
					for (final TableColumnDO columnDO : columnModel.getSelectedColumnSet().getNotLockedColumnDM()) {
						availableColumns.remove(columnDO.getIdentifier());
					}	// END for
					Collections.sort(availableColumns, new Comparator<TableColumn>() {
						@Override
						public int compare(TableColumn o1, TableColumn o2) {
							return ((String)o1.getHeaderValue()).compareTo((String)o2.getHeaderValue());
						}
					});
					
					for (final TableColumn column : availableColumns) {
						final JMenuItem item = new JMenuItem(new AbstractAction() {
							{
								putValue(Action.NAME, column.getHeaderValue());
							}
							@Override public void actionPerformed(ActionEvent e) {
								columnModel.setColumnVisible(column, true, true);
							}
						});
						columnListMenu.add(item);
					}	// END for
				}	// END if - else - ChooseColumnStrategy
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// The list is built fresh on each opening, so it must be cleared on close to avoid
				// duplicates.
				columnListMenu.removeAll();
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
		
		// The menus are created empty; they are only filled when opened.
		items.add(columnSetMenu);
		items.add(new JMenuItem(act_chooseColumns));
		items.add(columnListMenu);
		return items;
	}
	
	@Override
	public void applyConfig() { }
	
}	// class: ChooseColumnsTableController
