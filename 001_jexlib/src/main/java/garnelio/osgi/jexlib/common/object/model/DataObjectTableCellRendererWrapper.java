/*
 * Adapts a Swing TableCellRenderer to the element renderer contract, treating the source as a
 * JTable and the index as the row in column 0.
 */
package garnelio.osgi.jexlib.common.object.model;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DataObjectTableCellRendererWrapper implements DataObjectElementRenderer
{
  private final TableCellRenderer renderer;

  public DataObjectTableCellRendererWrapper(TableCellRenderer aRenderer)
  {
    this.renderer = aRenderer;
  }

  @Override
  public Component getDataObjectElementComponent(Component source, Object value, boolean isSelected, boolean hasFocus, int index)
  {
    // source must be a JTable, or the cast throws ClassCastException.
    return this.renderer.getTableCellRendererComponent((JTable) source, value, isSelected, hasFocus, index, 0);
  }

}
