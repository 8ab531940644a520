/*
 * Locates a controller's menu items: a path of submenu names and icons plus an optional
 * subcategory header.
 */
package garnelio.osgi.jexlib.common.swing.table.controller;

import javax.swing.Icon;

public interface TableControllerItemCategory {

    public int getCategoryDepth();

    public TableControllerCategory getCategory();

    public String getCategoryNameAt(int index);

    public Icon getCategoryIconAt(int index);

    public String getSubCategory();
}
