/*
 * Contract for presenting one data object as an indexed list of named elements, with optional
 * editing and change listeners. The model also listens to the data object itself.
 */
package garnelio.osgi.jexlib.common.object.model;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.listener.DataObjectListener;

public interface DataObjectModel<V extends GarnelioDataObject> extends DataObjectListener<V>
{

  String getElementName(int elementIndex);

  Object getElementAt(int index);

  int getElementSize();

  int getDataObjectElementCount();

  DataObjectElement getDataObjectElementAt(int index);

  boolean isElementEditable();

  void setElementAt(Object value, int index);

  void addDataObjectModelListener(DataObjectModelListener aDataObjectModelListener);

  void removeDataObjectModelListener(DataObjectModelListener aDataObjectModelListener);

}
