/*
 * Switches the header font of every controlled table between the size of the default label font
 * and a size three points smaller. The user action inverts the flag, while setPropertyData sets a
 * restoring flag first so the same method applies the stored value without inverting it. Sizes are
 * always derived from the default label font's size, so repeated calls never keep shrinking the
 * font.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.header;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * A Controller to set small Font for Header.<br />
 * User choice is memorized for Properties if Properties used.
 * 
 * @see AbstractTableController
 * 
 */
public class HeaderSmallFontTableController extends AbstractTableController implements Propertyable {
    /**
     * Points subtracted from the default label font size for the small header font.
     */
    private static final float FONT_VARIANCE = 3.0f;

    private final Font defaultFont;
    private Action act_headerSmallFont;
    private boolean smallFont = false;
    private boolean restoring = false;

    public HeaderSmallFontTableController() {
        super(DefaultTableControllerCategories.ItemCategory.HEADER_GROUPS);
        // Read once here, so later look-and-feel changes don't alter the reference size.
        defaultFont = UIManager.getFont("Label.font");

        initAction();
    }

    private void initAction() {

        ActionMap am = new ActionMap();
        ActionInjector.inject(this, am);
        // The name must match the annotated method headerSmallFont for the injector to have
        // created an action under it.
        act_headerSmallFont = am.get("headerSmallFont");// NOSONAR action injected by name
    }

    /**
     * If Properties not restored it change the choice automatically
     */
    @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.Header")
    private void headerSmallFont() {
        // A user click flips the choice; a restore keeps the value that setPropertyData just
        // loaded.
        if (!isRestoring()) {
            smallFont = !smallFont;
        }

        for (JTable table : tableCollection) {
            if (smallFont) {
                // deriveFont keeps the header's family and style and only sets the size; with a 12
                // pt label font the header becomes 9 pt, and a second call still gives 9 pt.
                table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(defaultFont.getSize2D() - FONT_VARIANCE));
            } else if (!isRestoring()) { // when restoring, the current header font is kept
                // Restoring the normal size only happens on a user click.
                table.getTableHeader().setFont(table.getTableHeader().getFont().deriveFont(defaultFont.getSize2D()));
            }

            // the change does not impact automatically the layout.
            table.getTableHeader().revalidate();
            table.getTableHeader().repaint();
        }
        // Cleared here so the next click toggles again, even after a restore.
        setRestoring(false);

    }

    @Override
    public List<? extends JMenuItem> createMenuElements() {
        List<JMenuItem> menuItems = new ArrayList<>();

        menuItems.add(new JCheckBoxMenuItem(act_headerSmallFont));

        return menuItems;
    }

    @Override
    public List<? extends AbstractButton> createButtons() {
        List<AbstractButton> menuItems = new ArrayList<>();

        menuItems.add(new JCheckBox(act_headerSmallFont));

        return menuItems;
    }

    /**
     * Does nothing, <i>headerSmallFont</i> is applied when the property is set.
     */
    @Override
    public void applyConfig() {
    }

    @Override
    public PropertyData getPropertyData() {
        PropertyData pData = new PropertyData();
        pData.setBoolean("headerSmallFont", smallFont);
        return pData;
    }

    @Override
    public void setPropertyData(PropertyData propertyData) {
        // A missing key falls back to the normal size.
        smallFont = propertyData.getBoolean("headerSmallFont", false);
        // Sets the check box selection to the loaded value before applying it, because restoring
        // doesn't go through a click.
        act_headerSmallFont.putValue(Action.SELECTED_KEY, smallFont);
        // The restoring flag must be set before the call, or headerSmallFont would invert the
        // value just read.
        setRestoring(true);
        headerSmallFont();
    }

    private boolean isRestoring() {
        return restoring;
    }

    private void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

}
