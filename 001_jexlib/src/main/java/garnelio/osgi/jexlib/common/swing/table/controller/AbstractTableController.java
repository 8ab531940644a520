/*
 * Base for controllers that act on a set of JTables and run applyConfig again whenever a table is
 * added, or a column is added to the column model of any controlled table. Adding a table
 * registers a column model listener on the table's current model and a "columnModel" property
 * listener. When the table's model is swapped, that property listener moves the column model
 * listener to the new model, and removing the table undoes both registrations. Subclasses supply
 * applyConfig and the menu items, and getActions turns those items into Actions.
 */
package garnelio.osgi.jexlib.common.swing.table.controller;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public abstract class AbstractTableController implements TableController {

    /**
     * Keeps insertion order and holds no duplicates, so each table carries the listeners at most
     * once and refreshTables visits tables in the order they were added.
     */
    protected final Set<JTable> tableCollection = new LinkedHashSet<JTable>();

    /**
     * The column model listener that detect column add and re-apply the
     * configuration.
     */
    private class LocalColumnModelListener implements TableColumnModelListener {

        @Override
        public void columnAdded(TableColumnModelEvent e) {
            // A new column may need the controller's settings, so the whole configuration is
            // applied again; the other column events are ignored.
            applyConfig();
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {

        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }

    }

    /**
     * The table listener that detect column model change and replace the column
     * model listener in the new column model.
     */
    private class LocalTableListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The code allows either value to be null, so each side is checked before the listener
            // is moved from the old model to the new one.
            if (evt.getOldValue() != null) {
                ((TableColumnModel) evt.getOldValue())
                        .removeColumnModelListener(columnModelListener);
            }
            if (evt.getNewValue() != null) {
                ((TableColumnModel) evt.getNewValue())
                        .addColumnModelListener(columnModelListener);
            }
        }
    }

    private final LocalColumnModelListener columnModelListener;

    private final LocalTableListener tableListener;

    private final TableControllerItemCategory category;

    protected AbstractTableController(TableControllerItemCategory aCategory) {
        this.category = aCategory;
        this.columnModelListener = new LocalColumnModelListener();
        this.tableListener = new LocalTableListener();
    }

    @Override
    public final TableControllerItemCategory getControlCategory() {
        return category;
    }

    @Override
    public void addControlledTable(JTable table) {
        if (table != null) {
            // Set.add returns false for a table that is already held, which keeps the listeners
            // from being registered twice.
            if (this.tableCollection.add(table)) {
                table.getColumnModel().addColumnModelListener(columnModelListener);
                table.addPropertyChangeListener("columnModel", tableListener);
            }

            // This runs even for a table that is already controlled, so adding a table a second
            // time applies the configuration again.
            applyConfig();
        }
    }

    @Override
    public void removeControlledTable(JTable table) {
        // Only tables that are actually held are unhooked; null or unknown tables are ignored.
        if (table != null && this.tableCollection.remove(table)) {
            table.removePropertyChangeListener("columnModel", tableListener);
            // The property listener has kept the column model listener on the table's current
            // model, so that is the model it is removed from.
            table.getColumnModel().removeColumnModelListener(columnModelListener);
        }
    }

    public void removeAllControlledTable() {
        // Iterates over a copy because removeControlledTable removes entries from tableCollection,
        // which would otherwise break the loop.
        for (JTable table : new ArrayList<JTable>(tableCollection)) {
            removeControlledTable(table);
        }
    }

    protected void refreshTables() {
        for (JTable table : tableCollection) {
            // Only models that extend AbstractTableModel can be told to refresh here; tables with
            // any other model are skipped.
            if (table.getModel() instanceof AbstractTableModel) {
                ((AbstractTableModel) table.getModel()).fireTableDataChanged();
            }
        }
    }

    @Override
    public List<Action> getActions() {
        // Menu items are created again on every call, and the result holds one Action per item, in
        // the same order.
        List<? extends JMenuItem> me = createMenuElements();

        List<Action> actions = new ArrayList<Action>();
        for (JMenuItem jmi : me) {
            actions.add(jmi.getAction());
        }

        return actions;
    }

}
