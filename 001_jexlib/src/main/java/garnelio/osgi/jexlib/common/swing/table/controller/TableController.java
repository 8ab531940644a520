/*
 * Contract for a controller that attaches to JTables, offers its controls as menu items, buttons
 * or Actions, and names the menu category they go under.
 */
package garnelio.osgi.jexlib.common.swing.table.controller;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTable;

public interface TableController {

    public void addControlledTable(JTable table);

    public void removeControlledTable(JTable table);

    public List<Action> getActions();

    public List<? extends JMenuItem> createMenuElements();

    public List<? extends AbstractButton> createButtons();

    public TableControllerItemCategory getControlCategory();

    /**
     * Applies the controller's settings to its tables again; AbstractTableController calls it when
     * tables or columns are added.
     */
    public void applyConfig();
}
