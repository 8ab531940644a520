package garnelio.osgi.jexlib.common.swing.component.list;

import com.jidesoft.list.SortableListModel;
import com.jidesoft.swing.CheckBoxList;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.component.data.model.DataManagerListModel;
import garnelio.osgi.jexlib.data.manager.properties.SelectableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * The Class AbstractCheckBoxListSelection
 * 
 * @param <K>
 *            the key type
 * @param <V>
 *            the value type
 * 
 */
public class AbstractCheckBoxListSelection<K, V extends GarnelioDataObject<K>> extends JPanel {
	/**
	 * The data manager.
	 */
	private final SelectableDataManager<K, V> dataManager;

	/**
	 * The data scroll pane.
	 */
	private final JScrollPane dataScrollPane;

	/**
	 * The data list.
	 */
	private final CheckBoxList dataList;

	/**
	 * The data list model.
	 */
	private final DataManagerListModel<K, V> dataListModel;

	/**
	 * The data popup menu.
	 */
	private final JPopupMenu dataPopupMenu;

	/**
	 * The select button pane.
	 */
	private final JPanel selectButtonPane;

	/**
	 * The list selection listener.
	 */
	private final DataListSelectionListener listSelectionListener;

	/**
	 * Instantiates a new check box list selection.
	 * 
	 * @param dataManager
	 *            the data manager
	 */
	public AbstractCheckBoxListSelection(final SelectableDataManager dataManager) {
		// --- Set the data manager
		this.dataManager = dataManager;

		// --- Set the data list model
		dataListModel = new DataManagerListModel<K, V>(dataManager) {
			/** {@inheritDoc} */
			@Override
			protected void fireContentsChanged(Object source, final int index0, final int index1) {
				// --- Content change notifications are ignored
			}
		};

		// --- Create the data list and its scroll pane
		dataList = new CheckBoxList(new SortableListModel(dataListModel));
		// The CheckBoxList sees the data through a SortableListModel wrapper, so list indexes need
		// not match the data manager's order; the check box selection is kept by value, not by
		// index.
		dataScrollPane = new JScrollPane(dataList);

		// --- Create the list popup menu
		dataPopupMenu = new JPopupMenu();

		// --- Create the pane for select buttons
		selectButtonPane = new JPanel(new MigLayout("wrap", "[grow,fill]"));

		// --- Create the data list listener
		listSelectionListener = new DataListSelectionListener();

		// --- Initialize the components
		initComponents();

		// --- Initialize the actions
		initActions();

		// --- Register the data manager
		dataListModel.setDataManager(dataManager);

		// --- Refresh the data selection
		refreshDataSelection();

		// --- Add the list selection listener
		dataList.addListSelectionListener(listSelectionListener);
	}

	/**
	 * Sets the cell renderer.
	 * 
	 * @param dataCellRenderer
	 *            the new cell renderer
	 */
	protected void setCellRenderer(final ListCellRenderer dataCellRenderer) {
		// Replaces the CheckBoxList renderer; the check box drawing comes from the list itself, so
		// a subclass renderer only has to paint the value.
		dataList.setCellRenderer(dataCellRenderer);
	}

	/**
	 * Inits the components.
	 */
	private final void initComponents() {
		// --- Set the layout
		setLayout(new BorderLayout());

		// --- Add the select button pane
		add(selectButtonPane, BorderLayout.AFTER_LINE_ENDS);

		// --- Add the data scroll pane
		add(dataScrollPane, BorderLayout.CENTER);

		// --- Set the data list settings
		dataList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Only a click inside the check box toggles it; a click elsewhere on a row changes the
		// ordinary row selection, which the "selected" actions act on.
		dataList.setClickInCheckBoxOnly(true);
		dataList.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		// Lets a right click on the list open the popup menu set on the scroll pane below.
		dataList.setInheritsPopupMenu(true);

		// --- Set the popup menu
		dataScrollPane.setComponentPopupMenu(dataPopupMenu);
	}

	/**
	 * Inits the actions.
	 */
	private final void initActions() {
		// --- Inject the action
		ActionInjector.inject(this, getActionMap(), AbstractCheckBoxListSelection.class.getClassLoader());

		// --- Add actions to popup menu
		dataPopupMenu.add(new JMenuItem(getActionMap().get("selectAll")));
		// The action keys must match the annotated method names injected just above; a missing key
		// gives a null action here.
		dataPopupMenu.add(new JMenuItem(getActionMap().get("unselectAll")));
		dataPopupMenu.add(new JMenuItem(getActionMap().get("selectAllSelected")));
		dataPopupMenu.add(new JMenuItem(getActionMap().get("unselectAllSelected")));

		// --- Add the buttons
		selectButtonPane.add(new JButton(getActionMap().get("selectAll")));
		// The same action instances back the popup items and the buttons, so enabling or disabling
		// one updates both.
		selectButtonPane.add(new JButton(getActionMap().get("unselectAll")));
		selectButtonPane.add(new JButton(getActionMap().get("selectAllSelected")));
		selectButtonPane.add(new JButton(getActionMap().get("unselectAllSelected")));
	}

	/**
	 * Gets the selected data.
	 * 
	 * @return the selected data
	 */
	protected Set<K> getSelectedData() {
		// --- Create the key type universe set
		final Set<K> selectedDataSet = new HashSet<K>();

		// --- Get selected data
		for (final Object dataObject : dataList.getCheckBoxListSelectedValues()) {
			// --- Get the data object key
			final K dataObjectKey = ((GarnelioDataObject<K>) dataObject).getIdentifier();

			// --- Add the data object key identifier
			selectedDataSet.add(dataObjectKey);
		}

		// --- Return the selected data list
		return selectedDataSet;
	}

	/**
	 * Refresh data selection.
	 */
	protected void refreshDataSelection() {
		// --- Clear all selection
		dataList.clearCheckBoxListSelection();

		// --- Add universe elements to select
		for (final V data : dataManager) {
			// --- Add the selected element
			if (dataManager.isSelected(data))
				dataList.addCheckBoxListSelectedValue(data, false);
		}
	}

	/**
	 * Select all selected.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "AbstractSelectionList", enabledProperty = false)
	private void selectAllSelected() {
		// --- Get universe elements to select
		for (final Object universeObject : dataList.getSelectedValues()) {
			// --- Select the element
			dataList.addCheckBoxListSelectedValue(universeObject, false);
		}
	}

	/**
	 * Unselect all selected.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "AbstractSelectionList", enabledProperty = false)
	private void unselectAllSelected() {
		// --- Get universe elements to unselect
		for (final Object universeObject : dataList.getSelectedValues()) {
			// --- Unselect the element
			dataList.removeCheckBoxListSelectedValue(universeObject, false);
		}
	}

	/**
	 * Select all.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "AbstractSelectionList")
	private void selectAll() {
		// --- Select all shown elements
		dataList.selectAll();
	}

	/**
	 * Unselect all.
	 */
	@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "AbstractSelectionList")
	private void unselectAll() {
		// --- Unselect all shown elements
		dataList.selectNone();
	}

	/**
	 * The Class DataListSelectionListener.
	 */
	private class DataListSelectionListener implements ListSelectionListener {
		/**
		 * Keeps the two "selected" actions enabled only while at least one row is selected; they
		 * start disabled because their annotations set enabledProperty to false.
		 */
		@Override
		public void valueChanged(final ListSelectionEvent paramListSelectionEvent) {
			// --- Check whether the selection is empty
			final boolean active = dataList.isSelectionEmpty();

			// --- Enable the selectAllSelected action
			getActionMap().get("selectAllSelected").setEnabled(!active);

			// --- Enable the unselectAllSelected action
			getActionMap().get("unselectAllSelected").setEnabled(!active);
		}
	}
}
