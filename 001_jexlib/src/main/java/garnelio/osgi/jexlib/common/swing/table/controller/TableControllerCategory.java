/*
 * Gives a menu category its title and an optional icon.
 */
package garnelio.osgi.jexlib.common.swing.table.controller;

import javax.swing.Icon;

public interface TableControllerCategory {

    public String getTitle();

    public Icon getIcon();
}
