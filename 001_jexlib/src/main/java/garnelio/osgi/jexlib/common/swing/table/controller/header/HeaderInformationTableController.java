/*
 * Shows or hides one content header section inside a single source header, both given to the
 * constructor, and ignores the table collection. One action drives this state and is shared by the
 * check box and the menu item. setContentDisplayed is the single path that changes the state: the
 * constructor, the action, applyConfig and setPropertyData all go through it. The state is saved
 * to properties as the text "true" or "false".
 */
package garnelio.osgi.jexlib.common.swing.table.controller.header;

import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.swing.table.header.generic.GarnelioTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * Shows or hides one content header section inside a source header; this state is saved to
 * properties.
 */
public class HeaderInformationTableController extends AbstractTableController implements Propertyable {
    /**
     * Property key under which the displayed state is stored as a string.
     */
    private static final String HEADER_INFORMATION_KEY = "columnHeaderInformationEnable";
    /**
     * Toggles the content header section; named by the content key.
     */
    private AbstractAction act_displayContentHeader;

    /**
     * The constructor applies this, so the section starts hidden until properties or the user turn
     * it on.
     */
    private static final boolean DEFAULT_DISPLAY_CONTENT = false;

    private boolean contentHeaderDisplayed;

    /**
     * The name of the display action.
     */
    private final String contentKey;
    private final MultiTableHeader sourceHeader;
    private final GarnelioTableHeader contentHeader;

    /**
     * contentKey must be set before initActions, because the action takes its name from it.
     */
    public HeaderInformationTableController(String aContentKey, GarnelioTableHeader aContentHeader, MultiTableHeader aSource) {
        super(DefaultTableControllerCategories.ItemCategory.HEADER_COLUMN_FILTER);
        this.contentKey = aContentKey;
        this.sourceHeader = aSource;
        this.contentHeader = aContentHeader;

        initActions();
        // Must come after initActions, since setContentDisplayed writes into the action and would
        // fail on a null field.
        setContentDisplayed(DEFAULT_DISPLAY_CONTENT);

    }

    private void initActions() {
        // The action simply inverts the current state, so each click alternates shown and hidden.
        act_displayContentHeader = new AbstractAction(contentKey) {
            @Override
            public void actionPerformed(ActionEvent e) {
                setContentDisplayed(!isContentDisplayed());
            }
        };
    }

    public boolean isContentDisplayed() {
        return contentHeaderDisplayed;
    }

    /**
     * Storing the flag, updating SELECTED_KEY and applying visibility together keeps the check
     * box, the menu item and the header in step.
     */
    public void setContentDisplayed(boolean display) {
        contentHeaderDisplayed = display;
        act_displayContentHeader.putValue(Action.SELECTED_KEY, display);

        sourceHeader.setHeaderSectionVisibility(contentHeader, contentHeaderDisplayed);
    }

    @Override
    public List<AbstractButton> createButtons() {
        List<AbstractButton> menuItems = new ArrayList<>();
        menuItems.add(new JCheckBox(act_displayContentHeader));
        return menuItems;
    }

    @Override
    public List<JMenuItem> createMenuElements() {
        List<JMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new JCheckBoxMenuItem(act_displayContentHeader));
        return menuItems;
    }

    /**
     * Pushes the current state again to the header without changing it.
     */
    @Override
    public void applyConfig() {
        setContentDisplayed(isContentDisplayed());
    }

    @Override
    public PropertyData getPropertyData() {
        PropertyData pd = new PropertyData();
        pd.setString(HEADER_INFORMATION_KEY, String.valueOf(isContentDisplayed()));
        return pd;
    }

    @Override
    public void setPropertyData(PropertyData propertyData) {
        // A missing key returns null here and leaves the current state untouched; any text other
        // than "true" in any letter case gives false through Boolean.valueOf.
        String displayed = propertyData.getString(HEADER_INFORMATION_KEY);
        if (displayed != null) {
            setContentDisplayed(Boolean.valueOf(displayed));
        }
    }

}
