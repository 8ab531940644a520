package garnelio.osgi.jexlib.common.swing.table.controller.header;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.controller.AbstractTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.swing.table.header.filter.FilterHeaderTableModel;
import garnelio.osgi.jexlib.common.swing.table.header.generic.GarnelioTableHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.MultiTableHeader;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTable;

/**
 * A Controller to display or not a Filtering Header.<br />
 * This Controller will set or clear the filter automatically on each table if this columns for this Header are present.<br />
 * User choice for display is memorized for Properties if Properties used.
 * 
 * @see AbstractTableController
 * 
 */
public class HeaderFilterTableController extends AbstractTableController implements Propertyable {

    /**
     * Key under which the display choice is stored as the text "true" or "false".
     */
    private static final String COLUMN_FILTER_ENABLED_KEY = "columnHeaderFilterEnable";
    private static final boolean DEFAULT_HEADER_COLUMN_FILTER = false;

    /**
     * Set by the constructor through setFilterDisplayed, so the action's selected state always
     * matches it.
     */
    private boolean displayedHeaderFilter;

    /**
     * Called for each table on every display or clear request; it may return null for a table that
     * has no filter header, and that table is then skipped.
     */
    private Factoryable<HeaderFilterWrapper, JTable> wrapperFactory;

    private final ActionMap actionMap;

    /**
     * Constructor without Properties
     * 
     * @param wrapperFactoryable
     *            A factory to create HeaderFilterWrapper adapted for each Table of this Controller
     * @param defaultDisplay
     *            The default display of the filter
     */
    public HeaderFilterTableController(Factoryable<HeaderFilterWrapper, JTable> wrapperFactoryable, boolean defaultDisplay) {
        super(DefaultTableControllerCategories.ItemCategory.HEADER_COLUMN_FILTER);
        this.wrapperFactory = wrapperFactoryable;
        actionMap = new ActionMap();
        initActions();

        // Must run after initActions, because setFilterDisplayed looks up the injected
        // "swapFilterDisplayed" action.
        setFilterDisplayed(defaultDisplay, true);
    }

    /**
     * Constructor without Properties and with non visible header by default
     * 
     * @param wrapperFactoryable
     *            A factory to create HeaderFilterWrapper adapted for each Table of this Controller
     */
    public HeaderFilterTableController(Factoryable<HeaderFilterWrapper, JTable> wrapperFactoryable) {
        this(wrapperFactoryable, false);
    }

    /**
     * Constructor without Properties with use of singletons objects.
     * 
     * @param filterModel
     *            The Model for the filter Header
     * @param sourceHeader
     *            The source Header which will receive the filter
     * @param header
     *            The filter header
     * @param defaultDisplay
     *            The default display of the filter
     */
    public HeaderFilterTableController(final FilterHeaderTableModel filterModel, final MultiTableHeader sourceHeader,
            final GarnelioTableHeader header, boolean defaultDisplay) {
        // Every table gets a new wrapper around the same model and headers, so each toggle and
        // clear acts on that one shared filter header.
        this(new Factoryable<HeaderFilterWrapper, JTable>() {
            @Override
            public HeaderFilterWrapper create(JTable source) {
                return new HeaderFilterWrapper(filterModel, sourceHeader, header);
            }
        }, defaultDisplay);
    }

    /**
     * Constructor without Properties with use of singletons objects and with non visible header by default
     * 
     * @param filterModel
     *            The Model for the filter Header
     * @param sourceHeader
     *            The source Header which will receive the filter
     * @param header
     *            The filter header
     */
    public HeaderFilterTableController(FilterHeaderTableModel filterModel, MultiTableHeader sourceHeader, GarnelioTableHeader header) {
        this(filterModel, sourceHeader, header, false);
    }

    private void initActions() {
        ActionInjector.inject(this, actionMap);
    }

    /**
     * Clear automatically the filters on each table from this controller
     */
    @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.HeaderFilter")
    private void clearFilter() {
        for (JTable table : tableCollection) {
            // A wrapper is created on every call rather than cached, so a factory set later
            // through setWrapperFactory takes effect at once.
            HeaderFilterWrapper wrapper = wrapperFactory.create(table);
            if (wrapper != null) {
                wrapper.getFilterModel().clearFilter();
            }
        }
    }

    public void setWrapperFactory(Factoryable<HeaderFilterWrapper, JTable> wrapperFactory) {
        this.wrapperFactory = wrapperFactory;
    }

    /**
     * Swap automatically the display of the filter header in each table
     */
    @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableController.HeaderFilter")
    private void swapFilterDisplayed() {
        setFilterDisplayed(!isFilterDisplayed(), true);
    }

    public boolean isFilterDisplayed() {
        return displayedHeaderFilter;
    }

    public void setFilterDisplayed(boolean aFilterDisplayed, boolean clearPreviousFilters) {
        this.displayedHeaderFilter = aFilterDisplayed;
        // Keeps the checkbox in sync when the state is changed in code and not by a click.
        actionMap.get("swapFilterDisplayed").putValue(Action.SELECTED_KEY, aFilterDisplayed);

        for (JTable table : tableCollection) {
            HeaderFilterWrapper wrapper = wrapperFactory.create(table);

            if (wrapper != null) {
                // Filters are cleared before the visibility changes, so no hidden filter keeps
                // restricting rows.
                if (clearPreviousFilters) {
                    wrapper.getFilterModel().clearFilter();
                }

                wrapper.getSourceHeader().setHeaderSectionVisibility(wrapper.getFilterHeader(), this.displayedHeaderFilter);
            }
        }
    }

    @Override
    public List<AbstractButton> createButtons() {
        List<AbstractButton> menuItems = new ArrayList<>();

        menuItems.add(new JCheckBox(actionMap.get("swapFilterDisplayed")));
        menuItems.add(new JButton(actionMap.get("clearFilter")));

        return menuItems;
    }

    @Override
    public List<JMenuItem> createMenuElements() {
        List<JMenuItem> menuItems = new ArrayList<>();

        menuItems.add(new JCheckBoxMenuItem(actionMap.get("swapFilterDisplayed")));
        menuItems.add(new JMenuItem(actionMap.get("clearFilter")));

        return menuItems;
    }

    /**
     * Restored the display of the filter header according Properties user choice or to default value if no properties
     * 
     * @see HeaderFilterTableController#displayedHeaderFilter
     */
    @Override
    public void applyConfig() {
        // Re-applies the current choice to every table and also clears their filters.
        setFilterDisplayed(this.isFilterDisplayed(), true);
    }

    @Override
    public PropertyData getPropertyData() {
        PropertyData pd = new PropertyData();
        pd.setString(COLUMN_FILTER_ENABLED_KEY, String.valueOf(isFilterDisplayed()));
        return pd;
    }

    @Override
    public void setPropertyData(PropertyData propertyData) {
        // A missing key leaves the current state as it is; any text other than "true", ignoring
        // case, reads as false.
        String displayed = propertyData.getString(COLUMN_FILTER_ENABLED_KEY);
        if (displayed != null) {
            displayedHeaderFilter = Boolean.valueOf(displayed);
            // Existing filters are kept when restoring from properties, unlike a user toggle or
            // applyConfig.
            setFilterDisplayed(displayedHeaderFilter, false);
        }
    }

    /**
     * A wrapper class to adapt each tables to this controller.<br />
     * Useful in the case the filter header is case a row on a group header.
     */
    public static class HeaderFilterWrapper {
        private final FilterHeaderTableModel filterModel;
        private final MultiTableHeader sourceHeader;
        private final GarnelioTableHeader filterHeader;

        public HeaderFilterWrapper(FilterHeaderTableModel filterModel, MultiTableHeader sourceHeader, GarnelioTableHeader filterHeader) {
            super();
            this.filterModel = filterModel;
            this.sourceHeader = sourceHeader;
            this.filterHeader = filterHeader;
        }

        public FilterHeaderTableModel getFilterModel() {
            return filterModel;
        }

        public MultiTableHeader getSourceHeader() {
            return sourceHeader;
        }

        public GarnelioTableHeader getFilterHeader() {
            return filterHeader;
        }
    }

}
