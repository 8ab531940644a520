/*
 * Presents one data object through an ordered list of element definitions, each of which reads one
 * value from it. It calls datasChanged on model listeners when the data object changes or is
 * replaced, and contentsChanged when elements are added or removed. A map from element class to
 * list position lets callers address elements by class; the map is rebuilt after each add or
 * remove. Writes go through elements that also implement EditableDataObjectElement, after which
 * the data object fires its own update.
 */
package garnelio.osgi.jexlib.common.object.model;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDataObjectModel<V extends GarnelioDataObject> extends AbstractDataObjectModel<V>
{
  private final List<DataObjectElement> dataElementList;

  /**
   * Maps each element class to its list position. When two elements share a class, the later
   * position wins. The map is replaced, not edited, on each rebuild.
   */
  private Map<Class<DataObjectElement<V, ?>>, Integer> dataElementsClassCache;

  private V dataObject;

  /**
   * Grows on each add and never decreases, so after a removal element indices drift from list
   * positions. Add A (0) and B (1), remove A, then add C: C gets index 2 but sits at position 1.
   */
  private int modelIndex = 0;

  public DefaultDataObjectModel()
  {
    this.dataElementList = new CopyOnWriteArrayList<DataObjectElement>();
    this.dataElementsClassCache = new HashMap<Class<DataObjectElement<V, ?>>, Integer>();
  }

  public DefaultDataObjectModel(V aDataObject)
  {
    this.dataElementList = new CopyOnWriteArrayList<DataObjectElement>();
    this.dataElementsClassCache = new HashMap<Class<DataObjectElement<V, ?>>, Integer>();
    // Registers without listen types, the same as calling setDataObject with no extra arguments.
    setDataObject(aDataObject);
  }

  /**
   * Detaches from the previous object first so that it stops calling this model. Null is accepted,
   * and listeners are notified even when the same object is set again.
   */
  public void setDataObject(V aDataObject, GarnelioDataType... listenType)
  {
    if (this.dataObject != null)
    {
      this.dataObject.removeDataObjectListener(this);
    }
    this.dataObject = aDataObject;
    if (this.dataObject != null)
    {
      this.dataObject.addDataObjectListener(this, listenType);
    }
    for (DataObjectModelListener dataObjectModelListener : this.dataModelListeners)
    {
      dataObjectModelListener.datasChanged();
    }
  }

  public V getDataObject()
  {
    return dataObject;
  }

  public void addDataObjectElement(DataObjectElement element)
  {
    // contains uses equals, so adding an equal element again is ignored and fires nothing.
    if (!this.dataElementList.contains(element))
    {
      element.setElementIndex(this.modelIndex++);
      this.dataElementList.add(element);
      createElementCache();
      for (DataObjectModelListener dataObjectModelListener : this.dataModelListeners)
      {
        dataObjectModelListener.contentsChanged();
      }
    }
  }

  /**
   * Built from list positions, not from elementIndex, so lookups stay correct after removals.
   */
  private void createElementCache()
  {
    Map<Class<DataObjectElement<V, ?>>, Integer> newDataElementsClassCache = new HashMap<Class<DataObjectElement<V, ?>>, Integer>();
    for (int elementId = 0; elementId < this.dataElementList.size(); elementId++)
    {
      DataObjectElement element = this.dataElementList.get(elementId);
      newDataElementsClassCache.put((Class<DataObjectElement<V, ?>>) element.getClass(), elementId);
    }
    this.dataElementsClassCache = newDataElementsClassCache;
  }

  /**
   * Matches the exact class only; subclasses are not found. An unknown class gives -1, and the
   * index-based getters then throw IndexOutOfBoundsException from the list.
   */
  public int findElement(Class<? extends DataObjectElement> elementClass)
  {
    Integer intSet = this.dataElementsClassCache.get(elementClass);
    if (intSet == null)
    {
      return -1;
    }
    return intSet;
  }

  public Object getElementAt(Class<? extends DataObjectElement> elementClass)
  {
    return getElementAt(findElement(elementClass));
  }

  public DataObjectElement findAndGetElement(Class<? extends DataObjectElement> elementClass)
  {
    return getDataObjectElementAt(findElement(elementClass));
  }

  @Override
  public DataObjectElement getDataObjectElementAt(int index)
  {
    return this.dataElementList.get(index);
  }

  @Override
  public int getDataObjectElementCount()
  {
    return this.dataElementList.size();
  }

  public void removeDataObjectElement(DataObjectElement element)
  {
    if (this.dataElementList.contains(element))
    {
      this.dataElementList.remove(element);
      createElementCache();
      for (DataObjectModelListener dataObjectModelListener : this.dataModelListeners)
      {
        dataObjectModelListener.contentsChanged();
      }
    }
  }

  @Override
  public String getElementName(int elementIndex)
  {
    // Uses each element's own name instead of the spreadsheet-style default.
    return this.dataElementList.get(elementIndex).getElementName();
  }

  @Override
  public Object getElementAt(int index)
  {
    // The current data object is passed as is, including when it is null.
    return this.dataElementList.get(index).getElement(this.dataObject);
  }

  @Override
  public int getElementSize()
  {
    return this.dataElementList.size();
  }

  /**
   * Called by the data object on changes; the details are ignored and only a general datasChanged
   * is sent.
   */
  public void onDataObjectUpdate(V source, GarnelioDataType garnelioDataType, Object oldObject, Object newObject)
  {
    for (DataObjectModelListener dataObjectModelListener : this.dataModelListeners)
    {
      dataObjectModelListener.datasChanged();
    }
  }

  @Override
  public void setElementAt(Object value, int index)
  {
    // Elements that are not editable, or that refuse this object, silently ignore the write.
    if (this.dataElementList.get(index) instanceof EditableDataObjectElement)
    {
      EditableDataObjectElement element = (EditableDataObjectElement) this.dataElementList.get(index);
      if (element.isEditable(this.dataObject))
      {
        element.setElement(value, this.dataObject);
        // Fires only after a successful write, so the data object's listeners learn of the new
        // value.
        this.dataObject.fireObjectUpdated();
      }
    }
  }

  public void setElementAt(Object value, Class<? extends DataObjectElement> elementClass)
  {
    setElementAt(value, findElement(elementClass));
  }

}
