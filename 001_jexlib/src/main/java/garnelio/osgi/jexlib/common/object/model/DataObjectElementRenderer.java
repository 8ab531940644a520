/*
 * Turns an element value into a display component, given selection, focus and row.
 */
package garnelio.osgi.jexlib.common.object.model;

import java.awt.Component;

public interface DataObjectElementRenderer
{
  Component getDataObjectElementComponent(Component source, Object dataObject, boolean isSelected, boolean hasFocus, int row);
}
