/*
 * Gathers table controllers and the tables they control, attaches each controller to each table,
 * and builds one menu from the items of all controllers. fillMenuElement walks the controllers in
 * insertion order and inserts the recorded separators. It nests each controller's items under
 * submenus named by its category path, and reuses a submenu when one with that name already exists
 * at that level. The popup menu is built lazily and rebuilt only after a controller or separator
 * is added, while createConfigMenuItem builds a fresh JMenu on every call. Property data is
 * collected from each Propertyable controller, and handed back to it, under the controller's
 * simple class name.
 */
package garnelio.osgi.jexlib.common.swing.table.controller;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.component.separator.JTitledSeparator;
import garnelio.osgi.jexlib.common.swing.table.JGarnelioTable;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.MenuElement;

public class TableControllerHelper implements Propertyable {

    /**
     * Positions in the controller order before which a separator is drawn; the TreeSet ignores
     * duplicate positions.
     */
    private final Set<Integer> controllersSeparatorIndices;
    private final Set<TableController> controllers;
    private final Set<JTable> controlledTables;
    private final JPopupMenu popupMenu;
    /**
     * Dirty flag for popupMenu, set when controllers or separators change and cleared once the
     * menu has been rebuilt.
     */
    private boolean regenerate;
    private final ActionMap configActionMap;

    public TableControllerHelper() {
        this.controllers = new LinkedHashSet<TableController>();
        this.controlledTables = new LinkedHashSet<JTable>();
        this.controllersSeparatorIndices = new TreeSet<Integer>();
        this.popupMenu = new JPopupMenu();
        this.regenerate = false;
        // Holds the action that opens the popup, stored under the "displayPopupAction" key that
        // createConfigPopupButton reads.
        this.configActionMap = new ActionMap();

        ActionInjector.inject(this, configActionMap);
    }

    @Deprecated
    protected void setConfigAction(Action configAction) {
        // Must be called before createConfigPopupButton, because the button takes the action when
        // it is constructed.
        this.configActionMap.put("displayPopupAction", configAction);
    }

    public TableControllerHelper(JTable table) {
        this();
        addControlledTable(table);
    }

    protected Set<TableController> getTableControllers() {
        return controllers;
    }

    public void addSeparator() {
        // The index recorded is the current controller count, so the separator comes before the
        // next controller added. With two controllers added, the index is 2 and the separator sits
        // before the third; if no controller follows, it is never drawn.
        controllersSeparatorIndices.add(controllers.size());
        regenerate = true;
    }

    /**
     * The new controller is attached to every table already controlled. Adding the same controller
     * twice leaves a single set entry but still calls addControlledTable on each table again.
     */
    public void addTableController(TableController controller) {
        controllers.add(controller);
        for (JTable table : controlledTables) {
            controller.addControlledTable(table);
            // JGarnelioTable keeps a back reference to its controllers.
            if (table instanceof JGarnelioTable) {
                ((JGarnelioTable) table).addTableController(controller);
            }
        }
        regenerate = true;
    }

    /**
     * regenerate is not set here, because the menu depends only on the controllers and separators,
     * not on the tables.
     */
    public void addControlledTable(JTable table) {
        controlledTables.add(table);
        for (TableController controller : controllers) {
            controller.addControlledTable(table);
            // JGarnelioTable keeps a back reference to its controllers.
            if (table instanceof JGarnelioTable) {
                ((JGarnelioTable) table).addTableController(controller);
            }
        }
    }

    /**
     * Each controller detaches its own listeners from the table.
     */
    public void removeControlledTable(JTable table) {
        controlledTables.remove(table);
        for (TableController controller : controllers) {
            controller.removeControlledTable(table);
        }
    }

    /**
     * Runs only when the dirty flag is set, so createMenuElements is not called again for popups
     * opened while nothing has changed.
     */
    private void generatePopupMenu() {
        if (regenerate) {
            // We remove all menu
            popupMenu.removeAll();

            IMenuFiller menuFiller = new IMenuFiller() {
                @Override
                public void addSeparator() {
                    popupMenu.addSeparator();
                }

                @Override
                public void add(JComponent component) {
                    popupMenu.add(component);
                }

                @Override
                public MenuElement[] getSubElements() {
                    return popupMenu.getSubElements();
                }
            };
            fillMenuElement(menuFiller);

            regenerate = false;
        }
    }

    /**
     * Shared by the popup and by createConfigMenuItem; the filler decides which container the
     * top-level entries go into.
     */
    private final void fillMenuElement(IMenuFiller menuFiller) {
        int itemIndex = 0;
        for (TableController controller : controllers) {
            TableControllerItemCategory category = controller
                    .getControlCategory();
            JMenuItem globalMenuElement = null;
            // we add the separator if needed after an item
            if (controllersSeparatorIndices.contains(itemIndex++)) {
                menuFiller.addSeparator();
            }
            // With no category path, the items and any subcategory header go straight into the
            // top-level container.
            if (controller.getControlCategory().getCategoryDepth() == 0) {
                if (category.getSubCategory() != null) {
                    if (category.getSubCategory().length() > 0) {
                        menuFiller.add(new JTitledSeparator(category
                                .getSubCategory()));
                    } else {
                        menuFiller.addSeparator();
                    }
                }
                for (JMenuItem items : controller.createMenuElements()) {
                    menuFiller.add(items);
                }
                continue;
            }
            // Snapshot of the top-level entries, searched for a submenu that already has this
            // level's name.
            MenuElement[] menuElements = menuFiller.getSubElements();
            for (int catDepth = 0; catDepth < controller.getControlCategory()
                    .getCategoryDepth(); catDepth++) {
                String catName = controller.getControlCategory()
                        .getCategoryNameAt(catDepth);
                Icon catIcon = controller.getControlCategory()
                        .getCategoryIconAt(catDepth);

                boolean existingMenu = false;
                if (menuElements != null) {
                    // Every element is scanned, so if several menus share the name, the last one
                    // is reused.
                    for (MenuElement menuElement : menuElements) {
                        if (menuElement instanceof JMenu
                                && catName
                                .equals(((JMenu) menuElement).getText())) {
                            existingMenu = true;
                            globalMenuElement = (JMenu) menuElement;
                        }
                    }
                }

                if (existingMenu == false) {
                    JMenu menuItem = new JMenu(catName);
                    menuItem.setIcon(catIcon);
                    // At depth 0 the new menu goes into the top-level container; deeper levels
                    // nest it under the menu found or created for the previous level.
                    if (catDepth == 0) {
                        globalMenuElement = menuItem;
                        menuFiller.add(menuItem);
                    } else {
                        globalMenuElement.add(menuItem);
                        globalMenuElement = menuItem;
                    }
                    // A newly created menu has no children, so the deeper levels skip the search
                    // and always create their submenus.
                    menuElements = null;
                } else {
                    // The next level is looked up among the children of the menu that was just
                    // matched.
                    menuElements = ((JMenu) globalMenuElement).getPopupMenu().getSubElements();
                }
            }

            // The header goes into the deepest menu, just before this controller's items.
            // FONT_SIZE, for example, adds a "Size" titled separator inside the Font menu, and
            // FONT_STYLE then reuses that same Font menu for its "Style" section.
            if (category.getSubCategory() != null) {
                if (category.getSubCategory().length() > 0) {
                    globalMenuElement.add(new JTitledSeparator(category
                            .getSubCategory()));
                } else {
                    globalMenuElement.add(new JSeparator());
                }
            }

            for (JMenuItem items : controller.createMenuElements()) {
                globalMenuElement.add(items);
            }
        }
    }

    public JButton createConfigPopupButton() {
        JButton buttonMenu = new JButton(configActionMap.get("displayPopupAction"));
        // Not focusable, so clicking the button leaves keyboard focus where it was.
        buttonMenu.setFocusable(false);
        buttonMenu.setFocusPainted(false);
        return buttonMenu;
    }

    public JMenu createConfigMenuItem() {
        // No text is set here, and the menu is built from scratch on each call, regardless of the
        // dirty flag.
        final JMenu menu = new JMenu();
        IMenuFiller menuFiller = new IMenuFiller() {
            @Override
            public void addSeparator() {
                menu.addSeparator();
            }

            @Override
            public void add(JComponent component) {
                menu.add(component);
            }

            @Override
            public MenuElement[] getSubElements() {
                return menu.getPopupMenu().getSubElements();
            }
        };
        fillMenuElement(menuFiller);
        return menu;
    }

    @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "TableControllerHelper")
    private void displayPopupAction(ActionEvent ev) {
        // The event source is used as the popup's anchor, so it must be a Component.
        Component c = (Component) ev.getSource();
        showPoupMenu(this, c);
    }

    protected static void showPoupMenu(final TableControllerHelper helper,
            Component comp) {
        helper.generatePopupMenu();
        int px = 0;
        // Places the popup's top-left corner 2 pixels below the component's bottom edge; for a
        // button 24 pixels tall, the popup opens at (0, 26).
        int py = comp.getHeight() + 2;
        helper.popupMenu.show(comp, px, py);
    }

    public void closePopup() {
        this.popupMenu.setVisible(false);
    }

    @Override
    public PropertyData getPropertyData() {
        PropertyData propertyData = new PropertyData();
        // Controllers that are not Propertyable, or that return null, add no entry; each entry is
        // stored under the controller's simple class name.
        for (TableController controller : getTableControllers()) {
            if (controller instanceof Propertyable) {
                PropertyData localProperties = ((Propertyable) controller)
                        .getPropertyData();
                if (localProperties != null) {
                    String controllerName = controller.getClass()
                            .getSimpleName();
                    propertyData.setPropertyData(controllerName,
                            localProperties);
                }
            }
        }
        return propertyData;
    }

    @Override
    public void setPropertyData(PropertyData propertyData) {
        // A null argument is ignored, and a controller with no entry under its simple class name
        // keeps its current settings.
        if (propertyData != null) {
            for (TableController controller : getTableControllers()) {
                if (controller instanceof Propertyable) {
                    String controllerName = controller.getClass().getSimpleName();
                    PropertyData propertyController = propertyData
                            .getPropertyData(controllerName);
                    if (propertyController != null) {
                        ((Propertyable) controller)
                                .setPropertyData(propertyController);
                    }
                }
            }
        }
    }

    /*
     * Created to have one implementation for JPopupMenu and JMenu.
     */
    interface IMenuFiller {

        void addSeparator();

        void add(JComponent component);

        /**
         * Used by fillMenuElement to look for an existing top-level submenu with a given name.
         */
        MenuElement[] getSubElements();
    }
}
