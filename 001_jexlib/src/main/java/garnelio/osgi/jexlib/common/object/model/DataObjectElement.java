/*
 * Describes one element of a data object. Subclasses extract a value of type T from a data object
 * and give it a name. The base keeps the element's position in a model and the renderer that
 * displays it.
 */
package garnelio.osgi.jexlib.common.object.model;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Component;

import javax.swing.JLabel;

public abstract class DataObjectElement<V extends GarnelioDataObject, T>
{
  private int elementIndex;

  /**
   * The default renderer shows the value's toString in a label.
   */
  private DataObjectElementRenderer elementRenderer = new DefaultDataObjectElementRenderer();

  /**
   * One JLabel is reused for every call, so each returned component holds only the latest value.
   */
  private static class DefaultDataObjectElementRenderer extends JLabel implements DataObjectElementRenderer
  {

    @Override
    public Component getDataObjectElementComponent(Component source, Object dataObject, boolean isSelected, boolean hasFocus, int row)
    {
      if (dataObject != null)
      {
        this.setText(dataObject.toString());
      }
      else
      {
        // A null value clears the label instead of showing "null".
        this.setText(null);
      }
      return this;
    }

  }

  public DataObjectElement()
  {
    // Starts at 0; DefaultDataObjectModel assigns the real index when the element is added.
    this.elementIndex = 0;
  }

  public DataObjectElement(int aElementIndex)
  {
    this.elementIndex = aElementIndex;
  }

  public void setRenderer(DataObjectElementRenderer renderer)
  {
    this.elementRenderer = renderer;
  }

  public DataObjectElementRenderer getDataObjectElementRenderer()
  {
    return elementRenderer;
  }

  public void setElementIndex(int index)
  {
    this.elementIndex = index;
  }

  public int getElementIndex()
  {
    return this.elementIndex;
  }

  public abstract T getElement(V dataObject);

  public abstract String getElementName();
}
