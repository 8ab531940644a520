/*
 * Sets table font size as a choice among fixed zoom factors applied to a 12-point base, and sets
 * row height to match. Each factor has one shared action. The radio buttons and menu items built
 * from those actions all call setZoomFactor, which moves the selection mark and resizes every
 * table held by the controller. The chosen factor is saved and restored by its enum name through
 * PropertyData, and an unknown name falls back to MEDIUM.
 */
package garnelio.osgi.jexlib.common.swing.table.controller.font;

import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;

public class FontSizeTableController extends AbstractTableController implements Propertyable {
    private static final String ZOOMFACTOR_KEY = "zoomFactor";
    
    private static final float DEFAULT_FONT_SIZE = 12.f;

    private enum ZoomFactor {
        /**
         * Multipliers applied to DEFAULT_FONT_SIZE. For example, LARGE gives 1.4 × 12 = 16.8 pt
         * and ULTRA gives 96 pt.
         */
        XSMALL (0.8f), SMALL (0.9f), MEDIUM (1.0f), LARGE (1.4f), XLARGE (2.1f), XXLARGE(4.5f), ULTRA(8.0f);

        private float zoomFactor;
        private String zoomName;

        private ZoomFactor (final float aZoomFactor) {
            this.zoomFactor = aZoomFactor;
            // Looks up a localized label under a key such as "TableController.FontSize.LARGE".
            // toString returns that label, and it becomes the action name.
            this.zoomName = ResourceInjector.getString(this, "garnelio/osgi/jexlib/common/properties/Messages", "TableController.FontSize." + name());
        }

        public float getZoomFactor () {
            return this.zoomFactor;
        }
        
        @Override
        public String toString () {
            return this.zoomName;
        }
    }
    private static ZoomFactor DEFAULT_ZOOMFACTOR = ZoomFactor.MEDIUM;

    private final Map<ZoomFactor, AbstractAction> zoomFactorMap = new LinkedHashMap<ZoomFactor, AbstractAction>();

    /**
     * Global zoom factor of all the tables
     */
    private ZoomFactor globalZoomFactor;

    public FontSizeTableController () {
        super(DefaultTableControllerCategories.ItemCategory.FONT_SIZE);
        // The actions must exist before setZoomFactor runs, so the default can be marked as
        // selected.
        initActions();
        setZoomFactor(DEFAULT_ZOOMFACTOR);
    }

    /**
     * Construct actions
     */
    private void initActions () {
        for (final ZoomFactor zoomFactor : ZoomFactor.values()) {
            this.zoomFactorMap.put(zoomFactor, new AbstractAction(zoomFactor.toString()) {
                @Override
                public void actionPerformed (final ActionEvent e) {
                    setZoomFactor(zoomFactor);
                }
            });
        }
    }

    /**
     * Get the global zoom factor of the tables
     * 
     * @return zoom factor
     */
    public ZoomFactor getZoomFactor () {
        return this.globalZoomFactor;
    }

    /**
     * Set the global zoom factor for all the tables
     * 
     * @param aZoomFactor zoom factor
     */
    public void setZoomFactor (final ZoomFactor aZoomFactor) {
        // A null factor is ignored.
        if (aZoomFactor != null) {
            // Clears every mark so that only the chosen factor's action stays selected.
            for (final Action otherActions : this.zoomFactorMap.values()) {
                otherActions.putValue(Action.SELECTED_KEY, Boolean.FALSE);
            }
            final Action action = this.zoomFactorMap.get(aZoomFactor);
            if (action != null) {
                action.putValue(Action.SELECTED_KEY, true);
            }

            /* Update tables */
            this.globalZoomFactor = aZoomFactor;
            for (final JTable table : this.tableCollection) {
                // The size is computed from the fixed base, not from the table's current size, so
                // repeated changes do not compound. deriveFont with a float keeps the family and
                // style.
                table.setFont(table.getFont().deriveFont(this.globalZoomFactor.getZoomFactor() * DEFAULT_FONT_SIZE));
                // Adds 4 px of padding and truncates the result. For example, LARGE gives (int)(4
                // + 16.8) = 20 and XSMALL gives (int)(4 + 9.6) = 13.
                table.setRowHeight((int)(4.f + DEFAULT_FONT_SIZE * this.globalZoomFactor.getZoomFactor()));
            }
        }
    }

    @Override
    public List<JRadioButton> createButtons () {
        final List<JRadioButton> buttons = new ArrayList<JRadioButton>();
        // A new ButtonGroup per call makes this set of radio buttons mutually exclusive. The
        // shared actions keep them in step with the menu items.
        final ButtonGroup buttonGroup = new ButtonGroup();
        for (final AbstractAction action : this.zoomFactorMap.values()) {
            final JRadioButton button = new JRadioButton(action);
            buttons.add(button);
            buttonGroup.add(button);
        }
        return buttons;
    }

    @Override
    public List<JRadioButtonMenuItem> createMenuElements () {
        final List<JRadioButtonMenuItem> menuItems = new ArrayList<JRadioButtonMenuItem>();
        final ButtonGroup buttonGroup = new ButtonGroup();
        for (final AbstractAction action : this.zoomFactorMap.values()) {
            final JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(action);
            menuItems.add(menuItem);
            buttonGroup.add(menuItem);
        }
        return menuItems;
    }

    @Override
    public void applyConfig () {
        setZoomFactor(getZoomFactor());
    }

    @Override
    public PropertyData getPropertyData () {
        final PropertyData pData = new PropertyData();
        // Stores the constant name, such as "MEDIUM", not the localized label.
        pData.setString(ZOOMFACTOR_KEY, getZoomFactor().name());
        return pData;
    }

    @Override
    public void setPropertyData (final PropertyData propertyData) {
        final String fontSize = propertyData.getString(ZOOMFACTOR_KEY);
        // A missing key leaves the current factor unchanged. A name that matches no constant is
        // replaced by MEDIUM.
        if (fontSize != null) {
            try {
                setZoomFactor(ZoomFactor.valueOf(fontSize));
            } catch (IllegalArgumentException e) {
                /* undefined font size. Replace by its default value */
                setZoomFactor(ZoomFactor.MEDIUM);
            }
        }
    }

}
