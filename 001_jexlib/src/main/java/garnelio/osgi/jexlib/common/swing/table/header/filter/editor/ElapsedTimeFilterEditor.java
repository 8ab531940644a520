/*
 * A table-header filter editor that lets the user pick a maximum elapsed time from a fixed combo
 * box list and hands the row test to an ElapsedTimeDataObjectFilter. Choosing an item recolours
 * the combo box, sets the filter's elapsed time and calls fireOptimizedRefresh with the selection.
 * Update events from the filter are forwarded through fireDataObjectFilterUpdated. The filter is
 * built with a factory that returns a row's column value only while a time is selected. The null
 * entry at the top of the list means no filter, and clearFilter selects it.
 */
package garnelio.osgi.jexlib.common.swing.table.header.filter.editor;

import com.jidesoft.combobox.ListComboBox;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.header.filter.AbstractFilterColumnHeader;
import garnelio.osgi.jexlib.common.utilities.TimeUtilities;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.DataManagerProxy;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilterListener;
import garnelio.osgi.jexlib.data.manager.filter.simple.ElapsedTimeDataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

public class ElapsedTimeFilterEditor extends AbstractFilterEditor {
    
    /**
     * The model starts with a null entry followed by TimeCell durations in seconds; the renderer,
     * the factory and the item listener cast every non-null item to TimeCell.
     */
    private final ListComboBox timeAvailableCBox = new ListComboBox(new TimeComboBoxModel());
    
    private final DataManagerProxy proxy;
    
    private final ElapsedTimeDataObjectFilter expirationFilter;
    
    public ElapsedTimeFilterEditor(TableColumn column, DataManagerProxy aProxy) {
        this(column, aProxy, false);
    }
    
    public ElapsedTimeFilterEditor(TableColumn column, DataManagerProxy aProxy, boolean includeNullValue) {
        super(column);
        
        timeAvailableCBox.setOpaque(true);
        timeAvailableCBox.setEditable(false);
        timeAvailableCBox.setRenderer(new TimeListCellRenderer());
        
        
        // Hack pour désactiver F4 et la flèche du bas, nous on veut les remaper sur la popup
        timeAvailableCBox.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
        timeAvailableCBox.getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
        
        // Overrides this component's "showPopup" action so that the DOWN binding added below opens
        // the ListComboBox popup directly.
        timeAvailableCBox.getActionMap().put("showPopup", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                timeAvailableCBox.showPopup();
            }
        });
        timeAvailableCBox.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "showPopup");
        
        
        // Both weights at 1.0 with BOTH fill stretch the combo box over the whole header panel,
        // leaving only a one-pixel gap above and below.
        panel.setLayout(new GridBagLayout());
        panel.add(timeAvailableCBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 0, 1, 0), 0, 0));
        
        // The factory hands the filter the raw column value of each row, and returns null when no
        // time is selected or the column is not an GarnelioTableColumn.
        expirationFilter = new ElapsedTimeDataObjectFilter(aProxy, includeNullValue, new Factoryable<Object, GarnelioDataObject>() {
            /**
             * @see garnelio.osgi.jexlib.core.action.Factoryable#create(java.lang.Object)
             */
            @Override
            public Object create(GarnelioDataObject source) {
                // The selected TimeCell only decides whether a value is returned; the duration
                // reaches the filter through setElapsedTime in the item listener.
                if (getTableColumn() instanceof GarnelioTableColumn) {
                    Object uncastFilterItem = timeAvailableCBox.getSelectedItem();
                    
                    if (uncastFilterItem != null) {
                        TimeCell filterItem = (TimeCell)uncastFilterItem;
                        // The row's value is read through GarnelioTableColumn.getValue and
                        // returned unchanged.
                        Object filteredItem = ((GarnelioTableColumn)(getTableColumn())).getValue(source);
                
                        return filteredItem;
                    }
                }
                
                return null;
            }
        });
        expirationFilter.addDataObjectFilterListener(new DataObjectFilterListener() {
            @Override
            public void onDataObjectFilterUpdate() {
                fireDataObjectFilterUpdated();
            }
        });
        
        
        // The current selection is read instead of the event item, so a DESELECTED event for the
        // old item still acts on the new selection.
        timeAvailableCBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                Object selectedItem = timeAvailableCBox.getSelectedItem();
                
                if (selectedItem != null) {
                    timeAvailableCBox.setBackground(AbstractFilterColumnHeader.EXISTING_FILTER_COLOR);
                    timeAvailableCBox.setToolTipText(timeAvailableCBox.getSelectedItem().toString() + " seconds");
                    // The filter gets the duration in seconds, for example 900 for the
                    // fifteen-minute entry.
                    expirationFilter.setElapsedTime(((TimeCell)timeAvailableCBox.getSelectedItem()).getTimeValue());
                } else {
                    timeAvailableCBox.setBackground(UIManager.getColor("ComboBox.background"));
                    timeAvailableCBox.setToolTipText(null);
                }
                // Runs on both branches, with null meaning no filter is active.
                fireOptimizedRefresh(selectedItem);
            }
        });
        
        this.proxy = aProxy;
    }
    
    /**
     * Pairs a duration in seconds with its label; the one-argument constructor builds "Up to
     * <text> ago" from TimeUtilities and falls back to the exception's message when the value is
     * not supported.
     */
    private class TimeCell {
        private String displayedValue;
        private final int timeValue;
        
        private TimeCell(int timeValue) {
            try {
                this.displayedValue = "Up to " + TimeUtilities.convertTimeToString(timeValue) + " ago";
            } catch (TimeUtilities.UnsupportedTimeValue e) {
                this.displayedValue = e.getLocalizedMessage();
            }
            this.timeValue = timeValue;
        }
        private TimeCell(String displayedValue, int timeValue) {
            this.displayedValue = displayedValue;
            this.timeValue = timeValue;
        }
        
        public String getDisplayedValue() {
            return displayedValue;
        }
        public int getTimeValue() {
            return timeValue;
        }
        @Override
        public String toString() {
            return getDisplayedValue();
        }
    }
    
    private class TimeListCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = -1840334986020569579L;
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The null entry is drawn as a single space rather than with a TimeCell label.
            if (value != null) {
                return super.getListCellRendererComponent(list, ((TimeCell)value).getDisplayedValue(), index, isSelected, cellHasFocus);
            } else {
                return super.getListCellRendererComponent(list, " ", index, isSelected, cellHasFocus);
            }
        }
    }
    
    
    private class TimeComboBoxModel extends DefaultComboBoxModel {
        private static final long serialVersionUID = 3630337716921182540L;

        /**
         * Durations in seconds, from 60 (one minute) up to 60 * 60 * 5 = 18000 (five hours); the
         * leading null is the "no filter" choice.
         */
        public TimeComboBoxModel() {
            addElement(null);
            
            addElement(new TimeCell(60));
            addElement(new TimeCell(60 * 5));
            addElement(new TimeCell(60 * 15));
            addElement(new TimeCell(60 * 30));
            
            addElement(new TimeCell(60 * 60));
            addElement(new TimeCell(60 * 60 * 3));
            addElement(new TimeCell(60 * 60 * 5));
        }
    }
    
    /**
     * En fonction de l'item dans la combobox, va vérifier si l'élément est filtré ou non.
     */
    @Override
    public boolean isIncluded(GarnelioDataObject dataObject) {
        return expirationFilter.isIncluded(dataObject);
    }
    
    
    
    /**
     * Enlève les opérateurs et les valeurs utilisés pour le filtre.
     */
    @Override
    public void clearFilter() {
        // Selecting null from a time fires the item listener, which restores the default
        // background, drops the tooltip and refreshes with null.
        timeAvailableCBox.setSelectedItem(null);
    }
    
    /**
     * Demande le focus pour cet éditeur.
     */
    @Override
    public void requestFocus() {
        timeAvailableCBox.requestFocusInWindow();
    }

    public Object getSelectedValue() {
        return timeAvailableCBox.getSelectedItem();
    }
    /**
     * Callers should pass null or a value taken from getSelectedValue, because the item listener
     * casts any non-null selection to TimeCell.
     */
    public void setSelectedValue(Object time) {
        timeAvailableCBox.setSelectedItem(time);
    }
}
