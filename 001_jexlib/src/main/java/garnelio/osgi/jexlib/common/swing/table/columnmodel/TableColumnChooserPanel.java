/*
 * Provides a Swing panel for choosing which table columns are shown, in what order, and which are
 * locked, and for creating, renaming and deleting named column sets. The constructor copies the
 * selected TableColumnSet of an EditableTableColumnModel into three working TableColumnDMs: every
 * available column, shown as a grouped tree; the visible unlocked columns; and the locked columns,
 * each shown as a list. The move, lock and undo actions edit only these working copies. Picking
 * another set in the combo box writes the working copies back into the outgoing set through
 * localSaveSet and rebuilds them from the new set. Actions are fetched by method name from the
 * panel's action map, and enableActions recomputes their enabled state after selection and content
 * changes. A single inner renderer class draws both the tree and the lists and highlights the
 * filter text.
 */
package garnelio.osgi.jexlib.common.swing.table.columnmodel;

import com.jidesoft.swing.JideSplitPane;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.JexResource;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.component.data.JDataManagerJListPanel;
import garnelio.osgi.jexlib.common.swing.component.data.JDataManagerJTreePanel;
import garnelio.osgi.jexlib.common.swing.component.data.model.DataObjectTreeNode;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDM;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDO;
import garnelio.osgi.jexlib.core.action.Factoryable;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Extends JPanel so that its own action map holds the injected actions and its MigLayout hosts the
 * set bar, the tree, the button column and the lists.
 */
public class TableColumnChooserPanel extends JPanel {

	/**
	 * Each icon field is given an empty ImageIcon in initComponents before ResourceInjector.inject
	 * runs, so it is non-null from the start. columnGroupIcon marks group rows in the tree, and
	 * addIcon and confirmIcon are swapped onto the createColumnSet action as the set bar changes
	 * mode.
	 */
	@JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/column_group_16.png")
	private Icon columnGroupIcon;
	@JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/add_16.png")
	private Icon addIcon;
	@JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/confirm_16.png")
	private Icon confirmIcon;

	/**
	 * Its visibility works as the mode flag read by createColumnSet. While it is hidden, the next
	 * click opens creation mode; while it is shown, the click confirms a creation or a rename.
	 */
	private JTextField newColumnSetTextField;
	/**
	 * Holds the same sets as columnSetComboBox plus a leading null entry meaning "no base set".
	 * Every set therefore sits one index higher here than in columnSetComboBox, which is why
	 * createColumnSet looks up a separate index for this model.
	 */
	private JComboBox fromExistingSetComboBox;
	private JLabel fromExistingLabel;
	private JLabel setNameLabel;
	/**
	 * Kept in the same order as columnSets. During a rename, createColumnSet uses one index for
	 * both this model and the list.
	 */
	private JComboBox columnSetComboBox;

	/**
	 * The list is fetched from its panel once and kept here, so the keyboard, mouse and popup
	 * wiring can reach it directly.
	 */
	private JDataManagerJListPanel<TableColumn, TableColumnDO> visibleColumnsListPanel;
	private JList visibleColumnsList;

	private JDataManagerJListPanel<TableColumn, TableColumnDO> lockedColumnsListPanel;
	private JList lockedColumnsList;

	private JDataManagerJTreePanel<TableColumn, TableColumnDO> availableColumnTreePanel;
	private JTree availableColumnsTree;

	private JButton makeSelectedColumnsVisibleButton;
	private JButton makeAllColumnsVisibleButton;

	private JButton makeAllColumnsInvisibleButton;
	private JButton makeSelectedColumnsInvisibleButton;
	private JButton undoChangesButton;

	private JButton lockColumnsButton;
	private JButton unlockColumnsButton;

	/**
	 * lockedColumnsDM and visibleColumnsDM are working copies of the current set. The actions keep
	 * an entry of availablesColumnsDM marked visible exactly when its column sits in one of these
	 * two.
	 */
	private TableColumnDM lockedColumnsDM;
	private TableColumnDM visibleColumnsDM;

	/**
	 * One entry per model column, in the order returned by getAllOrderedTableColumns. That order
	 * fixes where the make-visible actions insert new entries into visibleColumnsDM.
	 */
	private TableColumnDM availablesColumnsDM;

	/**
	 * The set whose columns are being edited. The combo listener saves the working lists into it
	 * before replacing it, and displayEditingMode shows its name for renaming.
	 */
	private TableColumnSet currentSet;
	/**
	 * A private copy of the model's list of sets. Adding, deleting or renaming a set changes only
	 * this list and the two combo models, and getColumnSets returns a further copy of it.
	 */
	private final List<TableColumnSet> columnSets;

	/**
	 * These three are captured once, in the constructor, from the set selected at that moment.
	 * undoChanges restores to them whatever set is selected later.
	 */
	private final List<TableColumn> defaultAvailableColumns;
	private final TableColumnDM defaultVisibleColumns;
	private final TableColumnDM defaultLockedColumns;

	/**
	 * Supplies the starting set, the list of sets and isLockAvailable. That flag decides whether
	 * the locked list is laid out at all and whether the lock actions can ever be enabled.
	 */
	private final EditableTableColumnModel columnModel;

	/**
	 * A CSS color written into the style of the bold span that wraps the matched part of a name or
	 * description.
	 */
	private static final String TEXT_FOUND_COLOR_HEXA = "#FF0000";

	/**
	 * The order of calls matters. initDM must build the working lists before initComponents binds
	 * the panels to them. initComponents creates the tree and lists that the keyboard actions and
	 * listeners attach to. enableActions runs last because it needs the injected actions and the
	 * components.
	 */
	public TableColumnChooserPanel(EditableTableColumnModel columnModel) {
		this.columnModel = columnModel;
		this.defaultAvailableColumns = columnModel.getAllOrderedTableColumns();
		this.currentSet = columnModel.getSelectedColumnSet();
		this.columnSets = new ArrayList<>(columnModel.getColumnSets());
		this.defaultVisibleColumns = currentSet.getNotLockedColumnDM();
		this.defaultLockedColumns = currentSet.getLockedColumnDM();
		initDM(defaultAvailableColumns);
		initComponents();
		registerKeyboardActions();
		installListeners();
		enableActions();
	}

	/**
	 * Rebuilds all three working lists from currentSet and replaces the fields with new instances.
	 * Any panel bound to the old instances must therefore be given the new ones through
	 * setDataManagerSource, as the combo listener does.
	 */
	private void initDM(List<TableColumn> availableColumns) {
		availablesColumnsDM = new TableColumnDM();
		for (TableColumn column : availableColumns) {
			// A column counts as visible when the set lists it as either unlocked or locked.
			// Locked columns are also marked visible in the tree.
			boolean visible = (currentSet.getNotLockedColumnDM().hasDataObjectKey(column) || currentSet.getLockedColumnDM().hasDataObjectKey(column));
			availablesColumnsDM.addDataObject(new TableColumnDO(column, visible));
		}
		visibleColumnsDM = new TableColumnDM();
		// The list entries are new TableColumnDO objects built from the identifiers, so edits to
		// them do not reach the set's own entries until saveColumns is called. The third argument
		// is false here and true for the locked entries below; the renderer draws the lock icon
		// from isLocked.
		for (TableColumnDO column : currentSet.getNotLockedColumnDM()) {
			visibleColumnsDM.addDataObject(new TableColumnDO(column.getIdentifier(), true, false));
		}
		lockedColumnsDM = new TableColumnDM();
		for (TableColumnDO column : currentSet.getLockedColumnDM()) {
			lockedColumnsDM.addDataObject(new TableColumnDO(column.getIdentifier(), true, true));
		}
	}

	private void initComponents() {
		//inject icons
		columnGroupIcon = new ImageIcon();
		addIcon = new ImageIcon();
		confirmIcon = new ImageIcon();
		// Injection runs after the placeholder icons are assigned, and ActionInjector runs before
		// any getActionMap lookup below. Those lookups use the names of this class's @JexAction
		// methods as keys, and nothing else in this class fills the map.
		ResourceInjector.inject(this);
		ActionInjector.inject(this);

		// Set panel in north
		fromExistingSetComboBox = new JComboBox(columnSets.toArray());
		((DefaultComboBoxModel) fromExistingSetComboBox.getModel()).insertElementAt(null, 0);
		// Index 0 now holds the inserted null, so the combo box starts on "no base set".
		fromExistingSetComboBox.setSelectedIndex(0);
		fromExistingSetComboBox.setVisible(false);

		fromExistingLabel = new JLabel("from existing set : ");
		fromExistingLabel.setVisible(false);

		setNameLabel = new JLabel("Name :");
		setNameLabel.setVisible(false);

		// Starts on the model's selected set, which is also currentSet, so no item event fires for
		// this first selection.
		columnSetComboBox = new JComboBox(columnSets.toArray());
		columnSetComboBox.setSelectedItem(columnModel.getSelectedColumnSet());
		columnSetComboBox.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A selection change fires DESELECTED for the old item and SELECTED for the new
				// one. Reacting only to SELECTED does the save-and-reload once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					// The working lists belong to the outgoing set and must be saved before
					// currentSet is replaced and initDM discards them. localSaveSet skips a set
					// that is no longer in columnSets.
					localSaveSet(currentSet, visibleColumnsDM, lockedColumnsDM);
					currentSet = (TableColumnSet) columnSetComboBox.getSelectedItem();
					initDM(defaultAvailableColumns);
					// initDM created new working lists, so every panel is rebound to them.
					// Otherwise the panels would keep showing and editing the old instances.
					availableColumnTreePanel.setDataManagerSource(availablesColumnsDM, true);
					visibleColumnsListPanel.setDataManagerSource(visibleColumnsDM, true);
					lockedColumnsListPanel.setDataManagerSource(lockedColumnsDM, true);
					getActionMap().get("deleteSelectedColumnSet").setEnabled(!currentSet.isDefault());
					getActionMap().get("editSelectedColumnSet").setEnabled(!currentSet.isDefault());
				}
			}
		});

		newColumnSetTextField = new JTextField();
		newColumnSetTextField.setVisible(false);

		// Tight margins keep the three set buttons compact in the set bar.
		Insets buttonInsets = new Insets(2, 3, 2, 3);
		JButton addNewSetButton = new JButton(getActionMap().get("createColumnSet"));
		addNewSetButton.setFocusable(false);
		addNewSetButton.setMargin(buttonInsets);
		JButton deleteSetButton = new JButton(getActionMap().get("deleteSelectedColumnSet"));
		deleteSetButton.setFocusable(false);
		deleteSetButton.setMargin(buttonInsets);
		JButton editSetButton = new JButton(getActionMap().get("editSelectedColumnSet"));
		editSetButton.setFocusable(false);
		editSetButton.setMargin(buttonInsets);

		// create the tree
		getActionMap().get("deleteSelectedColumnSet").setEnabled(!currentSet.isDefault());
		// Deleting and renaming are never offered for the default set. The combo listener repeats
		// this check on every switch.
		getActionMap().get("editSelectedColumnSet").setEnabled(!currentSet.isDefault());

		// The first factory returns a column's name and description. The second builds the tree
		// path for a column: its groups in order, then its name as the leaf.
		availableColumnTreePanel = new JDataManagerJTreePanel<>(availablesColumnsDM, new Factoryable<String[], TableColumnDO>() {

			@Override
			public String[] create(TableColumnDO source) {
				return new String[] { source.getName(), source.getDescription() };
			}
		}, new Factoryable<Comparable<?>[], TableColumnDO>() {

			@Override
			public Comparable<?>[] create(TableColumnDO source) {

				// Example: groups {"Finance", "Rates"} and name "Yield" give the path ["Finance",
				// "Rates", "Yield"]. Null or empty groups give ["No Group", "Yield"], so every
				// column sits under at least one group node. The array is always one longer than
				// the group list.
				final String[] groups;
				if (source.getGroups() == null || source.getGroups().length == 0)
					groups = new String[] { "No Group" };
				else
					groups = source.getGroups();
				final Comparable[] pathItem = new Comparable[groups.length + 1];
				int i = 0;
				for (String group : groups) {
					pathItem[i] = group;
					i++;
				}
				pathItem[i] = source.getName();
				return pathItem;
			}
		});
		// The tree and each list get their own TableColumnCellRenderer instance because every
		// instance reuses a single panel and labels for all its cells.
		availableColumnTreePanel.setTreeCellRenderer(new TableColumnCellRenderer());
		availableColumnsTree = availableColumnTreePanel.getTree();

		//create the visible column list
		visibleColumnsListPanel = new JDataManagerJListPanel(visibleColumnsDM, new Factoryable<String[], TableColumnDO>() {

			// Same name-and-description pair as the tree's first factory.
			@Override
			public String[] create(TableColumnDO source) {
				return new String[] { source.getName(), source.getDescription() };
			}
		}, true);
		visibleColumnsListPanel.setListCellRenderer(new TableColumnCellRenderer());
		visibleColumnsList = visibleColumnsListPanel.getList();

		//create the locked column list
		lockedColumnsListPanel = new JDataManagerJListPanel(lockedColumnsDM, "Locked columns", true);
		// Unlike the visible list, the locked list is built with a title string rather than a
		// factory. Its renderer draws a lock icon for each entry whose isLocked is true.
		lockedColumnsListPanel.setListCellRenderer(new TableColumnCellRenderer());
		lockedColumnsList = lockedColumnsListPanel.getList();

		Dimension preferredSize = new Dimension(300, 400);
		availableColumnTreePanel.setScrollPanePreferredSize(preferredSize);

		// The locked list at 100 pixels and the visible list at 300 pixels together match the
		// 400-pixel height of the tree beside them.
		Dimension lockedpreferredSize = new Dimension(300, 100);
		lockedColumnsListPanel.setScrollPanePreferedSize(lockedpreferredSize);

		Dimension notLockedpreferredSize = new Dimension(300, 300);
		visibleColumnsListPanel.setScrollPanePreferedSize(notLockedpreferredSize);

		//create 2 popup menu for lock and unlock options
		final JPopupMenu lockActionMenu = new JPopupMenu();
		// The popup starts empty and is filled just before it shows, so it reflects the current
		// state. The lock item appears only when locking is available and at least one visible row
		// is selected; otherwise an empty menu opens.
		lockActionMenu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

				if (!columnModel.isLockAvailable())
					return;

				if (visibleColumnsList.getSelectedIndices().length < 1)
					return;

				// The menu item is built from the shared action, so it follows that action's
				// enabled state and label.
				lockActionMenu.add(new JMenuItem(getActionMap().get("lockColumns")));
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				// Clearing on hide stops the item from being added a second time the next time the
				// menu opens.
				lockActionMenu.removeAll();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {

			}
		});
		// With setComponentPopupMenu, Swing opens the menu on the look-and-feel's popup trigger
		// without a separate mouse listener.
		visibleColumnsList.setComponentPopupMenu(lockActionMenu);

		final JPopupMenu unlockActionMenu = new JPopupMenu();
		// Mirrors the lock menu for the locked list, offering only the unlock action.
		unlockActionMenu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

				if (!columnModel.isLockAvailable())
					return;

				if (lockedColumnsList.getSelectedIndices().length < 1)
					return;

				unlockActionMenu.add(new JMenuItem(getActionMap().get("unlockColumns")));
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				unlockActionMenu.removeAll();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {

			}
		});
		lockedColumnsList.setComponentPopupMenu(unlockActionMenu);

		// create all the buttons in the middle
		makeSelectedColumnsVisibleButton = new JButton(getActionMap().get("makeSelectedColumnsVisible"));
		// Non-focusable buttons leave keyboard focus on the tree or list when clicked, so the
		// Ctrl+arrow bindings registered with WHEN_FOCUSED keep working.
		makeSelectedColumnsVisibleButton.setFocusable(false);

		makeAllColumnsVisibleButton = new JButton(getActionMap().get("makeAllColumnsVisible"));
		makeAllColumnsVisibleButton.setFocusable(false);

		makeSelectedColumnsInvisibleButton = new JButton(getActionMap().get("makeSelectedColumnsInvisible"));
		makeSelectedColumnsInvisibleButton.setFocusable(false);

		makeAllColumnsInvisibleButton = new JButton(getActionMap().get("makeAllColumnsInvisible"));
		makeAllColumnsInvisibleButton.setFocusable(false);

		undoChangesButton = new JButton(getActionMap().get("undoChanges"));
		undoChangesButton.setFocusable(false);

		lockColumnsButton = new JButton(getActionMap().get("lockColumns"));
		lockColumnsButton.setFocusable(false);

		unlockColumnsButton = new JButton(getActionMap().get("unlockColumns"));
		unlockColumnsButton.setFocusable(false);

		// Labels
		JLabel availableColumnsLabel = new JLabel("Available columns");
		// The label's bold 15-point font is derived from the panel's own font. Hovering over the
		// help icon and text shows the HTML tips built by createTreeTipsTemplate.
		availableColumnsLabel.setFont(getFont().deriveFont(Font.BOLD, 15f));
		availableColumnsLabel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		availableColumnsLabel.setIcon(ResourceInjector.getIcon(this, "/garnelio/osgi/jexlib/common/icons/16/help_16.png"));
		availableColumnsLabel.setIconTextGap(5);
		availableColumnsLabel.setToolTipText(createTreeTipsTemplate());
		availableColumnsLabel.setHorizontalAlignment(SwingConstants.CENTER);

		JLabel visibleColumnsLabel = new JLabel("Visible columns");
		visibleColumnsLabel.setFont(getFont().deriveFont(Font.BOLD, 15f));
		visibleColumnsLabel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		visibleColumnsLabel.setIcon(ResourceInjector.getIcon(this, "/garnelio/osgi/jexlib/common/icons/16/help_16.png"));
		visibleColumnsLabel.setIconTextGap(5);
		visibleColumnsLabel.setToolTipText(createListTipsTemplate());
		visibleColumnsLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// Create set panel
		JPanel setPanel = new JPanel(new MigLayout("ins 5 5 3 5", "[][][][]push[][][][][]", "[fill, grow]"));
		// The column constraints give four cells on the left (title, combo box, delete, edit), a
		// push gap, then five cells on the right (base-set label, base-set combo box, name label,
		// name field, create/confirm button), matching the nine components added in this order.
		setPanel.add(new JLabel("Column set :"));
		setPanel.add(columnSetComboBox);
		setPanel.add(deleteSetButton);
		setPanel.add(editSetButton);
		setPanel.add(fromExistingLabel, "width 90px!");
		setPanel.add(fromExistingSetComboBox, "");
		setPanel.add(setNameLabel, "");
		setPanel.add(newColumnSetTextField, "width 90px!");
		setPanel.add(addNewSetButton, "");
		// "wrap" with a single column stacks the buttons vertically. The gaptop values below
		// separate the lock pair and the undo button from the visibility buttons.
		JPanel buttonPanel = new JPanel(new MigLayout("wrap, aligny center", "fill, grow"));
		buttonPanel.add(makeSelectedColumnsVisibleButton);
		buttonPanel.add(makeAllColumnsVisibleButton);
		buttonPanel.add(makeSelectedColumnsInvisibleButton);
		buttonPanel.add(makeAllColumnsInvisibleButton);
		buttonPanel.add(lockColumnsButton, "gaptop 20px");
		buttonPanel.add(unlockColumnsButton);
		buttonPanel.add(undoChangesButton, "gaptop 50px");

		// Create panel for tree
		JPanel availablePanel = new JPanel(new MigLayout("wrap, gap 0", "[fill, grow, center]", "[][fill, grow]"));
		// A two-row layout: the label in a fixed row, and the tree in a row that fills the
		// remaining height.
		availablePanel.add(availableColumnsLabel);
		availablePanel.add(availableColumnTreePanel);

		// Create panel for visible table
		JPanel visiblePanel = new JPanel(new MigLayout("wrap, gap 0", "[fill, grow, center]", "[][fill, grow]"));
		visiblePanel.add(visibleColumnsLabel);
		// Create splitpane for locked and non-locked columns
		if (columnModel.isLockAvailable()) {
			// The locked list and the split pane exist only when the model supports locking.
			// Otherwise the locked list is created but never added, and the visible list takes the
			// whole area.
			JideSplitPane splitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
			splitPane.setContinuousLayout(true);
			splitPane.setDragResizable(true);
			splitPane.setShowGripper(true);
			splitPane.setDividerSize(1);
			splitPane.add(lockedColumnsListPanel, "flexible");
			splitPane.add(visibleColumnsListPanel, "flexible");
			visiblePanel.add(splitPane);
		} else
			visiblePanel.add(visibleColumnsListPanel, "grow");

		// add all of this to the panel
		setLayout(new MigLayout("ins 0, gap 0", "[center][fill, grow][center]", "[][][fill, grow]"));
		// A three-row layout: the set bar spans every column, then a separator, then the tree, the
		// button column and the visible-columns area side by side in the row that grows.
		add(setPanel, "spanx, growx, wrap");
		add(new JSeparator(JSeparator.HORIZONTAL), "spanx, grow, wrap");
		add(availablePanel);
		add(buttonPanel);
		add(visiblePanel);
	}

	/**
	 * Builds the HTML tooltip for the tree label. The double-click and Ctrl+Right rows describe
	 * handlers set up in installListeners and registerKeyboardActions.
	 */
	private String createTreeTipsTemplate() {
		StringBuilder sb = new StringBuilder("<html><table>");
		sb.append("<tr><td colspan=\"2\"><u>Search fields behavior</u></td></tr>");
		sb.append("<tr><td colspan=\"2\">Use magnifying glass to change match type and case sensitivity</td></tr>");
		sb.append("<tr><td colspan=\"2\">Use eraser or ESC to clean search field</td></tr>");

		sb.append("<tr><td colspan=\"2\"><u>Tree behavior</u></td></tr>");
		sb.append("<tr><td><b>double click</b></td><td>Set selected column to visible</td></tr>");
		sb.append("<tr><td><b>ctrl + arrow right</b></td><td>Set selected columns to visible</td></tr>");

		sb.append("</table></html>");
		return sb.toString();
	}

	/**
	 * Builds the HTML tooltip for the visible-list label. The double-click and Ctrl+Left rows
	 * match the handlers in installListeners and registerKeyboardActions.
	 */
	private String createListTipsTemplate() {
		StringBuilder sb = new StringBuilder("<html><table>");
		sb.append("<tr><td colspan=\"2\"><u>Search fields behavior</u></td></tr>");
		sb.append("<tr><td colspan=\"2\">Use magnifying glass to change match type and case sensitivity</td></tr>");
		sb.append("<tr><td colspan=\"2\">Use eraser or ESC to clean search field</td></tr>");
		sb.append("<tr><td><b>arrow down</b></td><td>Go down in list</td></tr>");

		sb.append("<tr><td colspan=\"2\"><u>List behavior</u></td></tr>");
		sb.append("<tr><td><b>double click</b></td><td>Set selected column to invisible</td></tr>");
		sb.append("<tr><td><b>keep pressed left click and move up/down</b></td><td>Reorder selected column</td></tr>");
		sb.append("<tr><td><b>keep pressed right click and move up/down</b></td><td>Reorder selected columns</td></tr>");
		sb.append("<tr><td><b>ctrl + arrow left</b></td><td>Set selected columns to invisible</td></tr>");
		sb.append("<tr><td><b>ctrl + arrow up/down</b></td><td>Reorder selected columns</td></tr>");
		sb.append("<tr><td colspan=\"2\" style=\"color:red\"><b>Drag & drop and reordering are disabled when search is active</td></tr>");
		sb.append("</table></html>");
		return sb.toString();
	}

	/**
	 * Writes the given lists into the set only while the set is still among columnSets, which is
	 * checked with the set's equals. For a set that has already been removed, the call does
	 * nothing.
	 */
	public void localSaveSet(TableColumnSet set, TableColumnDM visibleColumns, TableColumnDM lockedColumns) {
		if (columnSets.contains(set)) {
			set.saveColumns(visibleColumns, lockedColumns);
		}
	}

	/**
	 * Both bindings call the action methods directly rather than through their Action objects, so
	 * they run even while those actions are disabled. After each move, focus goes to the other
	 * side so the reverse shortcut is ready.
	 */
	private void registerKeyboardActions() {

		visibleColumnsList.registerKeyboardAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Without a selection, there is nothing to hide. With one visible column left,
				// makeSelectedColumnsInvisible still keeps it because of its own count check.
				if (visibleColumnsList.getSelectedIndices().length == 0)
					return;
				makeSelectedColumnsInvisible();
				availableColumnsTree.requestFocusInWindow();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);

		availableColumnsTree.registerKeyboardAction(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// JTree returns null rather than an empty array when nothing is selected, so both
				// cases are checked.
				int[] selectionRows = availableColumnsTree.getSelectionRows();
				if (selectionRows == null || selectionRows.length == 0)
					return;
				makeSelectedColumnsVisible();
				visibleColumnsList.requestFocusInWindow();

			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
	}

	/**
	 * Wires the listeners that keep the actions' enabled state current, stop visible columns from
	 * being selected in the tree, turn double-clicks into button clicks, block collapsing, and
	 * re-enable undo when the visible list changes.
	 */
	private void installListeners() {

		availableColumnTreePanel.getTree().getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent ev) {
				// enableActions runs first. Each removeSelectionPath below fires this listener
				// again, which re-runs enableActions with the reduced selection.
				enableActions();
				for (TreePath selectedPath : ev.getPaths()) {
					// getPaths includes paths that were removed as well as added. Removing a path
					// that is not selected has no effect, so both kinds can be handled alike.
					// Group nodes have a non-TableColumnDO user object and are never removed here.
					Object lastPathComponent = ((DefaultMutableTreeNode) selectedPath.getLastPathComponent()).getUserObject();
					if (lastPathComponent instanceof TableColumnDO && ((TableColumnDO) lastPathComponent).isVisible())
						availableColumnTreePanel.getTree().removeSelectionPath(selectedPath);
				}
			}
		});

		availableColumnTreePanel.getTree().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent ev) {
				// Acts only on a double-click while exactly one path is selected.
				if (ev.getClickCount() == 2 && availableColumnTreePanel.getTree().getSelectionCount() == 1) {
					TreePath clickedPath = availableColumnTreePanel.getTree().getClosestPathForLocation(ev.getX(), ev.getY());
					// getClosestPathForLocation returns the nearest row even for a click in empty
					// space. Requiring the click to fall inside that row's bounds limits the
					// action to double-clicks on the selected row itself.
					if (availableColumnTreePanel.getTree().getSelectionPath().equals(clickedPath) && availableColumnTreePanel.getTree().getPathBounds(clickedPath).contains(ev.getPoint())) {
						// doClick goes through the button, so nothing happens while the
						// makeSelectedColumnsVisible action is disabled.
						makeSelectedColumnsVisibleButton.doClick();
					}
				}
			}
		});
		availableColumnTreePanel.getTree().addTreeWillExpandListener(new TreeWillExpandListener() {

			@Override
			public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
			}

			@Override
			public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
				// Vetoes every collapse, so group nodes stay open once expanded.
				throw new ExpandVetoException(event);
			}
		});

		visibleColumnsList.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// As in the tree, a double-click with exactly one selected row hides that row
				// through the button, and the button respects the action's enabled state.
				if (e.getClickCount() == 2 && visibleColumnsList.getSelectedIndices().length == 1) {
					int clickedIndex = visibleColumnsList.locationToIndex(e.getPoint());
					// locationToIndex returns -1 only when it finds no cell, for example when the
					// list is empty.
					if (clickedIndex == -1)
						return;
					makeSelectedColumnsInvisibleButton.doClick();
				}
			}
		});

		ListSelectionListener listSelectionListener = new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events of a drag-selection and recomputes once the
				// selection settles.
				if (!e.getValueIsAdjusting())
					enableActions();
			}
		};
		visibleColumnsList.addListSelectionListener(listSelectionListener);
		lockedColumnsList.addListSelectionListener(listSelectionListener);

		// The listener is added to the model the list holds at this point. Any change to it clears
		// the red error state set by valid() and enables undo.
		visibleColumnsList.getModel().addListDataListener(new ListDataListener() {

			@Override
			public void intervalRemoved(ListDataEvent e) {
				modelChanged();

			}

			@Override
			public void intervalAdded(ListDataEvent e) {
				modelChanged();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				modelChanged();
			}

			private void modelChanged() {
				// Setting the background to null falls back to the list's inherited background
				// instead of the red set by valid().
				visibleColumnsList.setBackground(null);
				visibleColumnsList.setToolTipText(null);
				getActionMap().get("undoChanges").setEnabled(true);
			}
		});
	}

	/**
	 * Moves the selected visible entries into the locked list. The same TableColumnDO objects
	 * move, with their locked flag set, so their entries in the tree stay marked visible.
	 */
	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void lockColumns() {
		for (Object obj : visibleColumnsList.getSelectedValuesList()) {
			((TableColumnDO) obj).setLocked(true);
			visibleColumnsDM.removeDataObject((TableColumnDO) obj);
			lockedColumnsDM.addDataObject((TableColumnDO) obj);
		}
		enableActions();
		visibleColumnsList.repaint();
	}

	/**
	 * The reverse of lockColumns. It moves the selected locked entries back into visibleColumnsDM
	 * and clears their locked flag.
	 */
	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void unlockColumns() {
		for (Object obj : lockedColumnsList.getSelectedValuesList()) {
			((TableColumnDO) obj).setLocked(false);
			lockedColumnsDM.removeDataObject((TableColumnDO) obj);
			visibleColumnsDM.addDataObject((TableColumnDO) obj);
		}
		enableActions();
		lockedColumnsList.repaint();
	}

	/**
	 * Removes the selected set from both combo boxes and from columnSets, then resets the set bar.
	 * Deletion is offered only for non-default sets. Clearing editing keeps a following create
	 * click from acting as a rename confirmation.
	 */
	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void deleteSelectedColumnSet() {
		TableColumnSet set = (TableColumnSet) columnSetComboBox.getSelectedItem();
		((DefaultComboBoxModel) columnSetComboBox.getModel()).removeElement(set);
		((DefaultComboBoxModel) fromExistingSetComboBox.getModel()).removeElement(set);
		columnSets.remove(set);
		displayNormalMode();
		editing = false;
	}

	/**
	 * True from editSelectedColumnSet until the rename is confirmed or the set is deleted.
	 * createColumnSet uses it to tell a rename confirmation from a creation confirmation.
	 */
	private boolean editing = false;

	/**
	 * Switches the set bar to rename mode for currentSet. The name is confirmed through the
	 * createColumnSet button, whose label changes to "Confirm".
	 */
	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void editSelectedColumnSet() {
		displayEditingMode();
		editing = true;
	}

	/**
	 * A two-step action. The first click, with the name field hidden, only shows the creation
	 * controls. The next click validates the name and then either renames currentSet, when
	 * editing, or adds a new set. A blank name or a name already taken marks the field red with a
	 * tooltip and keeps the mode open.
	 */
	@JexAction(enabledProperty = true, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void createColumnSet() {
		if (!newColumnSetTextField.isVisible()) {
			displayCreationMode();
		} else {
			if (editing) {
				String newSetName = newColumnSetTextField.getText();
				if (newSetName == null || newSetName.trim().isEmpty()) {
					newColumnSetTextField.setBackground(Color.RED);
					newColumnSetTextField.setToolTipText("Set name must be set");
				} else {
					newColumnSetTextField.setBackground(UIManager.getColor("TextField.background"));
					newColumnSetTextField.setToolTipText(null);
					//it's the same set name -> no modification to save
					if (currentSet.getName().equals(newSetName)) {
						displayNormalMode();
						editing = false;
						return;
					}

					//confirm the selected set to be edited with new name
					if (getColumnSetFromName(newSetName) != null) {
						// An existing set with the same name blocks the rename. Names are compared
						// exactly, so "Main" and "main" count as different.
						newColumnSetTextField.setBackground(Color.RED);
						newColumnSetTextField.setToolTipText("Set name must be unique");
					} else {
						// The rename builds a new TableColumnSet from the working lists before any
						// combo model changes. Removing the selected item makes
						// DefaultComboBoxModel select a neighbour, which fires the item listener
						// and rebuilds the working lists from that neighbour.
						TableColumnSet newSet = new TableColumnSet(newSetName, false);
						newSet.saveColumns(visibleColumnsDM, lockedColumnsDM);
						// The two indices differ by one because of the leading null. Example: with
						// sets [A, B, C] and B being renamed, index is 1 and fromExistingIndex is
						// 2.
						int index = ((DefaultComboBoxModel) columnSetComboBox.getModel()).getIndexOf(currentSet);
						int fromExistingIndex = ((DefaultComboBoxModel) fromExistingSetComboBox.getModel()).getIndexOf(currentSet);
						((DefaultComboBoxModel) columnSetComboBox.getModel()).removeElementAt(index);
						((DefaultComboBoxModel) fromExistingSetComboBox.getModel()).removeElementAt(fromExistingIndex);
						// This works only because columnSetComboBox and columnSets hold the sets
						// in the same order.
						columnSets.remove(index);
						((DefaultComboBoxModel) columnSetComboBox.getModel()).insertElementAt(newSet, index);
						((DefaultComboBoxModel) fromExistingSetComboBox.getModel()).insertElementAt(newSet, fromExistingIndex);
						columnSets.add(index, newSet);
						// Selecting the new set fires the item listener, which makes it currentSet
						// and loads its saved columns into the working lists.
						columnSetComboBox.setSelectedItem(newSet);
						displayNormalMode();
						editing = false;
					}
				}
			} else {// Creation mode
				// Creation mode goes through the same blank-name and unique-name checks, but the
				// field's error colour is reset only after both checks pass.
				String newSetName = newColumnSetTextField.getText();
				if (newSetName == null || newSetName.trim().isEmpty()) {
					newColumnSetTextField.setBackground(Color.RED);
					newColumnSetTextField.setToolTipText("Set name must be set");
				} else {
					if (getColumnSetFromName(newSetName) != null) {
						newColumnSetTextField.setBackground(Color.RED);
						newColumnSetTextField.setToolTipText("Set name must be unique");
					} else {
						newColumnSetTextField.setBackground(UIManager.getColor("TextField.background"));
						newColumnSetTextField.setToolTipText(null);
						// Null is the leading "no base set" entry. In that case the new set starts
						// without any saved columns.
						TableColumnSet fromExistingSet = (TableColumnSet) fromExistingSetComboBox.getSelectedItem();
						TableColumnSet newSet = new TableColumnSet(newSetName, false);
						if (fromExistingSet != null)
							newSet.saveColumns(fromExistingSet.getNotLockedColumnDM(), fromExistingSet.getLockedColumnDM());
						// The new set is appended to columnSets and to both combo models, keeping
						// their orders matched, with the null still leading in
						// fromExistingSetComboBox.
						columnSets.add(newSet);
						((DefaultComboBoxModel) columnSetComboBox.getModel()).addElement(newSet);
						((DefaultComboBoxModel) fromExistingSetComboBox.getModel()).addElement(newSet);
						columnSetComboBox.setSelectedItem(newSet);
						displayNormalMode();
					}
				}
			}
		}
	}

	/**
	 * Returns the first set whose name equals the given name exactly, or null. Both
	 * name-uniqueness checks rely on this.
	 */
	private TableColumnSet getColumnSetFromName(String name) {
		for (TableColumnSet set : columnSets) {
			if (set.getName().equals(name))
				return set;
		}
		return null;
	}

	/**
	 * Hides the creation and rename controls, clears the name and base-set choice, and relabels
	 * the shared action. The create button is built from that action, so its icon, tooltip and
	 * text follow.
	 */
	private void displayNormalMode() {
		newColumnSetTextField.setText(null);
		newColumnSetTextField.setVisible(false);
		fromExistingSetComboBox.setVisible(false);
		// Selecting null picks the leading "no base set" entry again.
		fromExistingSetComboBox.setSelectedItem(null);
		fromExistingLabel.setVisible(false);
		setNameLabel.setVisible(false);
		getActionMap().get("createColumnSet").putValue(Action.SMALL_ICON, addIcon);
		getActionMap().get("createColumnSet").putValue(Action.SHORT_DESCRIPTION, "Create new column set based or not on existing set");
		getActionMap().get("createColumnSet").putValue(Action.NAME, "Create");
	}

	/**
	 * Shows only the name field, filled with the current set's name and fully selected so that
	 * typing replaces it. The base-set controls stay hidden because a rename keeps the set's
	 * columns.
	 */
	private void displayEditingMode() {
		fromExistingSetComboBox.setVisible(false);
		fromExistingSetComboBox.setSelectedItem(null);
		fromExistingLabel.setVisible(false);
		setNameLabel.setVisible(true);
		newColumnSetTextField.setVisible(true);
		newColumnSetTextField.setText(currentSet.getName());
		newColumnSetTextField.select(0, newColumnSetTextField.getText().length());
		newColumnSetTextField.requestFocusInWindow();
		getActionMap().get("createColumnSet").putValue(Action.SMALL_ICON, confirmIcon);
		getActionMap().get("createColumnSet").putValue(Action.SHORT_DESCRIPTION, "Confirm set edition");
		getActionMap().get("createColumnSet").putValue(Action.NAME, "Confirm");
	}

	/**
	 * Shows the name field together with the base-set controls. It does not clear the field, so
	 * any text left from an earlier attempt stays until displayNormalMode runs.
	 */
	private void displayCreationMode() {
		newColumnSetTextField.setVisible(true);
		fromExistingSetComboBox.setVisible(true);
		fromExistingLabel.setVisible(true);
		setNameLabel.setVisible(true);
		newColumnSetTextField.requestFocusInWindow();
		getActionMap().get("createColumnSet").putValue(Action.SMALL_ICON, confirmIcon);
		getActionMap().get("createColumnSet").putValue(Action.SHORT_DESCRIPTION, "Confirm set creation");
		getActionMap().get("createColumnSet").putValue(Action.NAME, "Confirm");
	}

	/**
	 * Adds the selected tree columns, or the column children of selected groups, to the visible
	 * list, selects them there and clears the tree selection. Columns already visible are skipped,
	 * and only columns that actually change are selected afterwards.
	 */
	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void makeSelectedColumnsVisible() {
		final Set<TableColumn> notYetVisibleColumnsSet = new HashSet<>();
		Set<TableColumn> selectedColumnsSet = getSelectedColumnsInTree(availableColumnsTree);

		for (TableColumn selectedColumn : selectedColumnsSet) {
			TableColumnDO columnDO = availablesColumnsDM.getDataObject(selectedColumn);
			// The tree entry is marked visible here, and the same object is added to
			// visibleColumnsDM below.
			if (!columnDO.isVisible()) {
				notYetVisibleColumnsSet.add(columnDO.getIdentifier());
				columnDO.setVisible(true);
			}
		}
		// Each new column is inserted after the columns that come before it in the available order
		// and are already visible. Example: available A, B, C, D, with A and D visible. To add C,
		// the loop counts A (index becomes 1), skips B, reaches C and inserts at 1, giving A, C,
		// D. The index is recomputed for every column, so the HashSet's iteration order does not
		// change the result.
		for (TableColumn selectedColumn : notYetVisibleColumnsSet) {
			int insertIndex = 0;
			for (TableColumnDO column : availablesColumnsDM) {
				if (visibleColumnsDM.hasDataObjectKey(column.getIdentifier())) {
					insertIndex++;
					continue;
				}
				if (selectedColumn.equals(column.getIdentifier())) {
					visibleColumnsDM.addDataObject(column, insertIndex);
					break;
				}
			}
		}
		// The panel is rebound to the same list so that it shows the inserted entries. The new
		// rows are selected afterwards so the user can see what was added.
		visibleColumnsListPanel.setDataManagerSource(visibleColumnsDM, true);
		for (int i = 0; i < visibleColumnsList.getModel().getSize(); i++) {
			if (notYetVisibleColumnsSet.contains(((TableColumnDO) visibleColumnsList.getModel().getElementAt(i)).getIdentifier()))
				visibleColumnsList.addSelectionInterval(i, i);
		}
		// Clearing the selection and repainting the tree redraws the newly visible columns in
		// grey.
		availableColumnsTree.clearSelection();
		availableColumnsTree.repaint();
	}

	/**
	 * Called from outside the panel. It fails when no unlocked column is visible, even if some
	 * columns are locked, and marks the list red with a tooltip. Any later change to the list
	 * model clears the mark.
	 */
	public boolean valid() {
		if (visibleColumnsDM.getDataObjectCount() == 0) {
			visibleColumnsList.setBackground(Color.RED);
			visibleColumnsList.setToolTipText("There must be a minimum visible column");
			return false;
		}
		return true;
	}

	/**
	 * Works like makeSelectedColumnsVisible but takes every available column not yet visible,
	 * inserting each at its place in the available order.
	 */
	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void makeAllColumnsVisible() {
		final Set<TableColumn> notYetVisibleColumnsSet = new HashSet<>();

		for (TableColumnDO columnDO : availablesColumnsDM) {
			if (!columnDO.isVisible()) {
				notYetVisibleColumnsSet.add(columnDO.getIdentifier());
				columnDO.setVisible(true);
			}
		}
		for (TableColumn selectedColumn : notYetVisibleColumnsSet) {
			int insertIndex = 0;
			for (TableColumnDO column : availablesColumnsDM) {
				if (visibleColumnsDM.hasDataObjectKey(column.getIdentifier())) {
					insertIndex++;
					continue;
				}
				if (selectedColumn.equals(column.getIdentifier())) {
					visibleColumnsDM.addDataObject(column, insertIndex);
					break;
				}
			}
		}
		visibleColumnsListPanel.setDataManagerSource(visibleColumnsDM, true);
		for (int i = 0; i < visibleColumnsList.getModel().getSize(); i++) {
			if (notYetVisibleColumnsSet.contains(((TableColumnDO) visibleColumnsList.getModel().getElementAt(i)).getIdentifier()))
				visibleColumnsList.addSelectionInterval(i, i);
		}
		availableColumnsTree.clearSelection();
		availableColumnsTree.repaint();
	}

	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void makeAllColumnsInvisible() {
		// The first visible entry is kept so the visible list never ends up empty. The action is
		// enabled only while more than one entry is visible, so index 0 exists.
		TableColumnDO columnToKeep = visibleColumnsDM.getDataObjectAt(0);
		visibleColumnsDM.removeAllDataObject();
		final Set<TableColumn> notYetInvisibleColumnsSet = new HashSet<>();
		for (TableColumnDO columnDO : availablesColumnsDM) {
			// Locked columns stay visible and keep their place in the locked list. Only unlocked
			// visible columns are hidden.
			if (columnDO.isVisible() && !lockedColumnsDM.hasDataObjectKey(columnDO.getIdentifier())) {
				notYetInvisibleColumnsSet.add(columnDO.getIdentifier());
				columnDO.setVisible(false);
			}
		}
		// The kept entry is re-added and marked visible again, and it is left out of the set of
		// hidden columns so it will not be selected in the tree.
		visibleColumnsDM.addDataObject(columnToKeep);
		availablesColumnsDM.getDataObject(columnToKeep.getIdentifier()).setVisible(true);
		notYetInvisibleColumnsSet.remove(columnToKeep.getIdentifier());

		availableColumnsTree.clearSelection();
		// Selects the tree rows of the columns just hidden. A make-selected-visible click can then
		// restore them. Group rows have a null user object and are skipped.
		for (int row = 0; row < availableColumnsTree.getRowCount(); row++) {
			TreePath pathForRow = availableColumnsTree.getPathForRow(row);
			TableColumnDO column = ((TableColumnDO) ((DefaultMutableTreeNode) pathForRow.getLastPathComponent()).getUserObject());
			if (column != null && notYetInvisibleColumnsSet.contains(column.getIdentifier())) {
				availableColumnsTree.addSelectionPath(pathForRow);
				availableColumnsTree.expandPath(pathForRow);
			}
		}
	}

	/**
	 * Hides the selected visible columns, clears the list selection, and selects their rows in the
	 * tree.
	 */
	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void makeSelectedColumnsInvisible() {
		final Set<TableColumn> selectedColumnsSet = new HashSet<>();
		// getSelectedValues returns an Object array. The raw cast views it as TableColumnDOs, and
		// the identifiers are collected into a set.
		List<TableColumnDO> selectedValues = (List) Arrays.asList(visibleColumnsList.getSelectedValues());
		for (TableColumnDO value : selectedValues) {
			selectedColumnsSet.add(value.getIdentifier());
		}
		for (TableColumn selectedColumn : selectedColumnsSet) {
			// The count is checked before each removal, so the last visible column is never
			// removed. Example: with two visible columns both selected, the first one handled is
			// removed and the second stays; which one stays follows the HashSet order.
			if (visibleColumnsDM.getDataObjectCount() > 1) {
				availablesColumnsDM.getDataObject(selectedColumn).setVisible(false);
				visibleColumnsDM.removeDataObjectKey(selectedColumn);
			}
		}
		visibleColumnsList.clearSelection();

		availableColumnsTree.clearSelection();
		// A column kept back by the count check is still in selectedColumnsSet. The tree selection
		// listener drops it again because its entry is still marked visible.
		for (int row = 0; row < availableColumnsTree.getRowCount(); row++) {
			TreePath pathForRow = availableColumnsTree.getPathForRow(row);
			TableColumnDO column = ((TableColumnDO) ((DefaultMutableTreeNode) pathForRow.getLastPathComponent()).getUserObject());
			if (column != null && selectedColumnsSet.contains(column.getIdentifier())) {
				availableColumnsTree.addSelectionPath(pathForRow);
				availableColumnsTree.expandPath(pathForRow);
			}
		}

	}

	/**
	 * Restores the working lists to the defaults captured when the panel was built. This applies
	 * even after another set has been selected. The tree's visible flags are rebuilt first, then
	 * both lists are refilled with new TableColumnDO objects.
	 */
	@JexAction(enabledProperty = false, source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.ChooseColumns")
	private void undoChanges() {
		for (TableColumnDO columnDO : availablesColumnsDM) {
			if (defaultVisibleColumns.hasDataObjectKey(columnDO.getIdentifier()) || defaultLockedColumns.hasDataObjectKey(columnDO.getIdentifier()))
				columnDO.setVisible(true);
			else
				columnDO.setVisible(false);
		}

		availableColumnsTree.clearSelection();
		availableColumnsTree.repaint();
		// The visible list panel is detached while its list is emptied and refilled, then rebound
		// below.
		visibleColumnsListPanel.setDataManagerSource(null, false);
		visibleColumnsDM.removeAllDataObject();
		lockedColumnsDM.removeAllDataObject();
		for (TableColumnDO column : defaultVisibleColumns) {
			visibleColumnsDM.addDataObject(new TableColumnDO(column.getIdentifier(), true));
		}
		for (TableColumnDO column : defaultLockedColumns) {
			lockedColumnsDM.addDataObject(new TableColumnDO(column.getIdentifier(), true, true));
		}
		visibleColumnsListPanel.setDataManagerSource(visibleColumnsDM, true);
		lockedColumnsListPanel.setDataManagerSource(lockedColumnsDM, true);
		// Undo is disabled last. Any list events raised by the rebinding above, which re-enable
		// undo, are overridden, and the next real change turns it back on.
		getActionMap().get("undoChanges").setEnabled(false);
	}

	/**
	 * Returns the unlocked-column list captured from the starting set, not the current working
	 * list.
	 */
	public TableColumnDM getDefaultVisibleColumns() {
		return defaultVisibleColumns;
	}

	/**
	 * A group node has a null user object, and selecting it stands for all of its direct children
	 * that are columns.
	 * A leaf node gives its own column. This expansion only goes one level down.
	 */
	private Set<TableColumn> getSelectedColumnsInTree(JTree tree) {
		Set<TableColumn> selectedColumnsSet = new HashSet<>();
		// Callers reach here only with a non-empty selection. The Ctrl+Right handler checks the
		// selected rows first, and the button's action is enabled only while the tree selection is
		// not empty.
		for (TreePath selectedPath : tree.getSelectionPaths()) {
			final DataObjectTreeNode<TableColumnDO> node = (DataObjectTreeNode<TableColumnDO>) selectedPath.getLastPathComponent();
			final Object nodeValue = node.getUserObject();
			if (nodeValue == null && !node.isLeaf()) {
				Enumeration<TreeNode> enumNodes = node.children();
				while (enumNodes.hasMoreElements()) {
					final TableColumnDO tableColumn = (TableColumnDO) ((DefaultMutableTreeNode) enumNodes.nextElement()).getUserObject();
					if (tableColumn != null)
						selectedColumnsSet.add(tableColumn.getIdentifier());
				}
			} else
				selectedColumnsSet.add(((TableColumnDO) nodeValue).getIdentifier());
		}
		return selectedColumnsSet;
	}

	/**
	 * Recomputes every action's enabled state from the current selections and counts. It runs
	 * after each selection change and after the move and lock actions.
	 */
	private void enableActions() {
		getActionMap().get("makeSelectedColumnsVisible").setEnabled(!availableColumnsTree.isSelectionEmpty());
		// Enabled while the visible list is shorter than the available list. Example: 10 available
		// columns and 4 visible leave it enabled.
		getActionMap().get("makeAllColumnsVisible").setEnabled(visibleColumnsDM.getDataObjectCount() < availablesColumnsDM.getDataObjectCount());
		getActionMap().get("makeAllColumnsInvisible").setEnabled(visibleColumnsDM.getDataObjectCount() > 1);
		// Needs more than one visible row and a selection, matching the rule that the last visible
		// column stays.
		getActionMap().get("makeSelectedColumnsInvisible").setEnabled(visibleColumnsList.getModel().getSize() > 1 && !visibleColumnsList.isSelectionEmpty());
		// When the model does not support locking, both lock actions stay disabled whatever is
		// selected.
		if (columnModel.isLockAvailable()) {
			getActionMap().get("lockColumns").setEnabled(visibleColumnsList.getSelectedIndices().length >= 1);
			getActionMap().get("unlockColumns").setEnabled(lockedColumnsList.getSelectedIndices().length >= 1);
		} else {
			getActionMap().get("lockColumns").setEnabled(false);
			getActionMap().get("unlockColumns").setEnabled(false);
		}
	}

	/**
	 * Returns the live working list. Changes the panel makes afterwards show through it.
	 */
	public TableColumnDM getVisibleColumnsDM() {
		return visibleColumnsDM;
	}

	public TableColumnDM getLockedColumnsDM() {
		return lockedColumnsDM;
	}

	/**
	 * Returns the set being edited, which may have been renamed or created in this panel.
	 */
	public TableColumnSet getSelectedColumnSet() {
		return currentSet;
	}

	public List<TableColumnSet> getColumnSets() {
		// Returns a fixed-size list over a fresh array, so callers cannot add or remove sets in
		// columnSets through it.
		return Arrays.asList(columnSets.toArray(new TableColumnSet[columnSets.size()]));
	}

	/**
	 * One class serves both JList and JTree. Every call fills the same panel with a name label and
	 * a grey description label and returns it. Because the labels are reused, each call must set
	 * every property it relies on.
	 */
	private class TableColumnCellRenderer extends JPanel implements ListCellRenderer, TreeCellRenderer {

		@JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/lock_14.png")
		private Icon lockIcon;

		/**
		 * A blank 14 by 14 icon drawn for unlocked rows, so those rows keep an icon gap like
		 * locked rows.
		 */
		private Icon emptyIcon;

		private final JLabel nameLabel = new JLabel();
		private final JLabel descriptionLabel = new JLabel();

		/**
		 * Used only to get the text the standard tree renderer would show for a group node.
		 */
		private final DefaultTreeCellRenderer defaultTreeCellRenderer = new DefaultTreeCellRenderer();

		public TableColumnCellRenderer() {
			super();

			setLayout(new MigLayout("ins 0", "[]push[]"));
			// The lock icon is loaded by injecting into this renderer instance, not into the outer
			// panel.
			ResourceInjector.inject(this);

			emptyIcon = new Icon() {

				@Override
				public void paintIcon(Component c, Graphics g, int x, int y) {

				}

				@Override
				public int getIconWidth() {
					return 14;
				}

				@Override
				public int getIconHeight() {
					return 14;
				}
			};

			add(nameLabel, "");
			add(descriptionLabel, "gapright 5px");
			descriptionLabel.setForeground(Color.GRAY);

			// The panel itself stays white while nameLabel, made opaque below, carries the
			// selection background.
			setOpaque(true);
			setBackground(Color.WHITE);

			nameLabel.setOpaque(true);
		}

		/**
		 * Always takes the filter text, case sensitivity and match type from the visible list
		 * panel, whichever list this renderer instance draws.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			final TableColumnDO column = (TableColumnDO) value;
			String name = column.getName();
			String description = column.getDescription();

			String filterValue = visibleColumnsListPanel.getCurrentFilterValue();
			// For case-insensitive search, only lowercase copies are used for matching. The
			// displayed pieces are cut from the original name and description, so the original
			// letter case is kept.
			if (!visibleColumnsListPanel.getRegexpPopupMenu().isCaseSensitive()) {
				filterValue = filterValue.toLowerCase();
				name = name.toLowerCase();
				description = description.toLowerCase();
			}
			// An empty filter falls through to the plain rendering with a tooltip. Only a
			// non-empty filter builds the HTML versions.
			if (filterValue.length() > 0) {
				StringBuilder nameSb = new StringBuilder("<html>");
				nameSb.append("<body style=\"font-style:normal;font-size:12pt;\">");
				StringBuilder descriptionSb = new StringBuilder("<html>");
				descriptionSb.append("<body style=\"font-style:italic;font-size:11pt;\">");

				switch (visibleColumnsListPanel.getRegexpPopupMenu().getMatchType()) {
				case MATCH_START:
					//name
					if (name.startsWith(filterValue)) {
						// Example: with filter "ra", case-insensitive, the name "Rate" is drawn as
						// a red bold "Ra" followed by "te".
						nameSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
						nameSb.append(column.getName().substring(0, filterValue.length()));
						nameSb.append("</b>");
						nameSb.append(column.getName().substring(filterValue.length(), column.getName().length()));
						nameSb.append("</body></html>");
						nameLabel.setText(nameSb.toString());
					} else
						nameLabel.setText(column.getName());

					//desctiption
					if (description.startsWith(filterValue)) {
						descriptionSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
						descriptionSb.append(column.getDescription().substring(0, filterValue.length()));
						descriptionSb.append("</b>");
						descriptionSb.append(column.getDescription().substring(filterValue.length(), column.getDescription().length()));
						descriptionSb.append("</body></html>");
						descriptionLabel.setText(descriptionSb.toString());
					} else
						descriptionLabel.setText(column.getDescription());

					// Fonts are reset on every call because the labels are shared across cells.
					nameLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
					descriptionLabel.setFont(getFont().deriveFont(Font.ITALIC, 11));
					break;
				case MATCH_ANYWHERE:
					//name
					if (name.contains(filterValue)) {
						// Only the first occurrence is highlighted. Example: name "Interest Rate"
						// with filter "rate" gives a first index of 9 and an end index of 13, so
						// "Interest " is plain and "Rate" is red and bold.
						int firstIndexMatching = name.indexOf(filterValue);
						int lastIndexMatching = firstIndexMatching + filterValue.length();
						// The two branches produce the same markup when the match starts at 0; the
						// else branch only adds the plain prefix.
						if (firstIndexMatching == 0) {//match at start
							nameSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
							nameSb.append(column.getName().substring(firstIndexMatching, lastIndexMatching));
							nameSb.append("</b>");

							nameSb.append(column.getName().substring(lastIndexMatching, column.getName().length()));
						} else {//match after start
							nameSb.append(column.getName().substring(0, firstIndexMatching));
							nameSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
							nameSb.append(column.getName().substring(firstIndexMatching, lastIndexMatching));
							nameSb.append("</b>");

							nameSb.append(column.getName().substring(lastIndexMatching, column.getName().length()));
						}
						nameSb.append("</body></html>");
						nameLabel.setText(nameSb.toString());
					} else
						nameLabel.setText(column.getName());
					//desctiption
					if (description.contains(filterValue)) {
						int firstIndexMatching = description.indexOf(filterValue);
						int lastIndexMatching = firstIndexMatching + filterValue.length();
						if (firstIndexMatching == 0) {//match at start
							descriptionSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
							descriptionSb.append(column.getDescription().substring(firstIndexMatching, lastIndexMatching));
							descriptionSb.append("</b>");

							descriptionSb.append(column.getDescription().substring(lastIndexMatching, column.getDescription().length()));
						} else {//match after start
							descriptionSb.append(column.getDescription().substring(0, firstIndexMatching));
							descriptionSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
							descriptionSb.append(column.getDescription().substring(firstIndexMatching, lastIndexMatching));
							descriptionSb.append("</b>");

							descriptionSb.append(column.getDescription().substring(lastIndexMatching, column.getDescription().length()));
						}
						descriptionSb.append("</body></html>");
						descriptionLabel.setText(descriptionSb.toString());
					} else
						descriptionLabel.setText(column.getDescription());

					nameLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
					descriptionLabel.setFont(getFont().deriveFont(Font.ITALIC, 11));
					break;
				// Any other match type leaves the labels as they are.
				default:
					break;
				}

			} else {
				nameLabel.setText(column.getName());
				descriptionLabel.setText(column.getDescription());
				descriptionLabel.setToolTipText(column.getDescription());
				nameLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
				descriptionLabel.setFont(getFont().deriveFont(Font.ITALIC, 11));
			}

			// Only nameLabel shows the selection colours taken from the look-and-feel; the
			// description keeps its grey.
			if (isSelected) {
				nameLabel.setBackground(UIManager.getLookAndFeel().getDefaults().getColor("List.selectionBackground"));
				nameLabel.setForeground(UIManager.getLookAndFeel().getDefaults().getColor("List.selectionForeground"));
			} else {
				nameLabel.setBackground(null);
				nameLabel.setForeground(UIManager.getLookAndFeel().getDefaults().getColor("List.foreground"));
			}
			// The lock icon follows each entry's locked flag, and every other row gets the blank
			// icon of the same size.
			nameLabel.setIcon(column.isLocked() ? lockIcon : emptyIcon);

			return this;
		}

		/**
		 * Draws group and column rows of the available tree. Rows have a fixed preferred size, and
		 * the icon is cleared first because the labels are reused.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			setPreferredSize(new Dimension(245, 15));
			nameLabel.setIcon(null);
			final DefaultMutableTreeNode n = (DefaultMutableTreeNode) value;
			TableColumnDO column = null;
			// getDepth is above zero for any node with children, so every such node is drawn as a
			// bold group row with the group icon and no description.
			if (n.getDepth() > 0) {

				JLabel label = (JLabel) defaultTreeCellRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				nameLabel.setFont(getFont().deriveFont(Font.BOLD, 13f));
				nameLabel.setIcon(columnGroupIcon);
				nameLabel.setText(label.getText());
				descriptionLabel.setText(null);

			} else {
				column = (TableColumnDO) n.getUserObject();
				// A leaf without a TableColumnDO is returned without setting its text.
				if (column == null)
					return this;

				String name = column.getName();
				String description = column.getDescription();
				String filterValue = availableColumnTreePanel.getCurrentFilterValue();
				if (!availableColumnTreePanel.getRegexpPopupMenu().isCaseSensitive()) {
					filterValue = filterValue.toLowerCase();
					name = name.toLowerCase();
					// Only this tree branch guards against a null description, and only for the
					// lowercase copy used in matching.
					description = (description == null ? "" : description.toLowerCase());
				}
				// The highlighting below follows the same rules as the list renderer, using the
				// tree panel's filter and match settings.
				if (filterValue.length() > 0) {
					StringBuilder nameSb = new StringBuilder("<html>");
					nameSb.append("<body style=\"font-style:normal;font-size:12pt;\">");
					StringBuilder descriptionSb = new StringBuilder("<html>");
					descriptionSb.append("<body style=\"font-style:italic;font-size:11pt;\">");

					switch (availableColumnTreePanel.getRegexpPopupMenu().getMatchType()) {
					case MATCH_START:
						//name
						if (name.startsWith(filterValue)) {
							nameSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
							nameSb.append(column.getName().substring(0, filterValue.length()));
							nameSb.append("</b>");
							nameSb.append(column.getName().substring(filterValue.length(), column.getName().length()));
							nameSb.append("</body></html>");
							nameLabel.setText(nameSb.toString());
						} else
							nameLabel.setText(column.getName());

						//desctiption
						if (description.startsWith(filterValue)) {
							descriptionSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
							descriptionSb.append(column.getDescription().substring(0, filterValue.length()));
							descriptionSb.append("</b>");
							descriptionSb.append(column.getDescription().substring(filterValue.length(), column.getDescription().length()));
							descriptionSb.append("</body></html>");
							descriptionLabel.setText(descriptionSb.toString());
						} else
							descriptionLabel.setText(column.getDescription());

						nameLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
						descriptionLabel.setFont(getFont().deriveFont(Font.ITALIC, 11));
						break;
					case MATCH_ANYWHERE:
						//name
						if (name.contains(filterValue)) {
							int firstIndexMatching = name.indexOf(filterValue);
							int lastIndexMatching = firstIndexMatching + filterValue.length();
							if (firstIndexMatching == 0) {//match at start
								nameSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
								nameSb.append(column.getName().substring(firstIndexMatching, lastIndexMatching));
								nameSb.append("</b>");

								nameSb.append(column.getName().substring(lastIndexMatching, column.getName().length()));
							} else {//match after start
								nameSb.append(column.getName().substring(0, firstIndexMatching));
								nameSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
								nameSb.append(column.getName().substring(firstIndexMatching, lastIndexMatching));
								nameSb.append("</b>");

								nameSb.append(column.getName().substring(lastIndexMatching, column.getName().length()));
							}
							nameSb.append("</body></html>");
							nameLabel.setText(nameSb.toString());
						} else
							nameLabel.setText(column.getName());
						//desctiption
						if (description.contains(filterValue)) {
							int firstIndexMatching = description.indexOf(filterValue);
							int lastIndexMatching = firstIndexMatching + filterValue.length();
							if (firstIndexMatching == 0) {//match at start
								descriptionSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
								descriptionSb.append(column.getDescription().substring(firstIndexMatching, lastIndexMatching));
								descriptionSb.append("</b>");

								descriptionSb.append(column.getDescription().substring(lastIndexMatching, column.getDescription().length()));
							} else {//match after start
								descriptionSb.append(column.getDescription().substring(0, firstIndexMatching));
								descriptionSb.append("<b style=\"color:" + TEXT_FOUND_COLOR_HEXA + ";\">");
								descriptionSb.append(column.getDescription().substring(firstIndexMatching, lastIndexMatching));
								descriptionSb.append("</b>");

								descriptionSb.append(column.getDescription().substring(lastIndexMatching, column.getDescription().length()));
							}
							descriptionSb.append("</body></html>");
							descriptionLabel.setText(descriptionSb.toString());
						} else
							descriptionLabel.setText(column.getDescription());

						nameLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
						descriptionLabel.setFont(getFont().deriveFont(Font.ITALIC, 11));
						break;
					default:
						break;
					}

				} else {
					// With no filter, descriptions longer than 30 characters are cut to their
					// first 27 characters plus "...", 30 in all; a 42-character description shows
					// 27 of them. The tooltip keeps the full text.
					nameLabel.setFont(getFont().deriveFont(Font.PLAIN, 12));
					nameLabel.setText(column.getName());

					if (column.getDescription().length() > 30)
						descriptionLabel.setText(column.getDescription().substring(0, 27) + "...");
					else
						descriptionLabel.setText(column.getDescription());
					descriptionLabel.setFont(getFont().deriveFont(Font.ITALIC, 11));
					descriptionLabel.setToolTipText(column.getDescription());
				}
			}

			// Tree rows use the tree's selection colours from the look-and-feel.
			if (sel) {
				nameLabel.setBackground(UIManager.getLookAndFeel().getDefaults().getColor("Tree.selectionBackground"));
				nameLabel.setForeground(UIManager.getLookAndFeel().getDefaults().getColor("Tree.selectionForeground"));
			} else {
				nameLabel.setBackground(null);
				// Unselected columns that are already visible are drawn in grey, matching the
				// selection listener that will not let them be selected. Group rows and hidden
				// columns use the default text colour.
				if (column != null && column.isVisible())
					nameLabel.setForeground(Color.GRAY);
				else
					nameLabel.setForeground(defaultTreeCellRenderer.getTextNonSelectionColor());
			}

			return this;
		}
	}
}
