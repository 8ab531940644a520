/*
 * Empty class with no members, adding nothing beyond Object.
 */
package garnelio.osgi.jexlib.common.swing.plaf.basic;

public class MenuButtonUI
{

}
