package garnelio.osgi.jexlib.common.swing.table.controller.header;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTable;

/**
 * A Controller to set display or not Groups Header.<br />
 * User choice is memorized for Properties if Properties used.
 * 
 * @see AbstractTableController
 * 
 */
public class HeaderGroupsTableController extends AbstractTableController implements Propertyable {
    /**
     * Used both when no display flag is given and when the stored properties hold no
     * "headerGroups" entry.
     */
    private static final boolean DEFAULT_DISPLAY = true;

    private Action act_showHeaderGroups;
    private boolean display;
    /**
     * Read and written through isInit and setInit; when true, the next showHeaderGroups call
     * applies display without toggling it.
     */
    private boolean restoring = false;

    private final ActionMap actionMap = new ActionMap();

    public HeaderGroupsTableController(boolean defaultDisplay) {
        super(DefaultTableControllerCategories.ItemCategory.HEADER_GROUPS);
        this.display = defaultDisplay;
        initAction();
    }

    public HeaderGroupsTableController() {
        this(DEFAULT_DISPLAY);
    }

    private void initAction() {
        ActionInjector.inject(this, actionMap);
        act_showHeaderGroups = actionMap.get("showHeaderGroups");// NOSONAR action injected by name
        act_showHeaderGroups.putValue(Action.SELECTED_KEY, display);
        // A hidden default is pushed to the tables at once; a shown default needs no call.
        if (!display) {
            setInit(true);
            showHeaderGroups();
        }
    }

    /**
     * If Properties not restored it change the choice automatically
     */
    @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.Header")
    private void showHeaderGroups() {
        // A user click toggles the state; after setInit(true) the value already stored is applied
        // as it is.
        if (!isInit()) {
            display = !display;
        }

        for (JTable table : tableCollection) {
            // Unlike the calculation controller, this passes each table, so every table has its
            // own groups header updated.
            GarnelioTableUtilities.showHeaderGroups(table, display);
        }
        // Reset after each call so that a later click toggles again.
        setInit(false);

    }

    /**
     * JCheckBoxMenuItem if properties used the selected state change according user choice recorded in the Properties
     */
    @Override
    public List<? extends JMenuItem> createMenuElements() {
        List<JMenuItem> menuItems = new ArrayList<>();

        menuItems.add(new JCheckBoxMenuItem(act_showHeaderGroups));

        return menuItems;
    }

    /**
     * JCheckBox if properties used the selected state change according user choice recorded in the Properties
     */
    @Override
    public List<? extends AbstractButton> createButtons() {
        List<AbstractButton> menuItems = new ArrayList<>();
        menuItems.add(new JCheckBox(act_showHeaderGroups));
        return menuItems;
    }

    /**
     * Restored the display of header according Properties user choice or to default value if no properties
     * 
     * @see HeaderGroupsTableController#display
     */
    @Override
    public void applyConfig() {
        setInit(true);
        showHeaderGroups();
    }

    @Override
    public PropertyData getPropertyData() {
        PropertyData pData = new PropertyData();
        pData.setBoolean("headerGroups", display);
        return pData;
    }

    @Override
    public void setPropertyData(PropertyData propertyData) {
        // The action is updated before the tables, so menu and checkbox match the restored value.
        display = propertyData.getBoolean("headerGroups", DEFAULT_DISPLAY);
        act_showHeaderGroups.putValue(Action.SELECTED_KEY, display);
        setInit(true);
        showHeaderGroups();
    }

    public boolean isInit() {
        return restoring;
    }

    public void setInit(boolean restoring) {
        this.restoring = restoring;
    }

}
