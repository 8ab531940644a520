package garnelio.osgi.jexlib.common.swing.table.header.filter.editor;

import com.jidesoft.combobox.ListComboBox;
import com.jidesoft.combobox.ListComboBoxSearchable;
import com.jidesoft.swing.event.SearchableEvent;
import com.jidesoft.swing.event.SearchableListener;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.header.filter.AbstractFilterColumnHeader;
import garnelio.osgi.jexlib.data.collection.manager.DataManagerCollection;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

/**
 * Implementation of {@link AbstractFilterEditor} to filter data by a simple data list.
 *
 */
public class DataListFilterEditor extends AbstractFilterEditor {

	/** Combobox to select filter value */
	protected final ListComboBox comparatorCBox;

	/** Data Manager */
	protected ListableDataManager<?,?> dataManager;
	
	/**
	 * Constructor
	 * @param tableColumn TableColumn instance on which the editor have to be applied
	 * @param data Collection of filterable data
	 */
	@SuppressWarnings("rawtypes")
	public DataListFilterEditor( final TableColumn tableColumn, final Collection<GarnelioDataObject> data ) {
		this( tableColumn );		
		
		// This constructor never calls setDefaultComboBoxRenderer, so Date and blank values show
		// through the combobox's own renderer until one is set.
		this.dataManager = (ListableDataManager) new DataManagerCollection(data);
	}

	/**
	 * Constructor
	 * @param tableColumn TableColumn instance on which the editor have to be applied
	 * @param data Data Manager
	 */
	public DataListFilterEditor( final TableColumn tableColumn, final ListableDataManager<?,?> data ) {
		this( tableColumn );
		this.dataManager = data;
		setDefaultComboBoxRenderer();
	}	// END Constructor

	/**
	 * Constructor
	 * @param tableColumn TableColumn instance on which the editor have to be applied
	 */
	private DataListFilterEditor( final TableColumn tableColumn ) {
		super( tableColumn );

		// If maxWidth is below 30, set it to 30
		if ( tableColumn.getMaxWidth() < 30 ) {
			// Raising maxWidth first keeps min and preferred widths of 30 within the allowed range
			// for a very narrow column.
			tableColumn.setMaxWidth( 30 );
		}

		// If minWidth is below 30, set it to 30
		if ( tableColumn.getMinWidth() < 30 ) {
			tableColumn.setMinWidth( 30 );
		}

		// If preferredWidth is below 30, set it to 30
		if ( tableColumn.getPreferredWidth() < 30 ) {
			tableColumn.setPreferredWidth( 30 );
		}	

		// Create filter combobox
		comparatorCBox = new ListComboBox() {
			@Override
			protected void showPopupPanel() {
				// The list is rebuilt from the data manager each time the popup opens, so the
				// choices follow the current data without any listener.
				fillDataModel();
				super.showPopupPanel();
			}
		};

		
		// Add an null item, used ad top choice
		comparatorCBox.addItem( null );

		comparatorCBox.setOpaque( true );
		// Not editable
		comparatorCBox.setEditable( false );

		// Remove keystroke F4
		comparatorCBox.getInputMap().remove( KeyStroke.getKeyStroke("F4") );
		// Remove keystroke DOWN( Open list object)
		comparatorCBox.getInputMap().remove( KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ) );

		// Add alternative keystroke DOWN ( Open list object)
		comparatorCBox.getActionMap().put("showPopup", new AbstractAction() {
			/**
			 * Action
			 */
			@Override
			public void actionPerformed(final ActionEvent e ) {				
				comparatorCBox.showPopup();					
			}});

		// DOWN is removed and then bound again to "showPopup", so the arrow key opens the popup
		// instead of moving the selection.
		comparatorCBox.getInputMap().put(KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "showPopup");

		// Add selection listener
		comparatorCBox.addItemListener( new ItemListener() {			
			/**
			 * Update background color and tooltip, then refresh the table
			 */
			@Override
			public void itemStateChanged( final ItemEvent e ) {
				final Object selection = comparatorCBox.getSelectedItem();					
				// A null selection is the leading blank item and means no filter; any other value
				// colours the box and filters the table.
				if ( selection != null ) {
					// if there is some selection, change background color
					comparatorCBox.setBackground( EXISTING_FILTER_COLOR );
					// Add selected object in  tooltip
					comparatorCBox.setToolTipText( comparatorCBox.getSelectedItem().toString() );						
				}
				else {
					comparatorCBox.setBackground( UIManager.getColor("ComboBox.background") );					
					comparatorCBox.setToolTipText( null );
				}
				// Refresh table content
				fireOptimizedRefresh(selection);
			}});
		
		// Add searchable to the combobox
		final ListComboBoxSearchable searchable = new ListComboBoxSearchable( comparatorCBox ); 
		searchable.addSearchableListener( new SearchableListener() {
			/**
			 * When it's found one result in the combobox model, it's selected
			 */
			@Override
			public void searchableEventFired( final SearchableEvent e ) {
				// The search ended; its matching object is the index it stopped on
				if ( e.getID() == SearchableEvent.SEARCHABLE_END ) {
					// For this ID the matching object is treated as a model index, and it is
					// passed to setSelectedIndex as one.
					final Integer selection = (Integer)e.getMatchingObject();

					comparatorCBox.setSelectedIndex( selection );
					if ( comparatorCBox.getSelectedItem() != null ) {
						// if there is some selection, change background color
						comparatorCBox.setBackground( EXISTING_FILTER_COLOR );
						// Add selected object in  tooltip
						comparatorCBox.setToolTipText( comparatorCBox.getSelectedItem().toString() );						
					}
					else {
						comparatorCBox.setBackground( UIManager.getColor("ComboBox.background") );
						comparatorCBox.setToolTipText( null );
					}
					// Refresh table content
					fireOptimizedRefresh( selection );
				}
			}});

		// Add combobox to panel
		panel.setLayout( new GridBagLayout() );
		panel.add(comparatorCBox, 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
									   new Insets( 1, 0, 1, 0 ), 0, 0));
	}

	/**
	 * Fill the combobox with the column values of the data manager, keeping the selected item
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void fillDataModel() {
		
		final Object selectedItem = comparatorCBox.getSelectedItem();
		
		// Drop old combobox contents
		int i=0;
		// Keeps the leading null item and the selected item and removes the rest. The index steps
		// back after each removal, so the next element, now shifted into slot i, is still checked.
		while ( i < comparatorCBox.getModel().getSize() ) {
			if ( comparatorCBox.getModel().getElementAt( i ) != null &&
					comparatorCBox.getModel().getElementAt( i ) != selectedItem ) {
				comparatorCBox.removeItemAt( i-- );					
			}
			i++;
		}
		final Set<Object> items = new HashSet<Object>();
						
		if ( this.getTableColumn() instanceof GarnelioTableColumn ) {
			
			for ( final Object dataObject : this.dataManager ) {
				
				Object itemValue = null;				
				itemValue = ((GarnelioTableColumn)getTableColumn()).getValue(dataObject);
				
				// The selected value is left out here because it already stays in the model.
				if ( itemValue != null && !itemValue.equals(selectedItem) ) 
					items.add( itemValue );
			}
		}
			
		
		// Sort the combobox after having fill it
		final TreeSet treeSet = new TreeSet(items);	
		// The kept item sits at index 1, after the null item. Smaller values go in ahead of it
		// starting at index 1, and larger values are appended after it, so the whole list stays
		// sorted. Values that are not Comparable make the TreeSet throw.
		if (selectedItem != null) {
			
			treeSet.remove(selectedItem);
			
			int indx = 1;
			for (final Object item : treeSet) {
				
			if (((Comparable) selectedItem).compareTo(item)>0){
				comparatorCBox.insertItemAt(item, indx);
				indx++;
			} else {
				comparatorCBox.addItem(item);
			}	
			
		}
			
		} else { 
			for (final Object item : treeSet) {
				comparatorCBox.addItem(item);
			}
		}
	}


	/**
	 * Set the combobox list cell renderer
	 * @param renderer ListCellRenderer to be used with combobox JList
	 */
	@SuppressWarnings("rawtypes")
	public void setCustomComboBoxRenderer( final ListCellRenderer renderer ) {
		comparatorCBox.setRenderer( renderer );
	}

	/**
	 * Set the combobox list default cell renderer
	 */
	public void setDefaultComboBoxRenderer() {
		
		comparatorCBox.setRenderer(new DefaultListCellRenderer() {
			
			/**
			 *  {@inheritDoc}
			 */
			@SuppressWarnings({"rawtypes","unchecked"})
			public Component getListCellRendererComponent(JList list,Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Object renderValue = value;
				
				// null is shown as a single space so the "no filter" row keeps normal height.
				if ( value == null ) {
					
					renderValue = " ";
					
				} else if ( value instanceof String && ((String)value).trim().length() == 0 ) {
					
					// Blank strings are shown as "[ ]" so they can be told apart from the
					// no-filter row.
					renderValue = "[ ]";
					
				} else if ( value instanceof Date ) {
					
					final Calendar date = Calendar.getInstance();
					date.setTime( (Date)value );
					// A date at exactly midnight is shown without its time. Milliseconds are not
					// checked.
					if ( date.get( Calendar.HOUR_OF_DAY ) == 0 && 
							date.get( Calendar.MINUTE ) == 0 && 
							date.get( Calendar.SECOND ) == 0 ) {
						renderValue = DateFormat.getDateInstance().format( (Date)value );
					}
					else {
						renderValue = DateFormat.getInstance().format( (Date)value );
					}
				}
				// Call super method
				Component rendererComponent = super.getListCellRendererComponent(list,renderValue,index,isSelected,cellHasFocus);
				
				return rendererComponent;
			}
		});
	}	
	
	/**
	 * Check whether the data object matches the selected filter value
	 * @param value data object to check
	 * @return true if no filter is selected or the column value equals it
	 */
	public boolean isIncluded(GarnelioDataObject value) {
		final TableColumn tableColumn = getTableColumn();
		if ( tableColumn instanceof GarnelioTableColumn ) {
						
			// Get the item selected
			final Object filterItem = comparatorCBox.getSelectedItem();
			if ( filterItem != null ) {
				// Equality is checked against the raw column value, so the value types in the
				// model must match those getValue returns.
				return filterItem.equals(((GarnelioTableColumn)tableColumn).getValue(value));
			}
			else {
				return true;
			}
		}		
		return true;
	}	

	/**
	 * Clear the editor filter
	 */
	@Override
	public void clearFilter() {
		comparatorCBox.setSelectedItem( null );
	}

	/**
	 * Get the selected comboBox value
	 * @return the value selected in the filter combobox
	 */
	public Object getSelectedValue() {
		return comparatorCBox.getSelectedItem();
	}

	/**
	 * Select the value in the filter combobox
	 * @param value object to be selected in the filter combobox
	 */
	public void setSelectedValue( final Object value ) {
		// The model is filled first so that a value found in the data exists as an item before it
		// is selected.
		fillDataModel();
		comparatorCBox.setSelectedItem( value );
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void requestFocus() {
		comparatorCBox.requestFocusInWindow();
	}
}
