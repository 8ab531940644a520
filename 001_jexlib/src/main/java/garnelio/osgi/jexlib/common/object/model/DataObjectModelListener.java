/*
 * Told when the shown data changes or when the element list changes.
 */
package garnelio.osgi.jexlib.common.object.model;

public interface DataObjectModelListener
{
  void datasChanged();
  void contentsChanged();
}
