/*
 * Base for data object models. It keeps a copy-on-write set of model listeners for subclasses to
 * notify, makes elements non-editable by default and names elements like spreadsheet columns.
 */
package garnelio.osgi.jexlib.common.object.model;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractDataObjectModel<V extends GarnelioDataObject> implements DataObjectModel<V>
{

  protected final Set<DataObjectModelListener> dataModelListeners = new CopyOnWriteArraySet<DataObjectModelListener>();

  protected AbstractDataObjectModel()
  {
  }

  // Spreadsheet-style column name: A, B, ..., Z, AA, AB, ...
  @Override
  public String getElementName(int elementIndex)
  {
    // Bijective base 26: index 27 gives 27 % 26 = 1, which is 'B', then 27 / 26 - 1 = 0, which is
    // 'A', so the name is "AB". A negative index yields an empty string.
    String str = "";
    int i = elementIndex;
    while (i >= 0)
    {
      str = (char) ('A' + (i % 26)) + str;
      i = i / 26 - 1;
    }
    return str;
  }

  @Override
  public boolean isElementEditable()
  {
    return false;
  }

  @Override
  public void addDataObjectModelListener(DataObjectModelListener listener)
  {
    dataModelListeners.add(listener);
  }

  @Override
  public void removeDataObjectModelListener(DataObjectModelListener listener)
  {
    dataModelListeners.remove(listener);
  }

}
