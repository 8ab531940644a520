package garnelio.osgi.jexlib.common.swing.table.header.filter.editor;

import com.jidesoft.combobox.CheckBoxListComboBox;
import com.jidesoft.combobox.MultiSelectListComboBox;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.header.filter.AbstractFilterColumnHeader;
import garnelio.osgi.jexlib.core.action.Retrievable;
import garnelio.osgi.jexlib.data.collection.manager.DataManagerCollection;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

/**
 * Implementation of {@link AbstractFilterEditor} to filter data by a list.
 * The filter contains checkbox to make a more complex data filter.
 *
 */
public class DataListMultiFilterEditor extends AbstractFilterEditor {

	/** ComboBox to select filter value */
	private final CheckBoxListComboBox comparatorCBox;
	/** {@link DefaultComboBoxModel} for comboBox */
	private final DefaultComboBoxModel comparatorCBoxModel;
	/** Unused flag, always false */
	private final boolean willBecomeVisble = false;

	/** Data Manager */
	private ListableDataManager dataManager;
	
	/**
	 * Constructor 
	 * @param tableColumn TableColumn instance on which the editor have to be applied
	 * @param data Collection of filterable data
	 */
	public DataListMultiFilterEditor( final TableColumn tableColumn, final Collection<GarnelioDataObject> data ) {
		this( tableColumn );
		this.dataManager = (ListableDataManager) new DataManagerCollection(data);
	}

	/**
	 * Constructor
	 * @param tableColumn TableColumn instance on which the editor have to be applied
	 * @param data Data Manager
	 */
	public DataListMultiFilterEditor( final TableColumn tableColumn, final ListableDataManager data ) {
		this( tableColumn );
		this.dataManager = data;
	}

	/**
	 * Constructor
	 * @param tableColumn TableColumn instance on which the editor have to be applied
	 */
	private DataListMultiFilterEditor( final TableColumn tableColumn ) {
		super( tableColumn );

		// If maxWidth is below 30, set it to 30
		if ( tableColumn.getMaxWidth() < 30 ) {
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

		// Create filter combobox model
		comparatorCBoxModel = new DefaultComboBoxModel();
				
		// Create filter combobox
		comparatorCBox = new CheckBoxListComboBox( comparatorCBoxModel ) {
			/**
			 * {@inheritDoc} 
			 */
			@Override
			protected void showPopupPanel() {
				// The model is rebuilt from the current data each time the popup opens. The
				// retriever skips null column values.
				fillDataModel( comparatorCBox, comparatorCBoxModel, new Retrievable<Set>() {

					/**
					 *  {@inheritDoc}
					 */
					@Override
					public Set get() {
						final Set items = new HashSet();
						
						if ( DataListMultiFilterEditor.this.getTableColumn() instanceof GarnelioTableColumn ) {
							for ( final Object dataObject : DataListMultiFilterEditor.this.dataManager ) {
										
								Object itemValue = null;
								
								itemValue = ((GarnelioTableColumn)getTableColumn()).getValue(dataObject);
								
								if ( itemValue != null ) {
									items.add(itemValue);
								}						
							}
							return items;	
						}
						return items;
					}					
				});
				
				super.showPopupPanel();
			}
		};

		comparatorCBox.setOpaque( true );
		// Not editable
		comparatorCBox.setEditable( false );

		// Remove keystroke F4
		comparatorCBox.getInputMap().remove( KeyStroke.getKeyStroke("F4") );

		// Keeps the checked items while the popup rebuilds the model around them.
		comparatorCBox.setClearSelectionOnListDataChanged( false );
		
		// Add selection listener
		comparatorCBox.addItemListener( new ItemListener() {			
			/**
			 * Update background color and tooltip, then refresh the table
			 */
			@Override
			public void itemStateChanged( final ItemEvent e ) {
				final Object[] selections = comparatorCBox.getSelectedObjects();					
				if ( selections.length > 0 ) {
					// if there is some selection, change background color
					comparatorCBox.setBackground( EXISTING_FILTER_COLOR );
					// Add selected object in  tooltip
					comparatorCBox.setToolTipText( selections.length + " item(s) selected" );						
				}
				else {
					comparatorCBox.setBackground( UIManager.getColor("ComboBox.background") );					
					comparatorCBox.setToolTipText( null );
				}
				// Refresh table content
				fireOptimizedRefresh( selections.length > 0 ? selections : null );
			}});
				
		setDefaultComboBoxRenderer();
	
		// Add combobox to panel
		panel.setLayout( new GridBagLayout() );
		panel.add(comparatorCBox, 
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
									   new Insets( 1, 0, 1, 0 ), 0, 0));
	}
	
	/**
	 * Fill the combobox model with the retrieved data, keeping the selected items
	 * @param comboBox Comboxo instance to fill
	 * @param model Model to fill
	 * @param retriever Retriever to get data
	 */
	@SuppressWarnings({"rawtypes","unchecked"})	
	public static void fillDataModel( final MultiSelectListComboBox comboBox, 
									   final DefaultComboBoxModel model, 
									   final Retrievable<Set> retriever) {
		// Only items that are currently selected stay in the model. Any element removed means the
		// index is decremented, so the element that moved into slot i is checked on the next pass.
		// A null element would throw in equals.
		final Object[] selections = comboBox.getSelectedObjects();
		// Get selected items and destroy unselected ones
		int i=0;
		while ( i < model.getSize() ) {
			boolean unselected = true;
			for ( final Object selection : selections ) {					
				if ( model.getElementAt( i ).equals( selection ) ) {
					unselected = false;
					break;
				}
			}
			if ( unselected ) {
				model.removeElementAt( i-- );
			}
			i++;
		}
		
		// Create a map and use a sort method to have a sorted map
		final Map<Object,Boolean> sortedElements = new TreeMap<Object,Boolean>( new Comparator<Object>() {
			/**
			 * Use the comparable interface instead of string to have a correct order
			 */
			@Override
			public int compare( final Object o1, final Object o2 ) {
				if ( o1 instanceof Comparable ) {
					// When o1 is Comparable the comparison goes straight to compareTo, so mixed
					// value types can throw ClassCastException and the null checks below are
					// skipped.
					return ((Comparable)o1).compareTo( o2 );
				}
				else if ( o1 == null ) {
					if ( o2 == null ) {
						return 0;
					}
					else {
						return -1;
					}
				}
				else if ( o2 == null ) {
					return 1;
				}
				else {
					// For values that are not Comparable, the order comes from their toString
					// text.
					return o1.toString().compareTo( o2.toString() );
				}				
			}});
		// Get the set of elements 
		final Set<Object> items = retriever.get();
			
		
		// Put it in the map
		if ( items != null ) {
			for ( final Object item : items ) {
				if ( item != null ) {
					sortedElements.put( item, Boolean.FALSE );
				}
			}
		}
		
		// Verify if some items has to be marked as selected 
		if ( selections.length > 0 ) {
			// Put selected items into the map
			for ( final Object item : selections ) {
				// Selected items are marked TRUE, so the map has one sorted run of all values with
				// the selected items flagged.
				sortedElements.put( item, Boolean.TRUE );
			}
			
			// Insert unselected items around the selected ones kept in the combo box
			int indx = 0;
			// indx counts every map entry, selected or not. Because the model holds selected items
			// only (none when they were set before the popup ever opened), inserting each item it
			// lacks at its place in the full sorted order keeps the model sorted. Example: map [a,B,c],
			// selected B, model [B]; a goes in at 0 giving [a,B], then c at 2 giving [a,B,c].
			for ( final Map.Entry<Object, Boolean> entry : sortedElements.entrySet() ) {
				if ( Boolean.FALSE.equals(entry.getValue()) || model.getIndexOf( entry.getKey() ) < 0 ) {
					model.insertElementAt( entry.getKey(), indx );
				}
				indx++;
			}

			// Select it again
			comboBox.setSelectedObjects( selections );			
		}
		else {
			// Put items into the combo box
			for ( final Object entry : sortedElements.keySet() ) {
				// With nothing selected the model is empty after the purge, so items are simply
				// appended in sorted order.
				model.insertElementAt( entry, model.getSize() );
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
		comparatorCBox.setRenderer( new DefaultListCellRenderer() {
			/**
			 * {@inheritDoc}
			 */
			@SuppressWarnings({"unchecked", "rawtypes"})
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
				Object renderValue = value;
				if ( value == null ) {
					renderValue = " ";
				}
				else if ( value instanceof String && ((String)value).trim().length() == 0 ) {
					renderValue = "[ ]";
				}
				else if ( value instanceof Date ) {
					final Calendar date = Calendar.getInstance();
					date.setTime( (Date)value );
					if ( date.get( Calendar.HOUR_OF_DAY ) == 0 && 
							date.get( Calendar.MINUTE ) == 0 && 
							date.get( Calendar.SECOND ) == 0 ) {
						renderValue = DateFormat.getDateInstance().format( (Date)value );
					}
					else {
						renderValue = DateFormat.getInstance().format( (Date)value );
					}
				}
				else if ( value instanceof  Object[] ) {
					final StringBuilder buffer = new StringBuilder();
					final Object[] valueList = (Object[])value;
					// An empty array becomes null, so the renderer shows it as blank text. A null
					// element inside the array would throw in toString.
					if ( valueList.length > 0 ) {
						for ( int i=0; i < valueList.length; i++ ) {
							final Object item = valueList[ i ];
							if ( item instanceof Date ) {
								final Date date = (Date)item;
								final Calendar dateCal = Calendar.getInstance();
								dateCal.setTime( date );
								if ( dateCal.get( Calendar.HOUR_OF_DAY ) == 0 && 
										dateCal.get( Calendar.MINUTE ) == 0 && 
										dateCal.get( Calendar.SECOND ) == 0 ) {
									buffer.append( DateFormat.getDateInstance().format( date ) );
								}
								else {
									buffer.append( DateFormat.getInstance().format( date ) );
								}
							}
							else {
								buffer.append( item.toString() );
							}

							if ( i < valueList.length - 1 ) {
								buffer.append( "," );
							}
						}
						renderValue = buffer.toString();
					}
					else {
						renderValue = null;
					}
				}
				
				// Call super method
				return super.getListCellRendererComponent( list, renderValue, index, isSelected, cellHasFocus );
			}});
	}
	
	/**
	 * Check whether the data object matches one of the selected filter values
	 * @param value data object to check
	 * @return true if the column value equals one of the selected items
	 */
	public boolean isIncluded(GarnelioDataObject value) {
		if ( getTableColumn() instanceof GarnelioTableColumn ) {
						
			// Get the items selected
			final Object[] filterItems = comparatorCBox.getSelectedObjects();
			// No selected items means no row matches. The fireOptimizedRefresh(null) above is what
			// signals that the filter is off.
			for ( final Object filterItem : filterItems ) {
				if ( filterItem.equals(((GarnelioTableColumn)getTableColumn()).getValue(value))) {
					return true;
				}
			}
			return false;
		}		
		return true;
	}

	/**
	 * Clear the editor filter
	 */
	@Override
	public void clearFilter() {
		comparatorCBox.setSelectedObjects( new Object[0] );
	}

	/**
	 * Get the selected comboBox value
	 * @return the value selected in the filter combobox
	 */
	public Object getSelectedValues() {
		return comparatorCBox.getSelectedObjects();
	}
	
	/**
	 * Select the value in the filter combobox
	 * @param value object to be selected in the filter combobox
	 */
	public void setSelectedValues( final Object value ) {
		// Values that are not Object[] are ignored, and the current selection stays as it is.
		if ( value instanceof Object[] ) {
			comparatorCBox.setSelectedObjects( (Object[])value );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void requestFocus() {
		comparatorCBox.requestFocusInWindow();
	}
}
