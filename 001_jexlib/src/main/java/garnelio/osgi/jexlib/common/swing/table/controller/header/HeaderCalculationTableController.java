package garnelio.osgi.jexlib.common.swing.table.controller.header;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.GarnelioTableUtilities;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.swing.table.header.generic.GarnelioTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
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
 * A Controller to set display or not Calculation Header.<br />
 * User choice is memorized for Properties if Properties used.
 * 
 * @see AbstractTableController
 * 
 */
public class HeaderCalculationTableController extends AbstractTableController implements Propertyable {
    /**
     * Used when the stored properties hold no "headerCalculation" entry.
     */
    private static final boolean DEFAULT_HEADER_COLUMN_CALCULATION = true;

    private final MultiTableHeader sourceHeader;
    private final GarnelioTableHeader calculationHeader;

    /**
     * Starts true and the action is marked selected to match, so the header counts as shown until
     * properties say otherwise.
     */
    private boolean display = true;
    /**
     * When true, the next showHeaderCalculation call applies display as it stands instead of
     * toggling it; the call then resets it to false.
     */
    private boolean restoring = false;
    private final ActionMap actionMap = new ActionMap();
    private Action act_displayHeaderColumnCalculation;

    public HeaderCalculationTableController(MultiTableHeader source, GarnelioTableHeader header) {
        super(DefaultTableControllerCategories.ItemCategory.HEADER_COLUMN_CALCULATION);
        this.sourceHeader = source;
        this.calculationHeader = header;
        initActions();
    }

    private void initActions() {
        ActionInjector.inject(this, actionMap);
        // The key is the name of the annotated method; if that method is renamed, get returns null
        // and the next line throws.
        act_displayHeaderColumnCalculation = actionMap.get("showHeaderCalculation");// NOSONAR action injected by name
        act_displayHeaderColumnCalculation.putValue(Action.SELECTED_KEY, display);
    }

    /**
     * If Properties not restored it change the choice automatically
     */
    @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.Header")
    private void showHeaderCalculation() {
        // A user click toggles the state, while a restore only re-applies the value already
        // loaded.
        if (!isRestoring()) {
            display = !display;
        }

        // The loop variable is not used, so the same source and calculation headers are updated
        // once per table; with no tables nothing is applied.
        for (JTable table : tableCollection) {
            GarnelioTableUtilities.showHeaderCalculation(sourceHeader, this.calculationHeader, display);
        }
        // Cleared after every call so that a restore never makes a later user click skip its
        // toggle.
        setRestoring(false);
    }

    /**
     * JCheckBox if properties used the selected state change according user choice recorded in the Properties
     */
    @Override
    public List<AbstractButton> createButtons() {
        List<AbstractButton> menuItems = new ArrayList<>();
        menuItems.add(new JCheckBox(act_displayHeaderColumnCalculation));
        return menuItems;
    }

    /**
     * JCheckBoxMenuItem if properties used the selected state change according user choice recorded in the Properties
     */
    @Override
    public List<JMenuItem> createMenuElements() {
        List<JMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new JCheckBoxMenuItem(act_displayHeaderColumnCalculation));
        return menuItems;
    }

    public boolean isRestoring() {
        return restoring;
    }

    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    /**
     * Restored the display of header according Properties user choice or to default value if no properties
     * 
     * @see HeaderCalculationTableController#display
     */
    @Override
    public void applyConfig() {
        // Forces the restore path so applying the config re-applies display without flipping it.
        setRestoring(true);
        showHeaderCalculation();
    }

    @Override
    public PropertyData getPropertyData() {
        PropertyData pData = new PropertyData();
        pData.setBoolean("headerCalculation", display);
        return pData;
    }

    @Override
    public void setPropertyData(PropertyData propertyData) {
        // The action's selected state is set before the headers are updated so the checkbox and
        // menu item match the restored value.
        display = propertyData.getBoolean("headerCalculation", DEFAULT_HEADER_COLUMN_CALCULATION);
        act_displayHeaderColumnCalculation.putValue(Action.SELECTED_KEY, display);
        setRestoring(true);
        showHeaderCalculation();
    }

}
