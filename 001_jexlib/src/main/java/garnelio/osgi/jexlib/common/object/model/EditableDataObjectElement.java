/*
 * Extra contract for elements that accept writes: a per-object editability check, storing a value
 * and converting raw input.
 */
package garnelio.osgi.jexlib.common.object.model;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

public interface EditableDataObjectElement<V extends GarnelioDataObject, K>
{
  void setElement(Object value, V dataObject);

  boolean isEditable(V dataObject);

  K convertValue(Object value);
}
