/*
 * Builds a titled filter panel with a select-all check box above either a combo box (single
 * selection) or a scrolling list (multiple selection). The selector is filled from a mutable data
 * manager, or from plain Swing models fed through addItem. User selections become a set of keys
 * passed to the registered callback, and checking select-all clears and locks the selector until a
 * click unlocks it. The selection is saved and restored as PropertyData through a
 * FilterPropertyRetriever, and keys whose items are not loaded yet are held until addItem brings
 * them. In multiple mode an optional inner panel stores named selections in a shared PropertyData
 * and reapplies one when it is picked.
 */
package garnelio.osgi.jexlib.common.swing.component.panel;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.component.data.model.DataManagerComboModel;
import garnelio.osgi.jexlib.common.swing.component.data.model.DataManagerListModel;
import garnelio.osgi.jexlib.core.action.Executable;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.manager.DataManagerProxySorter;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.properties.MutableListDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * Display {@link JCheckBox} on top of a {@link JComboBox} or a {@link JList} in function of the selection type.<br />
 * The generic is used to speed up access when needed using the {@link #getPropertyData()} method to identify data quickly.<br />
 * Example :<br />
 * <ul>
 * <li>If a JComboBox is filled with GarnelioDataObject&lt;String&gt; then your generic should be &lt;String&gt;</li>
 * <li>If a JComboBox is filled with GarnelioDataObject&lt;Long&gt; then your generic should be &lt;Long&gt;</li>
 * </ul>
 * 
 * <p>
 * Property System can store multiple filter sets for quick set switching as individual set. To use it use the {@link #installSetManager(PropertyData)} to enable the set manager
 * from the {@link #getPropertyData()} and {@link #setPropertyData(PropertyData)} methods.<br />
 * But if you don't want to enable the set manager or you just want to restore the current selection call {@link #getSetPropertyData()} to store the current filter or
 * {@link #setSetPropertyData(PropertyData)} to restore a previous state.
 * </p>
 * 
 * 
 * @param <K> The generic type used to identify data quickly.
 */
public class JExternalFilterPanel<K> extends JPanel implements Propertyable 
{
	/**
	 * How to handle selection in the main JComponent of the JExternalFilterPanel:
	 * - SINGLE_SELECTION : Use a {@link JComboBox} and disallow multiple selection
	 * - MULTIPLE_SELECTION : Use a {@link JList} and allow multiple selection
	 * 
	 */
	public static enum FilterSelectionType
	{
		/**
		 * Shown as a JComboBox. installSetManager ignores this mode and setSelectedItems does
		 * nothing in it, so restored keys are only applied through addItem.
		 */
		SINGLE_SELECTION,
		/**
		 * Shown as a JList in a scroll pane; the only mode that accepts the set manager.
		 */
		MULTIPLE_SELECTION
	}
	
	/**
	 * This interface allow you to customize the way you store the selection into the configuration files for backups/workspace snaphsots/etc.
	 * 
	 * @param <K> The generic type
	 */
	public static interface FilterPropertyRetriever<K>
	{
		/**
		 * Create an Object from the given Key.
		 * 
		 * @param key The key of the {@link GarnelioDataObject} held in the selector
		 * 
		 * @return The selectable object that uniquely identify the key
		 */
		public Object create(K key);
		
		/**
		 * Restore the object from a given Object.
		 * 
		 * @param o the Object given by the serialized data
		 * 
		 * @return The unique key built from the given object
		 */
		public K get(Object o);
	}
	
	/**
	 * Inner class used to create the set manager.
	 * 
	 *
	 */
	private class FilterSetPanel extends JPanel
	{
		/**
		 * These buttons and the combo are created once in the constructor and only moved between
		 * the two layouts that buildPanel chooses.
		 */
		private final JButton createButton;
        private final JButton saveButton;
        private final JButton cancelCreateButton;
        private final JButton deleteButton;
        private final JTextField createTextField;
        private final JComboBox setComboBox;
        
        /**
         * True while a new set name is being typed: buildPanel then shows the text field instead
         * of the combo, and saveSet stores under the typed name instead of the selected one.
         */
        private boolean creationMode;
        @SuppressWarnings("unused")
        private int propagationId;
        
        /**
         * Holds one child PropertyData per set name, each produced by getSetPropertyData of the
         * enclosing panel.
         */
        private final PropertyData setsPD;
        /**
         * Kept in a field so each write made by this panel can detach it first; otherwise every
         * own write would trigger a full combo rebuild.
         */
        private final PropertyChangeListener propertyChangeListener;
        /**
         * Kept in a field so rebuildCombo can detach it while repopulating the combo.
         */
        private ActionListener setComboActionListener;
        
        public FilterSetPanel(final PropertyData setPD)
        {
        	super();
        	
        	setsPD = setPD;
        	// Changes made to setsPD from elsewhere rebuild the combo from the stored keys.
        	setsPD.getPropertyDataSupport().addPropertyChangeListener(propertyChangeListener = new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent evt)
				{
					rebuildCombo((PropertyData) evt.getNewValue());
				}
			});
        	
        	creationMode = false;
            createButton = new JButton();
            saveButton = new JButton();
            cancelCreateButton = new JButton();
            deleteButton = new JButton();
            createTextField = new JTextField();
            setComboBox = new JComboBox();
            
            // initComponents must run before rebuildCombo, because it creates the model and the
            // action listener that rebuildCombo detaches and reattaches.
            initComponents();
            rebuildCombo(setPD);
        }
        
        private void rebuildCombo(PropertyData propertyData)
        {
        	// Read before the model is emptied so the same set can be selected again after
        	// repopulation.
        	String selectedSet = getSelectedSet();
        	// Detaching stops the removals, additions and reselection from firing the listener,
        	// which would otherwise apply a stored set to the filter and change the button states.
        	setComboBox.removeActionListener(setComboActionListener);
        	((DefaultComboBoxModel) setComboBox.getModel()).removeAllElements();
        	for (String setName : setsPD.getAllKeys())
        		((DefaultComboBoxModel) setComboBox.getModel()).addElement(setName);
        	if (selectedSet != null)
        		setComboBox.setSelectedItem(selectedSet);
        	setComboBox.addActionListener(setComboActionListener);
        }
        
        private void initComponents()
        {
        	// Runs before the action map lookups below, which fetch entries named after the
        	// annotated methods of this panel.
        	ActionInjector.inject(this);

            Insets zeroInsets = new Insets(0, 0, 0, 0);
            
            createButton.setAction(getActionMap().get("createSet"));
            createButton.setMargin(zeroInsets);
            createButton.setFocusable(false);
            
            saveButton.setAction(getActionMap().get("saveSet"));
            saveButton.setMargin(zeroInsets);
            // Save and delete start disabled; the combo listener enables them once a set is
            // selected.
            saveButton.setEnabled(false);
            saveButton.setFocusable(false);
            
            cancelCreateButton.setAction(getActionMap().get("cancelCreateSet"));
            cancelCreateButton.setMargin(zeroInsets);
            cancelCreateButton.setFocusable(false);
            
            deleteButton.setAction(getActionMap().get("deleteSet"));
            deleteButton.setMargin(zeroInsets);
            deleteButton.setEnabled(false);
            deleteButton.setFocusable(false);
            
            // A plain DefaultComboBoxModel, which rebuildCombo and the set actions cast to and
            // edit directly.
            setComboBox.setModel(new DefaultComboBoxModel());
            setComboBox.addActionListener(setComboActionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Picking a set replaces the current filter with its stored selection through
					// setSetPropertyData; a null selection, as after emptying the model, only
					// disables save and delete.
					String selectedSet = (String) setComboBox.getSelectedItem();
					if (selectedSet != null)
					{
						PropertyData setProperties = setsPD.getPropertyData(selectedSet);
						setSetPropertyData(setProperties);
						
						saveButton.setEnabled(true);
	            		deleteButton.setEnabled(true);
					}
					else
					{
						saveButton.setEnabled(false);
	            		deleteButton.setEnabled(false);
					}
				}
			});
            
            createTextField.getDocument().addDocumentListener(new DocumentListener()
            {
				private void update()
				{
					// In creation mode save needs a non-empty name; outside it save is enabled.
					// Example: typing a then deleting it disables save only while creating.
					saveButton.setEnabled(!creationMode || (createTextField.getText().length() > 0));
				}
				
				@Override
				public void removeUpdate(DocumentEvent e)
				{
					update();
				}
				
				@Override
				public void insertUpdate(DocumentEvent e)
				{
					update();
				}
				
				@Override
				public void changedUpdate(DocumentEvent e)
				{
					update();
				}
			});
            
            buildPanel();
        }
        
        private void buildPanel()
        {
        	// Every child is removed so the shared buttons can be re-added under the new layout;
        	// revalidate then lays the panel out again.
        	removeAll();
        	
        	if (!creationMode)
        	{
        		// Normal mode: the combo on a full-width first row, then save, delete and create
        		// in three equal columns.
        		setLayout(new MigLayout("ins 0, gap 0", "[fill, grow][fill, grow][fill, grow]"));
        		add(setComboBox, "grow, wrap, spanx 3");
        		add(saveButton);
        		add(deleteButton);
        		add(createButton);
        	}
        	else
        	{
        		// Creation mode: the name field on a full-width first row, then save and cancel.
        		setLayout(new MigLayout("ins 0, gap 0", "[fill, grow][fill, grow]"));
        		add(createTextField, "grow, wrap, spanx 2");
        		add(saveButton);
        		add(cancelCreateButton);
        	}
        	revalidate();
        }
        
        @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "ExternalFilter")
        private void createSet()
		{
			// creationMode is set before the field is cleared so the document listener, if the
			// clear fires it, sees creation mode and disables save until a name is typed.
			creationMode = true;
			createTextField.setText("");
        	buildPanel();
		}

		@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "ExternalFilter")
		private void deleteSet()
		{
			// The listener is detached around the removal so the change does not rebuild the
			// combo; the matching entry is then removed from the combo by hand.
			String selectedSet = getSelectedSet();
        	
			setsPD.getPropertyDataSupport().removePropertyChangeListener(propertyChangeListener);
			setsPD.removeProperty(selectedSet);
			setsPD.getPropertyDataSupport().addPropertyChangeListener(propertyChangeListener);

        	((DefaultComboBoxModel) setComboBox.getModel()).removeElement(selectedSet);
		}
		
		@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "ExternalFilter")
		private void saveSet()
		{
			// In creation mode an empty name does nothing and the panel stays in creation mode.
			if (creationMode)
			{
				String newSetName = createTextField.getText();
				if (!newSetName.isEmpty())
				{
					// New name: the current filter is stored, then the name is added and selected
					// in the combo; selecting it fires the combo listener, which reapplies the
					// just-stored filter and enables save and delete.
					if (!setsPD.isPropertyData(newSetName))
					{
						setsPD.getPropertyDataSupport().removePropertyChangeListener(propertyChangeListener);
						setsPD.setPropertyData(newSetName, getSetPropertyData());
						setsPD.getPropertyDataSupport().addPropertyChangeListener(propertyChangeListener);
						
						((DefaultComboBoxModel) setComboBox.getModel()).addElement(newSetName);
						((DefaultComboBoxModel) setComboBox.getModel()).setSelectedItem(newSetName);
					}
					else
					{
						// Existing name: its stored filter is overwritten, and the combo, which
						// already lists the name, is left as it is.
						setsPD.getPropertyDataSupport().removePropertyChangeListener(propertyChangeListener);
						setsPD.setPropertyData(newSetName, getSetPropertyData());
						setsPD.getPropertyDataSupport().addPropertyChangeListener(propertyChangeListener);
					}
					// In both cases the panel returns to the combo layout.
					creationMode = false;
					buildPanel();
				}
			}
			else
			{
				// Outside creation mode save overwrites the selected set with the current filter;
				// with no set selected nothing is stored.
				String selectedSet = (String) setComboBox.getSelectedItem();
	        	if (selectedSet != null)
	        	{
	        		setsPD.getPropertyDataSupport().removePropertyChangeListener(propertyChangeListener);
	    			setsPD.setPropertyData(selectedSet, getSetPropertyData());
	    			setsPD.getPropertyDataSupport().addPropertyChangeListener(propertyChangeListener);
	        	}
			}
		}
		
		@JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "ExternalFilter")
		private void cancelCreateSet()
		{
			// creationMode is cleared before the text, so the document listener, if it fires,
			// re-enables save.
			creationMode = false;
			createTextField.setText("");
			buildPanel();
		}
		
		public PropertyData getSetsProperties()
		{
			return setsPD;
		}
		
		/**
		 * Returns the combo's current name, or null when the combo is empty or has no selection.
		 */
		public String getSelectedSet()
		{
			if (setComboBox.getSelectedItem() != null)
				return (String) setComboBox.getSelectedItem();
			else
				return null;
		}
		
		/**
		 * Reads one entry in the layout written by getPropertyData: a setName string and a
		 * setProperty child. A name already stored keeps its current data, so restoring never
		 * overwrites a set. A null entry is ignored.
		 */
		public void restoreSet(PropertyData propertyData)
		{
			if (propertyData != null)
			{
				String setName = propertyData.getString("setName");
				if (!setsPD.isPropertyData(setName))
				{
					setsPD.getPropertyDataSupport().removePropertyChangeListener(propertyChangeListener);
					setsPD.setPropertyData(setName, propertyData.getPropertyData("setProperty"));
					setsPD.getPropertyDataSupport().addPropertyChangeListener(propertyChangeListener);
					((DefaultComboBoxModel) setComboBox.getModel()).addElement(setName);
				}
			}
		}
		
		/**
		 * Selecting a name fires the combo listener, which applies that set to the filter.
		 */
		public void setSelectedSet(String set)
		{
			setComboBox.setSelectedItem(set);
		}
        
    }
    
    /**
     * Receives the keys of the new selection. It is called without a null check, so it must be set
     * before the user can select.
     */
    private Executable<Set<K>> onSelectValueExecutable;
    /**
     * Run after the select-all box becomes checked, not on unchecking; may stay null.
     */
    private Runnable onSelectAllRunnable;
    /**
     * Only the selector matching filterSelectionType is created and the other stays null, which is
     * why every method switches on the type before touching one.
     */
    private JList list;
    private JComboBox comboBox;
    private JCheckBox selectAllCheckBox;
    /**
     * May be null; initComponents then falls back to plain Swing models, and addItem and
     * removeItem edit those models instead of a data manager.
     */
    private final MutableListDataManager dataManagerSource;
    /**
     * Optional; when set, the data manager is shown through a proxy and a sorter instead of
     * directly.
     */
    private final Comparator comparator;
	private final FilterSelectionType filterSelectionType;
    private final String title;
    /**
     * These listener objects are built once in initListeners and reused by installListeners and
     * destroyListeners, so the same instances can be removed and added again.
     */
    private transient ListSelectionListener listSelectionListener;
    private transient MouseListener listMouseListener;
    private transient ItemListener comboItemListener;
    private transient MouseListener comboMouseListener;
    
    /**
     * Keys restored from saved properties, kept until the user clicks the selector or the
     * select-all box, and used by addItem to select items that arrive later.
     */
    private final Set<K> savedSelectedItems = new HashSet<K>();
    /**
     * Without a retriever getSetPropertyData returns empty data, setSetPropertyData does nothing
     * and addItem restores nothing.
     */
    private FilterPropertyRetriever<K> propertyRetriever;
	/**
	 * When false, unlocking a selector locked by select-all needs a double click.
	 */
	private boolean allowSingleClickToUnlock = false;
    
    /**
     * Tracks registration so installListeners never adds the same listeners twice.
     */
    private boolean listenersInstalled = false;
    
    /**
     * Null unless installSetManager ran in multiple-selection mode; getPropertyData and
     * setPropertyData switch format on it.
     */
    private FilterSetPanel filterSetPanel;

    public JExternalFilterPanel(String title, FilterSelectionType filterSelectionType)
    {
       // No data manager: items are supplied through addItem into default models.
       this(title, filterSelectionType, null, null);
    }

	public JExternalFilterPanel(String title, FilterSelectionType filterSelectionType, MutableListDataManager<K, ? extends GarnelioDataObject<K>> dataManagerSource)
	{
		this(title, filterSelectionType, dataManagerSource, null);
	}
	
	public JExternalFilterPanel(String title, FilterSelectionType filterSelectionType, MutableListDataManager<K, ? extends GarnelioDataObject<K>> dataManagerSource, Comparator objectComparator)
	{
		this.filterSelectionType = filterSelectionType;
		this.title = title;
		this.dataManagerSource = dataManagerSource;
		this.comparator = objectComparator;
		// Components come first because the listeners built next use comboBox, list and
		// selectAllCheckBox.
		initComponents();
		initListeners();
	}
	
	public void installSetManager(PropertyData propertyData)
	{
		// Single-selection panels ignore the call, so no set manager is shown.
		if (FilterSelectionType.MULTIPLE_SELECTION.equals(filterSelectionType))
		{
			// A null argument starts an empty set store.
			if (propertyData == null)
				propertyData = new PropertyData();
			
			filterSetPanel = new FilterSetPanel(propertyData);
			
			// The layout gains two rows below the check box and selector, a separator and the set
			// panel, while the selector row keeps taking the extra height.
			setLayout(new MigLayout("ins 0, wrap", "fill, grow", "[][fill, grow][][]"));
			add(new JSeparator(SwingConstants.HORIZONTAL), "growx");
			add(filterSetPanel);
		}
	}

    private void initComponents()
    {
        // Two rows: the select-all box, then the selector, which grows to fill.
        setLayout(new MigLayout("ins 0, wrap", "fill, grow", "[][fill, grow]"));
        
        setBorder(BorderFactory.createTitledBorder(title));
        selectAllCheckBox = new JCheckBox(new AbstractAction()
        {
			{
                putValue(NAME, "Select all");
            }
            
            public void actionPerformed(ActionEvent e)
            {
                JCheckBox checkBox = (JCheckBox) e.getSource();
                
                // Checking clears and disables the selector, so the panel means all items;
                // unchecking only re-enables it and leaves the selection empty.
                switch (filterSelectionType)
                {
                	case SINGLE_SELECTION :
                		if (checkBox.isSelected())
                		{
                			// Setting null deselects without an ItemEvent.SELECTED, so the
                			// selection callback is not called here.
                			comboBox.setSelectedItem(null);
                			comboBox.setEnabled(false);
                		}
                		else
                		{
                			comboBox.setEnabled(true);
                		}
                		break;
                		
                	case MULTIPLE_SELECTION :
                		if (checkBox.isSelected())
                		{
                			// If rows were selected and listeners are installed, clearing fires
                			// the selection callback with an empty key set before the runnable
                			// below runs.
                			list.clearSelection();
                			list.setEnabled(false);
                		}
                		else
                		{
                			list.setEnabled(true);
                		}
                		break;
                		
                	default :
                		break;
                }
                
                if (checkBox.isSelected() && onSelectAllRunnable != null)
                	onSelectAllRunnable.run();
            }
        });
        // Only a real mouse click clears the pending restored keys. doClick, used by setSelectAll
        // and the unlock listeners, fires the action but no mouse event, so it keeps them.
        selectAllCheckBox.addMouseListener(new MouseAdapter()
        {
        	@Override
        	public void mouseClicked(MouseEvent e)
        	{
        		savedSelectedItems.clear();
        	}
        });
        
        selectAllCheckBox.setFocusable(false);
        add(selectAllCheckBox);
        
        switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
		    	if (dataManagerSource != null)
		    	{
		    		if (comparator != null)
		    		{
		    			// With a comparator the source is wrapped in a proxy and a sorter, and the
		    			// combo model is built on the sorter.
		    			DataManagerProxy dataManagerProxy = new DataManagerProxy(dataManagerSource);
		    			DataManagerProxySorter dataManagerProxySorter = new DataManagerProxySorter(dataManagerProxy, comparator);
		    			comboBox = new JComboBox(new DataManagerComboModel(dataManagerProxySorter));
		    		}
		    		else
		    			comboBox = new JComboBox(new DataManagerComboModel(dataManagerSource));
		    	}
		    	else
		    	{
		    		// Without a data manager the combo starts empty and is filled through addItem.
		    		comboBox = new JComboBox(new DefaultComboBoxModel());
		    	}
		        
		        add(comboBox);
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	if (dataManagerSource != null)
		    	{
		    		if (comparator != null)
		    		{
		    			DataManagerProxy dataManagerProxy = new DataManagerProxy(dataManagerSource);
		    			DataManagerProxySorter dataManagerProxySorter = new DataManagerProxySorter(dataManagerProxy, comparator);
		    			list = new JList(new DataManagerListModel(dataManagerProxySorter));
		    		}
		    		else
		    			list = new JList(new DataManagerListModel(dataManagerSource));
		    	}
		    	else
		    	{
		    		list = new JList(new DefaultListModel());
		    	}
		        
		        // Vertical scrolling only. The border pairs the look-and-feel text field border
		        // with three pixels of padding.
		        JScrollPane scrollPane = new JScrollPane(list);
		        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		        scrollPane.setBorder(BorderFactory.createCompoundBorder(
		        		UIManager.getBorder("TextField.border"), 
		        		BorderFactory.createEmptyBorder(3, 3, 3, 3)));
		        scrollPane.setBackground(list.getBackground());
		        add(scrollPane);
		        break;
		    	
		    default :
		    	break;
        }
    }
    
    /**
     * Allow injection of Decorator to change what appear in the list/combobox
     * 
     * @param listCellRenderer
     */
    public void setListCellRenderer(ListCellRenderer listCellRenderer)
    {
    	// The renderer goes to whichever selector exists for the type.
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
		        comboBox.setRenderer(listCellRenderer);
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		        list.setCellRenderer(listCellRenderer);
		    	break;
		    	
		    default :
		    	break;
        }
    }
    
    private void initListeners()
    {
    	// Builds the listener objects for the active selector only; installListeners at the end
    	// registers them.
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		comboItemListener = 
		        		new ItemListener()
		        		{
							public void itemStateChanged(ItemEvent e)
							{
								// Only SELECTED events count, so deselecting the old item or
								// clearing to null reports nothing. A change from A to B reports
								// the key of B once.
								if (ItemEvent.SELECTED == e.getStateChange())
								{
									JComboBox comboBox = ((JComboBox)e.getSource());
									Object obj = comboBox.getSelectedItem();
									Set<K> selected = new HashSet<K>();
									
									// With a data-manager model the object's identifier is the
									// key; otherwise the item itself is cast to K.
									if (comboBox.getModel() instanceof DataManagerComboModel && obj instanceof GarnelioDataObject)
										selected.add(((GarnelioDataObject<K>)obj).getIdentifier());
									else
										selected.add((K) obj);
								
									onSelectValueExecutable.execute(selected);
								}
							}
		        		};
		        
		        comboMouseListener =
		        		new MouseAdapter()
		        		{
		        			@Override
		                    public void mouseClicked(MouseEvent e)
		                    {
		                        // While locked by select-all, a click of the required count (1 if
		                        // single-click unlock is allowed, else 2) unchecks the box, which
		                        // re-enables the combo, and opens the popup; a click of another
		                        // count does nothing. While unlocked, any click drops pending
		                        // restored keys.
		                        if (isSelectAll() && e.getClickCount() == (allowSingleClickToUnlock ? 1 : 2))
		                        {
		                        	selectAllCheckBox.doClick();
		                        	comboBox.showPopup();
		                        }
		                        else if (!isSelectAll())
		                        {
		                        	clearSavedSelectedItems();
		                        }
		                    }
		        		};
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	listSelectionListener = 
		    			new ListSelectionListener()
		    			{
							public void valueChanged(ListSelectionEvent e)
							{
								// Waits for the final non-adjusting event so a drag or a batch
								// selection reports once.
								if (!e.getValueIsAdjusting())
								{
									JList list = (JList) e.getSource();
									Set<K> selected = new HashSet<K>();
									// Example: with a data-manager model, rows for keys 3 and 7
									// selected give {3, 7}; an empty selection gives an empty set.
									for (Object obj : list.getSelectedValues())
									{
										if (list.getModel() instanceof DataManagerListModel && obj instanceof GarnelioDataObject)
											selected.add(((GarnelioDataObject<K>)obj).getIdentifier());
										else
											selected.add((K) obj);
									}
									onSelectValueExecutable.execute(selected);
								}
							}
		    			};
		    	listMouseListener =
		    			new MouseAdapter()
		        		{
		        			@Override
		                    public void mouseClicked(MouseEvent e)
		                    {
		                        // locationToIndex returns -1 only for an empty list; a click below
		                        // the last row maps to the nearest row.
		                        int index = list.locationToIndex(e.getPoint());
	
		                        if (index != -1)
		                        {
		                            // Unlocking unchecks select-all, which re-enables the list,
		                            // then selects the clicked row, which fires the selection
		                            // listener with that row's key.
		                            if (isSelectAll() && e.getClickCount() == (allowSingleClickToUnlock ? 1 : 2))
		                            {
		                            	selectAllCheckBox.doClick();
		                            	list.setSelectionInterval(index, index);
		                            }
		                            else if (!isSelectAll())
		                            {
		                            	clearSavedSelectedItems();
		                            }
		                        }
		                    }
		        		};
		    	break;
		    	
		    default :
		    	break;
        }
    	
    	installListeners();
    }
    
    public void installListeners()
    {
    	// Without this, a second call would register each listener twice and report each selection
    	// twice.
    	if (listenersInstalled)
    		destroyListeners();
    	
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		comboBox.addItemListener(comboItemListener);
        		comboBox.addMouseListener(comboMouseListener);
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	list.addMouseListener(listMouseListener);
		    	list.addListSelectionListener(listSelectionListener);
		    	break;
		    	
		    default :
		    	break;
        }
    	
    	listenersInstalled = true;
    }
    
    public void destroyListeners()
    {
    	// Lets callers change the selection without triggering callbacks; installListeners puts
    	// the same objects back.
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		comboBox.removeItemListener(comboItemListener);
        		comboBox.removeMouseListener(comboMouseListener);
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	list.removeMouseListener(listMouseListener);
		    	list.removeListSelectionListener(listSelectionListener);
		    	break;
		    	
		    default :
		    	break;
        }
    	
    	listenersInstalled = false;
    }

    public void setOnSelectExecutable(final Executable<Set<K>> onSelectValueExecutable)
    {
        this.onSelectValueExecutable = onSelectValueExecutable;
    }
    
    public void setOnSelectAllRunnable(final Runnable onSelectAllRunnable)
    {
    	this.onSelectAllRunnable = onSelectAllRunnable;
    }
    
    public boolean isSelectAll()
    {
        return selectAllCheckBox.isSelected();
    }
    
    public void setSelectAll(boolean selectAll)
    {
    	// Clicks only when the state must change, so the check box action runs (clearing and
    	// locking, or unlocking) and the select-all runnable fires on checking.
    	if ((selectAll && !isSelectAll()) || (!selectAll && isSelectAll()))
    		selectAllCheckBox.doClick();
    }
    
    public Object[] getSelectedItems()
    {
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		// getSelectedObjects gives an array of zero or one element.
        		return comboBox.getSelectedObjects();

		    case MULTIPLE_SELECTION :
		    	return list.getSelectedValues();
		    	
		    default :
		    	return null;
        }
    }
    
    public int getItemCount()
    {
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		return comboBox.getModel().getSize();

		    case MULTIPLE_SELECTION :
		    	return list.getModel().getSize();
		    	
		    default :
		    	return 0;
        }
    }
    
    public int getSelectedItemCount()
    {
    	// Null comes only from the default branch and counts as zero.
    	Object[] items = getSelectedItems();
    	return items != null ? items.length : 0;
    }
    
    public ListCellRenderer getFilterComponentRenderer()
    {
        ListCellRenderer listCellRenderer;
    	
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
		    	listCellRenderer = comboBox.getRenderer();
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	listCellRenderer = list.getCellRenderer();
		    	break;
		    	
		    default :
		    	listCellRenderer = null;
		    	break;
        }
    	
        return listCellRenderer;
    }
    
    public void clearSelection()
    {
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		// Index -1 empties the combo selection without a SELECTED event, so no callback
        		// fires.
        		comboBox.setSelectedIndex(-1);
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	// Fires the selection callback with an empty set when rows were selected.
		    	list.clearSelection();
		    	break;
        }
    }
    
    public void setSelectedItem(Object item)
    {
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		// A default model accepts the item as given. A data-manager model selects a data
        		// object directly, or looks a key up and selects its object, leaving the selection
        		// unchanged for an unknown key.
        		if (comboBox.getModel() instanceof DefaultComboBoxModel)
            	{
            		comboBox.setSelectedItem(item);
            	}
            	else if (comboBox.getModel() instanceof DataManagerComboModel)
            	{
            		ListableDataManager dataManager = ((DataManagerComboModel) comboBox.getModel()).getDataManager();
            		
            		if (item instanceof GarnelioDataObject)
            			comboBox.setSelectedItem(item);
            		else if (dataManager.hasDataObjectKey(item))
            			comboBox.setSelectedItem(dataManager.getDataObject(item));
            	}
            	// Select-all is turned off even when nothing was found, and unchecking it
            	// re-enables the combo.
            	setSelectAll(false);
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	// Multiple mode adds to the current selection instead of replacing it, scrolls the
		    	// row into view and turns select-all off only when the item was found.
		    	int index = -1;
            	
            	if (list.getModel() instanceof DefaultListModel)
            	{
            		index = ((DefaultListModel) list.getModel()).indexOf(item);
            	}
            	else if (list.getModel() instanceof DataManagerListModel)
            	{
            		ListableDataManager dataManager = ((DataManagerListModel) list.getModel()).getDataManager();
            		
            		if (item instanceof GarnelioDataObject)
                        index = dataManager.getDataObjectIndex((GarnelioDataObject<K>) item);
                	else
                        index = dataManager.getDataObjectKeyIndex((K) item);
            	}
            	
            	if (index != -1)
            	{
            		list.addSelectionInterval(index, index);
            		list.scrollRectToVisible(list.getCellBounds(index, index));
            		setSelectAll(false);
            	}
		    	break;
        }
    }
    
    /**
     * Replaces the list selection with the rows matching the items and skips any not found;
     * single-selection mode does nothing here.
     */
    private void setSelectedItems(Collection<Object> items)
    {
    	switch (filterSelectionType)
        {
		    case MULTIPLE_SELECTION :
		    	List<Integer> indexList = new ArrayList<Integer>();
		        int index;
		        
		        for (Object item : items)
		        {
		            index = -1;
		            
		            if (list.getModel() instanceof DefaultListModel)
		            {
		                index = ((DefaultListModel) list.getModel()).indexOf(item);
		            }
		            else if (list.getModel() instanceof DataManagerListModel)
		            {
		                ListableDataManager dataManager = ((DataManagerListModel) list.getModel()).getDataManager();
		                
		                if (item instanceof GarnelioDataObject)
		                    index = dataManager.getDataObjectIndex((GarnelioDataObject<K>) item);
		                else
		                    index = dataManager.getDataObjectKeyIndex((K) item);
		            }
		            
		            if (index != -1)
		            {
		                indexList.add(index);
		            }
		        }
		        
		        if (indexList.size() > 0)
		        {
		            int[] indices = new int[indexList.size()];
		            
		            for (int i = 0; i < indexList.size(); i++)
		            {
		                indices[i] = indexList.get(i).intValue();
		            }
		            
		            // For several indices the adjusting flag makes the list listener wait for the
		            // call below, so the callback runs once with the whole set.
		            if (indices.length > 1)
		            	list.setValueIsAdjusting(true);
		            
		            list.setSelectedIndices(indices);
		            // Clearing the flag delivers the single final event; with one index the flag
		            // was never set, and setSelectedIndices already reported it.
		            list.setValueIsAdjusting(false);
		            
		            // Scrolls to the row of the last matched item in input order. Example: items
		            // a, x, b with x missing give indices for a and b and scroll to b.
		            list.scrollRectToVisible(list.getCellBounds(indices[indices.length - 1], indices[indices.length - 1]));
		        }
		        
		        // Select-all is turned off even when no item matched.
		        setSelectAll(false);
		    	break;
		    	
		    default :
		    	break;
        }
    }
    
    public boolean removeItem(Object o)
    {
    	// True only when the item was present and removed. Default models match by equality;
    	// data-manager models match by data object or by key, and removal goes to
    	// dataManagerSource.
    	boolean removed = false;
    	
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
		    	if (comboBox.getModel() instanceof DefaultComboBoxModel)
	            {
	                if (((DefaultComboBoxModel) comboBox.getModel()).getIndexOf(o) != -1)
	                {
	                	((DefaultComboBoxModel) comboBox.getModel()).removeElement(o);
	                    removed = true;
	                }
	            }
	            else if (comboBox.getModel() instanceof DataManagerComboModel)
	            {
	                if (o instanceof GarnelioDataObject)
	                {
	                    if (dataManagerSource.hasDataObject((GarnelioDataObject<K>) o))
	                    {
	                    	dataManagerSource.removeDataObject((GarnelioDataObject<K>) o);
	                        removed = true;
	                    }
	                }
	                else if (dataManagerSource.hasDataObjectKey((K) o))
	                {
	                	dataManagerSource.removeDataObjectKey((K) o);
	                    removed = true;
	                }
	            }
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	if (list.getModel() instanceof DefaultListModel)
	            {
	                if (((DefaultListModel) list.getModel()).contains(o))
	                {
	                	((DefaultListModel) list.getModel()).removeElement(o);
	                    removed = true;
	                }
	            }
	            else if (list.getModel() instanceof DataManagerListModel)
	            {
	                if (o instanceof GarnelioDataObject)
	                {
	                    if (dataManagerSource.hasDataObject((GarnelioDataObject<K>) o))
	                    {
	                    	dataManagerSource.removeDataObject((GarnelioDataObject<K>) o);
	                        removed = true;
	                    }
	                }
	                else if (dataManagerSource.hasDataObjectKey((K) o))
                    {
                    	dataManagerSource.removeDataObjectKey((K) o);
                        removed = true;
                    }
	            }
		    	break;
		    	
		    default :
		    	break;
        }
    	
    	return removed;
    }
    
    public void removeAllItems()
    {
    	// Empties the default model, or removes every object from dataManagerSource.
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		if (comboBox.getModel() instanceof DefaultComboBoxModel)
	            	((DefaultComboBoxModel) comboBox.getModel()).removeAllElements();
	            else if (comboBox.getModel() instanceof DataManagerComboModel)
	            	dataManagerSource.removeAllDataObject();
		    	break;
		    	
		    case MULTIPLE_SELECTION :
		    	if (list.getModel() instanceof DefaultListModel)
	            	((DefaultListModel) list.getModel()).removeAllElements();
	            else if (list.getModel() instanceof DataManagerListModel)
	            	dataManagerSource.removeAllDataObject();
		    	break;
		    	
		    default :
		    	break;
        }
    }
    
    public boolean addItem(Object item)
    {
    	// Null is rejected before any model is touched and before restoration.
    	if (item == null)
            return false;
    	
    	boolean added = false;
    	
    	switch (filterSelectionType)
        {
        	case SINGLE_SELECTION :
        		 if (comboBox.getModel() instanceof DefaultComboBoxModel)
	             {
	                 DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
	                 
	                 if (model.getIndexOf(item) == -1)
	                 {
	                     // Inserting at the current size appends; an item equal to one already
	                     // present is skipped.
	                     model.insertElementAt(item, model.getSize());
	                     added = true;
	                 }
	             }
	             else if (comboBox.getModel() instanceof DataManagerComboModel)
	             {
	                 // In the data-manager case the item must be an GarnelioDataObject, or the cast
	                 // fails; duplicates are detected by identifier, not by equality.
	                 if (!dataManagerSource.hasDataObjectKey(((GarnelioDataObject<K>) item).getIdentifier()))
	                 {
	                	 dataManagerSource.addDataObject((GarnelioDataObject<K>) item);
	                     added = true;
	                 }
	             }
	         	break;
		    	
		    case MULTIPLE_SELECTION :
		    	 if (list.getModel() instanceof DefaultListModel)
	             {
	                 DefaultListModel model = (DefaultListModel) list.getModel();
	                 
	                 if (!model.contains(item))
	                 {
	                     model.addElement(item);
	                     added = true;
	                 }
	             }
	             else if (list.getModel() instanceof DataManagerListModel)
	             {
	                 if (!dataManagerSource.hasDataObjectKey(((GarnelioDataObject<K>) item).getIdentifier()))
	                 {
	                	 dataManagerSource.addDataObject((GarnelioDataObject<K>) item);
	                     added = true;
	                 }
	             }
	         	break;
		    	
		    default :
		    	break;
        }
    	
        // Restore a saved selection once its item becomes available
        if (propertyRetriever != null)
        {
            // The restore check below runs even when the item was a duplicate and was not added.
            K object;
            
            if (item instanceof GarnelioDataObject)
                object = ((GarnelioDataObject<K>) item).getIdentifier();
            else
                object = (K) item;
            
            // Each pending key is applied once: it is selected, then dropped. Example: after
            // restoring {5}, adding the object with identifier 5 selects it and empties the
            // pending set.
            if (savedSelectedItems.contains(object))
            {
            	setSelectedItem(object);
                savedSelectedItems.remove(object);
            }
        }
        
        return added;
    }

	@Override
	public PropertyData getPropertyData()
	{
		// The set format applies only while a set is selected; otherwise the plain current
		// selection is returned.
		if (filterSetPanel != null && filterSetPanel.getSelectedSet() != null)
		{
			PropertyData propertyData = new PropertyData();
			
			List<PropertyData> setPropertiesList = new ArrayList<PropertyData>();
			PropertyData setPD, setProperty;
			
			// Each stored set becomes a child with setName and setProperty, the layout restoreSet
			// reads back.
			for (String key : filterSetPanel.getSetsProperties().getAllKeys())
			{
				setPD = filterSetPanel.getSetsProperties().getPropertyData(key);
				setProperty = new PropertyData();
				setProperty.setString("setName", key);
				setProperty.setPropertyData("setProperty", setPD);
				setPropertiesList.add(setProperty);
			}
			
			// The current selection itself is not written here, only the stored sets and the
			// selected name.
			propertyData.setObject("recordedSet", setPropertiesList);
			propertyData.setString("selectedSet", filterSetPanel.getSelectedSet());

			return propertyData;
		}
		else
		{
			return getSetPropertyData();
		}
	}
    
	public PropertyData getSetPropertyData()
	{
		PropertyData propertyData = new PropertyData();
		
		if (propertyRetriever == null)
            return propertyData;
		
        if (!isSelectAll())
        {
            Set<Object> selectedObjects = new HashSet<Object>();
            
            // Each selected item, data object or plain key, is turned into its stored form by the
            // retriever.
            for (Object obj : getSelectedItems())
            {
                if (obj instanceof GarnelioDataObject)
                    selectedObjects.add(propertyRetriever.create(((GarnelioDataObject<K>) obj).getIdentifier()));
                else
                    selectedObjects.add(propertyRetriever.create((K) obj));
            }
            
            // While nothing is selected, keys still waiting for their items are written instead,
            // so saving before the data loads keeps a restored selection. Example: pending {4, 9}
            // with no rows yet gives the results of create(4) and create(9).
            if (getSelectedItemCount() == 0 && !savedSelectedItems.isEmpty())
            {
                for (K obj : savedSelectedItems)
                {
                    selectedObjects.add(propertyRetriever.create(obj));
                }
            }
            
            propertyData.setObject("selectedFilters", selectedObjects);
        }
        else
        {
            // The string all marks the select-all state in place of a set.
            propertyData.setObject("selectedFilters", "all");
        }
        
        return propertyData;
	}

	@Override
	public void setPropertyData(PropertyData propertyData)
	{
		if (propertyData == null)
            return;
		
		// The set format is read only when the set panel exists and a selectedSet name is present;
		// otherwise the data is treated as a plain selection.
		if (filterSetPanel != null && propertyData.isString("selectedSet"))
		{
			if (propertyData.isObject("recordedSet"))
			{
				@SuppressWarnings("unchecked")
				List<PropertyData> recordedSetPD = (List<PropertyData>) propertyData.getObject("recordedSet");
				for (PropertyData setPropertyData : recordedSetPD)
					filterSetPanel.restoreSet(setPropertyData);
			}
			// Selecting the name fires the combo listener, which applies that set's filter.
			filterSetPanel.setSelectedSet(propertyData.getString("selectedSet"));
		}
		else
		{
			setSetPropertyData(propertyData);
		}
	}
	
	public void setSetPropertyData(PropertyData propertyData)
	{
		if (propertyRetriever == null || propertyData == null)
            return;
		
		Object selectedFiltersObject = propertyData.getObject("selectedFilters");
		
		// The selection is cleared first in both cases, which may report an empty selection
		// through the callback.
		clearSelection();
		
		if (!"all".equals(selectedFiltersObject))
		{
			// Earlier pending keys are replaced. A missing selectedFilters entry reads as an empty
			// set, leaving nothing selected.
			savedSelectedItems.clear();
			Set<Object> selectedFilters = (Set<Object>) propertyData.getObject("selectedFilters", new HashSet<Object>());
            List<Object> selectedItems = new ArrayList<Object>();
            
            K item;
            
            for (Object obj : selectedFilters)
            {
                // Each key is applied now and also kept as pending, so an item added later with
                // the same key is selected once; a user click on the selector or the check box
                // drops them.
                item =  propertyRetriever.get(obj);
                selectedItems.add(item);
                savedSelectedItems.add(item);
            }
            
            setSelectedItems(selectedItems);
        }
        else
        {
        	// Pending keys are left as they were in this case.
        	setSelectAll(true);
        }
	}
    
    /**
     * Called by the selector mouse listeners on clicks while the selector is unlocked.
     */
    public void clearSavedSelectedItems()
    {
    	savedSelectedItems.clear();
    }
	
	public void setPropertyRetriever(FilterPropertyRetriever<K> propertyRetriever)
    {
        this.propertyRetriever = propertyRetriever;
    }
	
	public boolean isAllowSingleClickToUnlock()
	{
		return allowSingleClickToUnlock;
	}

	/**
	 * Allow the unlock of the JList or the JComboBox in only one click. This flag is set to false by default because it's not the most common usage and can introduce unwanted behaviour.
	 * 
	 * @param allowSingleClickToUnlock true if you want to allow the unlock of the selection in only one click
	 */
	public void setAllowSingleClickToUnlock(boolean allowSingleClickToUnlock)
	{
		this.allowSingleClickToUnlock = allowSingleClickToUnlock;
	}
	
}
