/*
 * Lays out added components as one row of etched-border sections in a grid bag. The first section
 * stretches to fill spare width, and later ones keep their preferred width. Each add overload goes
 * through one private method that wraps the component and builds its constraints, ignoring any
 * constraints or name the caller passes. The layout and border setters are overridden to do
 * nothing.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * 
 * This class is used to build a JStatusBar.
 * It is to be used as standard JPanel.
 *
 */
public class JStatusBar extends JPanel
{
  /**
   * Next grid column, bumped on each added section, so columns follow the order of the add calls
   * whatever index is passed.
   */
  private final AtomicInteger layoutIndex = new AtomicInteger(0);
  
  /**
   * Builds the component
   */
  public JStatusBar()
  {
    // Calls super directly because this class's own setters are no-ops.
    super.setBorder(BorderFactory.createEmptyBorder());
    super.setLayout(new GridBagLayout());
  }
  
  private void addStatusSection(Component aComponent)
  {
    addStatusSection(-1, aComponent);
  }
  
  private void addStatusSection(int index, Component aComponent)
  {
    JPanel encapsulationPanel = new JPanel(new BorderLayout());
    encapsulationPanel.add(aComponent, BorderLayout.CENTER);
    encapsulationPanel.setBorder(BorderFactory.createEtchedBorder());
    
    GridBagConstraints gbc;
    // Only the first section gets horizontal weight 1.0, so it absorbs extra width; later sections
    // have weight 0.0 and a 2-pixel left inset separating them.
    if (layoutIndex.get()==0)
    {
      gbc = new GridBagConstraints(
          layoutIndex.getAndIncrement(),0,1,1,1.0,1.0,GridBagConstraints.PAGE_START,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0);
    }
    else
    {
      gbc = new GridBagConstraints(
          layoutIndex.getAndIncrement(),0,1,1,0.0,1.0,GridBagConstraints.PAGE_END,GridBagConstraints.BOTH,new Insets(0,2,0,0),0,0);      
    }
    // An index of -1 appends the wrapper at the end of the container's child list.
    super.add(encapsulationPanel, gbc, index);
  }
  
  @Override
  public Component add(Component comp, int index)
  {
    addStatusSection(index, comp);
    return comp;
  }

  @Override
  public void add(Component comp, Object constraints, int index)
  {
    addStatusSection(index, comp);
  }

  @Override
  public void add(Component comp, Object constraints)
  {
    addStatusSection(comp);
  }

  @Override
  public Component add(Component comp)
  {
    addStatusSection(comp);
    return comp;
  }

  @Override
  public Component add(String name, Component comp)
  {
    addStatusSection(comp);
    return comp;
  }
  
  @Override
  public void setLayout(LayoutManager mgr)
  {
    // layout is fixed by the constructor
  }
  
  @Override
  public void setBorder(Border border)
  {
    // border is fixed by the constructor
  }
}
