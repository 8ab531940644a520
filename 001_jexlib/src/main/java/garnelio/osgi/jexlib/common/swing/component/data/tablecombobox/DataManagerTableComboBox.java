/*
 * A JIDE table combo box whose popup is a searchable table of data objects from a
 * GarnelioTableModel, with the converter turning each object into text and back. The constructor
 * makes the popup table repaint on model changes and sets editability; a non-editable box opens
 * the popup on a typed letter and puts that letter in the search field. The filter executable,
 * match type, case sensitivity, title, icon and tab are held in fields and copied to the popup
 * panel only inside createPopupComponent, so they must be set before that runs. Selecting a popup
 * row makes it the combo selection and editor text.
 */
package garnelio.osgi.jexlib.common.swing.component.data.tablecombobox;

import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.combobox.TableChooserPanel;
import com.jidesoft.combobox.TableComboBox;

import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.core.action.Executable;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.filter.simple.MultiRegexDataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Combo box whose popup is a searchable table over an GarnelioTableModel. Items are data objects,
 * shown and parsed as text through the data object converter.
 */
public class DataManagerTableComboBox<V extends GarnelioDataObject<?>> extends TableComboBox {
	private static final long serialVersionUID = 5310101674257392061L;

	private final Factoryable<String, V> dataObjectConverter;
	/**
	 * Null until createPopupComponent builds it; the model listener checks for null, and the
	 * getters near the end need it to exist.
	 */
	private DataManagerChooserPopupPanel<V> tableChooserPanel;

	protected final GarnelioTableModel<V> tableModel;

	/**
	 * A null value here means the popup panel keeps its own default for that setting.
	 */
	protected Executable<String> filterExecutable = null;
	protected MultiRegexDataObjectFilter.RegexpMatchType regexpMatchType = null;
	protected Boolean caseSensitive = null;

	public DataManagerTableComboBox(GarnelioTableModel<V> tableModel, ComboBoxModel comboModel, boolean editable,
			Factoryable<String, V> dataObjectConverter) {
		super();

		this.dataObjectConverter = dataObjectConverter;
		this.tableModel = tableModel;
		// Keeps the popup table in step with model changes; nothing happens before the panel
		// exists.
		this.tableModel.addTableModelListener(new TableModelListener() {

			@Override
			public void tableChanged(TableModelEvent e) {
				if (tableChooserPanel != null) {
					tableChooserPanel.getTable().revalidate();
					tableChooserPanel.getTable().repaint();
				}
			}
		});
		initComponent(comboModel);
		setKeepPopupSize(true);
		setEditable(editable);

		// special behavior for non-editable mode
		if (!isEditable()) {
			// Added only in non-editable mode, where the editor would otherwise receive the typed
			// characters.
			addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent ke) {
					// quick search of the cell
					if (!isPopupVisible() && Character.isAlphabetic(ke.getKeyChar())) {
						// Only letters open a closed popup, and each one becomes the first search
						// text: typing "b" shows the popup filtered by "b". Every key is consumed,
						// even when the popup is already open.
						showPopupPanel();
						tableChooserPanel.setSearchText(String.valueOf(ke.getKeyChar()));
					}

					// no matter what I want to consume this event otherwise the
					// key will appear in the edit box
					ke.consume();
				}
			});
		}

		// change the focus lost behavior if edit allowed
		else {
			setFocusLostBehavior(0);
		}
	}

	@Override
	protected void showPopupPanel() {
		super.showPopupPanel();
		// Focus moves to the search field after the popup is shown, so that the next keys go to
		// the filter.
		tableChooserPanel.getSearchTextField().requestFocus();
	}

	/**
	 * 
	 * Create the table chooser panel.
	 */
	protected TableChooserPanel createTableChooserPanel(TableModel dataModel, Class<?> valueColumnClass) {
		// The subclass adds a selection listener and then calls this box's setupTable, so that
		// subclasses can adjust the table after the listener is in place.
		return new DataManagerChooserPopupPanel<V>(this, dataModel, valueColumnClass) {

			private static final long serialVersionUID = 8002526812716374967L;

			@Override
			protected void setupTable(JTable table) {
				super.setupTable(table);

				table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent event) {
						// Ignores adjusting events, selections made by mouse rollover, and an
						// empty selection. It also returns early when the chosen row has the same
						// identifier as the current item, so that re-selecting that item does not
						// reset the editor.
						if (event.getValueIsAdjusting()
								|| Boolean.TRUE.equals(table.getClientProperty("PopupPanel.selectedByMouseRollover"))
								|| table.getSelectedRowCount() == 0)
							return;

						// get the data object
						@SuppressWarnings({ "unchecked" })
						V localDataObject = ((GarnelioTableModel<V>) table.getModel())
								.getObjectAt(table.getSelectedRow());

						// same object no need to continue ...
						if (DataManagerTableComboBox.this.getSelectedItem() != null
								&& ((GarnelioDataObject<?>) DataManagerTableComboBox.this.getSelectedItem())
										.getIdentifier().equals(localDataObject.getIdentifier()))
							return;

						// select the new object
						setSelectedObject(localDataObject, false);
						// After the selection is set, the editor shows the object and selects all
						// of its text, so that the next typing replaces it.
						DataManagerTableComboBox.this.getEditor().setItem(localDataObject);
						DataManagerTableComboBox.this.getEditor().selectAll();
					}
				});
				DataManagerTableComboBox.this.setupTable(table);
			}
		};
	}

	/**
	 * Creates the EditorComponent for this DataManagerTableComboBox.
	 */
	public EditorComponent createEditorComponent() {
		// An editable box gets a text-field editor, which setCustomStringValue depends on;
		// otherwise it gets a plain renderer.
		if (isEditable()) {
			return new CustomEditableRendererComponent();
		}
		return new CustomRendererComponent();

	}

	/**
	 * Creates the Popup component for this DataManagerTableComboBox.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PopupPanel createPopupComponent() {
		// The popup reads from the same tableModel, and GarnelioDataObject is the value column
		// class. The stored options are applied here and only when they are non-null.
		tableChooserPanel = (DataManagerChooserPopupPanel<V>) createTableChooserPanel(tableModel,
				GarnelioDataObject.class);
		tableChooserPanel.setResizable(true);
		tableChooserPanel.setResizableCorners(16);
		tableChooserPanel.setMaximumRowCount(10);
		// Column 0 holds the value that is taken as the selected item.
		tableChooserPanel.setValueColumnIndex(0);
		tableChooserPanel.setTitle(title);
		tableChooserPanel.setIcon(icon);
		if (regexpMatchType != null)
			tableChooserPanel.setMatchType(regexpMatchType);
		if (caseSensitive != null)
			tableChooserPanel.setCaseSensitiveMatch(caseSensitive);

		if (filterExecutable != null)
			tableChooserPanel.setFilterExecutable(filterExecutable);
		if (tabComponent != null) {
			tableChooserPanel.addTab(tabComponent, tabTitle, tabIcon);
		}
		return tableChooserPanel;
	}

	/**
	 * Sets the item, shows it selected in the editor, closes the popup, then fires a data change
	 * so the table redraws. The cast requires tableModel to be a GarnelioDataManagerTableModel.
	 */
	public void setItemAndHidePopup(V object) {
		setSelectedItem(object);
		getEditor().setItem(object);
		getEditor().selectAll();
		hidePopup();

		((GarnelioDataManagerTableModel<V>) tableModel).fireTableDataChanged();
	}

	/**
	 * 
	 * Set a custom String value. The value is only set when the combobox is
	 * editable.
	 */
	public void setCustomStringValue(String value) {
		// Does nothing when the box is not editable; only then is the editor a
		// DefaultTextFieldEditorComponent.
		if (isEditable()) {
			((DefaultTextFieldEditorComponent) getEditor()).setText(value);
			hidePopup();
		}
	}

	/**
	 * A value that is not a data object is shown as null text; parsing uses the shared lookup in
	 * convertStringToElement.
	 */
	private class CustomEditableRendererComponent extends AbstractComboBox.DefaultTextFieldEditorComponent {

		private static final long serialVersionUID = 8254806394224406326L;

		public CustomEditableRendererComponent() {
			super(DataManagerTableComboBox.this, DataManagerTableComboBox.class);
		}

		@Override
		public boolean isEditable() {
			return DataManagerTableComboBox.this.isEditable();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String convertElementToString(Object object) {
			if (object != null && object instanceof GarnelioDataObject) {
				return dataObjectConverter.create((V) object);
			}
			return null;
		}

		@Override
		protected Object convertStringToElement(String value) {
			return DataManagerTableComboBox.this.convertStringToElement(value);
		}
	}

	/**
	 * The non-editable counterpart, with the same two conversions as the editable editor.
	 */
	private class CustomRendererComponent extends AbstractComboBox.DefaultRendererComponent {

		private static final long serialVersionUID = 8254806394224406326L;

		public CustomRendererComponent() {
			super(DataManagerTableComboBox.this, DataManagerTableComboBox.class);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected String convertElementToString(Object object) {
			if (object != null && object instanceof GarnelioDataObject) {
				return dataObjectConverter.create((V) object);
			}
			return null;
		}

		@Override
		protected Object convertStringToElement(String value) {
			return DataManagerTableComboBox.this.convertStringToElement(value);
		}
	}

	/**
	 * 
	 * Convert a string back into a data object. If no object is found, keep the
	 * identical string value.
	 */
	public Object convertStringToElement(String value) {
		// Copies every row, then returns the first object whose converted text equals value. If
		// rows 0 and 3 both convert to "A-1", row 0 wins. With no match the string itself is
		// returned, so callers may get a String rather than a V; a null value matches nothing and
		// comes back as null.
		List<V> objects = new ArrayList<V>();
		for (int rowIndex = 0; rowIndex < tableModel.getRowCount(); rowIndex++) {
			objects.add(tableModel.getObjectAt(rowIndex));
		}
		for (V object : objects) {
			if (dataObjectConverter.create(object).equals(value)) {
				return object;
			}
		}
		// value could not be found in the list of objects, nevertheless, return
		// the string
		return value;
	}

	/**
	 * 
	 * Allow to set a filter executable, passed to the popup panel when it is
	 * created.
	 */
	public void setFilterExecutable(Executable<String> filterExecutable) {
		this.filterExecutable = filterExecutable;
	}

	public void setMatchType(MultiRegexDataObjectFilter.RegexpMatchType type) {
		regexpMatchType = type;
	}

	public void setCaseSensitiveMatch(Boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}
	
	/**
	 * The three getters read from the popup panel, not from the stored fields, so they need the
	 * panel to have been created.
	 */
	public Boolean isCaseSensitiveMatch(){
		return tableChooserPanel.isCaseSensitiveMatch();
	}
	
	public MultiRegexDataObjectFilter.RegexpMatchType getMatchType(){
		return tableChooserPanel.getMatchType();
	}

	public Executable<String> getFilterExecutable() {
		return tableChooserPanel.getFilterExecutable();
	}

	public Factoryable<String, V> getDataObjectConverter() {
		return dataObjectConverter;
	}

	/**
	 * Read only in createPopupComponent; the title starts as an empty string.
	 */
	private String title = "";
	private javax.swing.JComponent tabComponent;
	private String tabTitle;
	private javax.swing.Icon tabIcon;
	private javax.swing.Icon icon;

	public void setIcon(javax.swing.Icon icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Only one tab is kept; a later call replaces the earlier component, title and icon.
	 */
	public void addTab(javax.swing.JComponent component, String title, javax.swing.Icon icon) {
		this.tabComponent = component;
		this.tabTitle = title;
		this.tabIcon = icon;
	}
}
