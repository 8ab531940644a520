/*
 * Builds a row header for a JTable: a small side table with one checkbox per row and, when a
 * delete icon is given, a delete column before it. Checked rows are stored as data object
 * identifiers, not as row numbers, so that checks follow their rows through sorting. Each header
 * row is mapped to the main table's view row, then to the model row, then to that row's
 * identifier. Changes are reported to registered listeners. A master checkbox from
 * getCornerComponent selects or clears every row and is kept in step with the per-row checks.
 * Listeners on the main table, its sorter and the data manager are attached in addNotify and
 * detached in removeNotify.
 */
package garnelio.osgi.jexlib.common.swing.table.header.row;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.table.decorator.GarnelioTableCellDecorator;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

public class DataSelectRowHeader extends JPanel
{
  private static final long serialVersionUID = -455606879085633847L;
  /**
   * When null there is no delete column, and double-clicks are not handled.
   */
  private final Icon garbageIcon;
  private final JCheckBox selectCheckBox;
  private final Color backgroundColor;
  private static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;
  /**
   * The side table holding the checkbox and delete columns; table is the main table whose rows it
   * mirrors.
   */
  private final JTable localTable;
  private final JTable table;
  private final transient PropertyChangeListener tableListener;
  private final transient RowSorterListener rowSorterListener;
  private final transient DataManagerListener dataManagerListener;
  private final EventListenerList listeners = new EventListenerList();
  private final ListableDataManager dataManager;
  /**
   * Column of the checkbox in the side table: 1 when the delete column sits at 0, otherwise 0.
   */
  private final int selectColumnIndex;
  /**
   * Given a view row index, says whether that row's checkbox may be changed; when null every row
   * may be changed.
   */
  private final Factoryable<Boolean, Integer> factoryable;

  public DataSelectRowHeader(final JTable aTable, final ListableDataManager dataManager, final Factoryable<Boolean, Integer> factoryable)
  {
    this(aTable, dataManager, DEFAULT_BACKGROUND_COLOR, null, factoryable);
  }

  public DataSelectRowHeader(final JTable aTable, final ListableDataManager dataManager)
  {
    this(aTable, dataManager, DEFAULT_BACKGROUND_COLOR);
  }

  public DataSelectRowHeader(final JTable aTable, final ListableDataManager dataManager, final Color backgroundColor)
  {
    this(aTable, dataManager, backgroundColor, null, null);
  }

  public DataSelectRowHeader(final JTable aTable, final ListableDataManager dataManager, final Color backgroundColor, final Icon garbageIcon, final Factoryable<Boolean, Integer> factoryable)
  {
    this.table = aTable;
    this.backgroundColor = backgroundColor;
    this.garbageIcon = garbageIcon;
    this.dataManager = dataManager;
    this.factoryable = factoryable;
    // Runs before the action map lookup below, whose key matches the JexAction-annotated
    // checkBoxAction method.
    ActionInjector.inject(this);
    selectCheckBox = new JCheckBox(getActionMap().get("checkBoxAction"));
    final LocalRowHeaderModel rowColModel = new LocalRowHeaderModel();
    localTable = new JTable()
    {
      @Override
      public boolean editCellAt(final int row, final int column, final EventObject e)
      {
        // Key events cannot start an edit, so a checkbox only changes by mouse or by calls from
        // code.
        if (e instanceof KeyEvent)
          return false;
        return super.editCellAt(row, column, e);
      }
    };
    localTable.setEnabled(true);
    localTable.setAutoCreateColumnsFromModel(true);
    localTable.setModel(rowColModel);
    if (garbageIcon != null)
    {
      // With the icon set, the model reports two columns, so column 0 becomes the fixed-width
      // delete column and the checkbox moves to column 1.
      localTable.getColumnModel().getColumn(0).setCellRenderer(new GarbageLabelRenderer()); // Garbage
      localTable.getColumnModel().getColumn(0).setResizable(false);
      localTable.getColumnModel().getColumn(0).setWidth(15);
      localTable.getColumnModel().getColumn(0).setMaxWidth(15);
      localTable.getColumnModel().getColumn(0).setMinWidth(10);
      selectColumnIndex = 1;
    } else
      selectColumnIndex = 0;
    localTable.getColumnModel().getColumn(selectColumnIndex).setCellRenderer(new LocalCellRenderer()); // Checkbox
    localTable.getColumnModel().getColumn(selectColumnIndex).setCellEditor(new DefaultCellEditor(new JCheckBox()));
    localTable.getColumnModel().getColumn(selectColumnIndex).setResizable(false);
    localTable.getColumnModel().getColumn(selectColumnIndex).setWidth(20);
    localTable.getColumnModel().getColumn(selectColumnIndex).setMaxWidth(30);
    localTable.getColumnModel().getColumn(selectColumnIndex).setMinWidth(10);
    this.rowSorterListener = new RowSorterListener()
    {
      @Override
      public void sorterChanged(final RowSorterEvent e)
      {
        // Rows in the header are looked up through view-to-model conversion, so a new sort order
        // must redraw every header row.
        rowColModel.fireTableDataChanged();
      }
    };
    this.tableListener = new PropertyChangeListener()
    {
      @Override
      public void propertyChange(final PropertyChangeEvent evt)
      {
        // Moves the sorter listener from the old sorter to the new one when the main table's
        // sorter is replaced.
        if ("sorter".equals(evt.getPropertyName()))
        {
          if (evt.getOldValue() != null)
            ((RowSorter)evt.getOldValue()).removeRowSorterListener(rowSorterListener);
          if (evt.getNewValue() != null)
            ((RowSorter)evt.getNewValue()).addRowSorterListener(rowSorterListener);
          rowColModel.fireTableDataChanged();
        }
      }
    };
    // Only a repaint is done here, not a model event, so the header's row count is read again from
    // the main table on the next layout.
    this.table.getModel().addTableModelListener(new TableModelListener()
    {
      @Override
      public void tableChanged(final TableModelEvent e)
      {
        localTable.repaint();
        localTable.revalidate();
      }
    });
    this.dataManagerListener = new DataManagerListener<ListableDataManager, GarnelioDataObject>()
    {
      @Override
      public void onDataManagerInsert(final ListableDataManager source, final Integer index, final GarnelioDataObject newDataObject)
      {
        // An added object is normally unchecked, so this usually clears the master checkbox; it is
        // set only if every object's identifier is already in the checked set.
        if (allVisibleRowsAreSelected())
        {
          selectCheckBox.setSelected(true);
          fireOnAllCheckboxSelected();
        } else
          selectCheckBox.setSelected(false);
      }

      @Override
      public void onDataManagerDelete(final ListableDataManager source, final Integer index, final GarnelioDataObject oldDataObject)
      {
      }

      @Override
      public void onDataManagerUpdate(final ListableDataManager source, final Integer index, final GarnelioDataType garnelioDataType, final GarnelioDataObject sourceDataObject, final Object oldObject, final Object newObject)
      {
      }
    };
    if (garbageIcon != null)
      localTable.addMouseListener(new MouseAdapter()
      {
        @Override
        public void mouseClicked(final MouseEvent me)
        {
          // Only double-clicks act.
          if (me.getClickCount() < 2)
            return;
          final int row = localTable.rowAtPoint(me.getPoint());
          final int column = localTable.columnAtPoint(me.getPoint());
          // The row's check is dropped on a double-click in either column, but the delete event is
          // sent only for clicks outside the checkbox column.
          rowColModel.deleteSelectedKey(row);
          if (column != selectColumnIndex)
            fireOnGarbageDoubleClick(row);
        }
      });
    this.setLayout(new BorderLayout());
    // Spacer strip at the top of the header: 2 pixels tall, or 0 when the look and feel is named
    // "Windows".
    this.add(new JLabel(new Icon()
    {
      @Override
      public int getIconHeight()
      {
        if ("Windows".equals(UIManager.getLookAndFeel().getName()))
          return 0;
        return 2;
      }

      @Override
      public int getIconWidth()
      {
        return 0;
      }

      @Override
      public void paintIcon(final Component c, final Graphics g, final int x, final int y)
      {
      }
    }), BorderLayout.PAGE_START);
    this.add(this.localTable, BorderLayout.CENTER);
    // The colour is applied to the main table, not to this panel or the side table.
    table.setBackground(this.backgroundColor);
  }

  @Override
  public void removeNotify()
  {
    super.removeNotify();
    // Mirrors addNotify, so showing the header again does not attach the same listeners twice.
    table.removePropertyChangeListener(this.tableListener);
    if (table.getRowSorter() != null)
      table.getRowSorter().removeRowSorterListener(this.rowSorterListener);
    this.dataManager.removeDataManagerListener(dataManagerListener);
  }

  @Override
  public void addNotify()
  {
    super.addNotify();
    table.addPropertyChangeListener(this.tableListener);
    if (table.getRowSorter() != null)
      table.getRowSorter().addRowSorterListener(this.rowSorterListener);
    this.dataManager.addDataManagerListener(dataManagerListener);
  }

  public void addDataSelectRowHeaderListener(final DataSelectRowHeaderListener listener)
  {
    listeners.add(DataSelectRowHeaderListener.class, listener);
  }

  public void removeDataSelectRowHeaderListener(final DataSelectRowHeaderListener listener)
  {
    listeners.remove(DataSelectRowHeaderListener.class, listener);
  }

  /**
   * Row indexes passed to these callbacks are view rows of the main table.
   */
  public interface DataSelectRowHeaderListener extends EventListener
  {
    public void onCheckboxSelected(final Object dataKey, final int rowIndex);

    public void onCheckboxUnselected(final Object dataKey, final int rowIndex);

    public void onAllCheckboxSelected();

    public void onNoCheckboxSelected();

    public void onGarbageDoubleClick(final int tableViewRow);
  }

  private void fireOnCheckboxSelected(final Object dataKey, final int rowIndex)
  {
    for (final DataSelectRowHeaderListener listener : listeners.getListeners(DataSelectRowHeaderListener.class))
      listener.onCheckboxSelected(dataKey, rowIndex);
  }

  private void fireOnCheckboxUnselected(final Object dataKey, final int rowIndex)
  {
    for (final DataSelectRowHeaderListener listener : listeners.getListeners(DataSelectRowHeaderListener.class))
      listener.onCheckboxUnselected(dataKey, rowIndex);
  }

  private void fireOnAllCheckboxSelected()
  {
    for (final DataSelectRowHeaderListener listener : listeners.getListeners(DataSelectRowHeaderListener.class))
      listener.onAllCheckboxSelected();
  }

  private void fireOnNoCheckboxSelected()
  {
    for (final DataSelectRowHeaderListener listener : listeners.getListeners(DataSelectRowHeaderListener.class))
      listener.onNoCheckboxSelected();
  }

  private void fireOnGarbageDoubleClick(final int tableViewRow)
  {
    for (final DataSelectRowHeaderListener listener : listeners.getListeners(DataSelectRowHeaderListener.class))
      listener.onGarbageDoubleClick(tableViewRow);
  }

  /**
   * Builds a new label on each call, showing the delete icon with a tooltip.
   */
  private class GarbageLabelRenderer implements TableCellRenderer
  {
    @Override
    public Component getTableCellRendererComponent(final JTable aTable, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
      final JLabel garbageLabel = new JLabel(garbageIcon);
      garbageLabel.setToolTipText("Double-click to delete");
      return garbageLabel;
    }
  }

  /**
   * One checkbox instance is reused to paint every cell; the value is the Boolean from getValueAt.
   */
  private class LocalCellRenderer implements TableCellRenderer
  {
    private final JCheckBox checkBox = new JCheckBox();

    private LocalCellRenderer()
    {
      checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable aTable, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
    {
      checkBox.setSelected((Boolean)value);
      return checkBox;
    }
  }

  /**
   * Has as many rows as the main table's view and answers each cell from selectedKeys by the row's
   * identifier.
   */
  private class LocalRowHeaderModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1668260792451069842L;
    /**
     * Identifiers of checked data objects; keeping identifiers rather than indexes lets checks
     * survive sorting.
     */
    private final Set<Object> selectedKeys = new HashSet<>();

    public void deleteSelectedKey(final int row)
    {
      // The key may be null when the main table's model is not a GarnelioDataManagerTableModel;
      // HashSet accepts null.
      final Object key = getDataObjectKey(row);
      if (selectedKeys.contains(key))
        selectedKeys.remove(key);
    }

    @Override
    public int getColumnCount()
    {
      if (garbageIcon == null)
        return 1;
      return 2;
    }

    @Override
    public int getRowCount()
    {
      return table.getRowCount();
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex)
    {
      if (columnIndex == selectColumnIndex)
      {
        // The index passed to the callback is a view row of the main table.
        if (factoryable != null)
          return factoryable.create(rowIndex);
        return true;
      }
      return false;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
      if (columnIndex == selectColumnIndex)
        return selectedKeys.contains(getDataObjectKey(rowIndex));
      return null;
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex)
    {
      // A veto from the callback leaves the row and the master checkbox unchanged, and no event is
      // sent.
      if (factoryable != null)
        if (!factoryable.create(rowIndex))
          return;
      final Object key = getDataObjectKey(rowIndex);
      final Boolean isCheck = (Boolean)value;
      final boolean wasSelected = selectedKeys.contains(key);
      // Selected and unselected events fire only on a real change: checking an already checked row
      // adds nothing and stays silent.
      if (!isCheck)
      {
        selectedKeys.remove(key);
        if (wasSelected)
          fireOnCheckboxUnselected(key, rowIndex);
      } else
      {
        selectedKeys.add(key);
        if (!wasSelected)
          fireOnCheckboxSelected(key, rowIndex);
      }
      changeSelectCheckbox();
    }

    private void changeSelectCheckbox()
    {
      // Three outcomes: all checked ticks the master box and sends the all event; none checked
      // clears it and sends the none event; a mix clears it with no event.
      if (allVisibleRowsAreSelected())
      {
        selectCheckBox.setSelected(true);
        fireOnAllCheckboxSelected();
      } else
      {
        selectCheckBox.setSelected(false);
        if (allVisibleRowsAreNotSelected())
        {
          fireOnNoCheckboxSelected();
        }
      }
    }

    /**
     * Compares against every object in the data manager, not the rows left by a filter. Example:
     * objects a, b, c with {a, b} checked gives false at c. An empty manager or an empty set also
     * gives false.
     */
    public boolean allVisibleRowsAreSelected()
    {
      if (dataManager.getDataObjectCount() == 0 || selectedKeys.size() == 0)
        return false;
      for (int i = 0; i < dataManager.getDataObjectCount(); i++)
        if (!selectedKeys.contains(dataManager.getDataObjectAt(i).getIdentifier()))
          return false;
      return true;
    }

    public boolean allVisibleRowsAreNotSelected()
    {
      // With an empty manager or no checks this returns true, so clearing the last check sends the
      // none event.
      if (dataManager.getDataObjectCount() == 0 || selectedKeys.size() == 0)
        return true;
      for (int i = 0; i < dataManager.getDataObjectCount(); i++)
        if (selectedKeys.contains(dataManager.getDataObjectAt(i).getIdentifier()))
          return false;
      return true;
    }

    private Object getDataObjectKey(final int rowIndex)
    {
      if (table.getModel() instanceof GarnelioDataManagerTableModel)
      {
        // Converts the header row, which is a view row, to the model row before reading the
        // object.
        final int modelRowIndex = table.convertRowIndexToModel(rowIndex);
        final GarnelioDataManagerTableModel model = (GarnelioDataManagerTableModel)table.getModel();
        final GarnelioDataObject dataObject = model.getObjectAt(modelRowIndex);
        return dataObject.getIdentifier();
      }
      return null;
    }

    public Set<Object> getSelected()
    {
      // Returns the live set, so callers see later changes and can change it.
      return selectedKeys;
    }

    public void selectAll(final Boolean selectAll)
    {
      // Each row goes through setValueAt, so vetoed rows are skipped and the per-row and
      // master-checkbox events fire row by row.
      for (int i = 0; i < getRowCount(); i++)
        setValueAt(selectAll, i, selectColumnIndex);
      // One full refresh afterwards repaints all header rows.
      fireTableDataChanged();
    }
  }

  public void setGlobalDecorator(final GarnelioTableCellDecorator aDecorator)
  {
  }

  public Set<Object> getSelectedDataKeys()
  {
    // Live set of checked identifiers, shared with the model.
    final LocalRowHeaderModel model = (LocalRowHeaderModel)localTable.getModel();
    return model.getSelected();
  }

  public boolean allVisibleRowsAreSelected()
  {
    final LocalRowHeaderModel model = (LocalRowHeaderModel)localTable.getModel();
    return model.allVisibleRowsAreSelected();
  }

  public boolean isRowSelected(final int rowModel)
  {
    final LocalRowHeaderModel model = (LocalRowHeaderModel)localTable.getModel();
    // The index is passed to getValueAt, which treats it as a view row of the main table and
    // converts it to a model row.
    return (boolean)model.getValueAt(rowModel, selectColumnIndex);
  }

  public void setRowSelected(final int index)
  {
    ((LocalRowHeaderModel)localTable.getModel()).setValueAt(Boolean.TRUE, index, selectColumnIndex);
  }

  @JexAction(source = "garnelio/osgi/jexlib/common/properties/Actions", prefix = "DataSelectRowHeader")
  private void checkBoxAction()
  {
    // The checkbox has already toggled when its action runs, so isSelected gives the new state.
    selectAll(selectCheckBox.isSelected());
  }

  public void selectAll(final boolean select)
  {
    // After the per-row updates, the all or none event is sent once more, based only on the select
    // argument.
    selectCheckBox.setSelected(select);
    ((LocalRowHeaderModel)localTable.getModel()).selectAll(select);
    if (select)
      fireOnAllCheckboxSelected();
    else
      fireOnNoCheckboxSelected();
  }

  public void cleanSelectedKey(final Object dataKey)
  {
    final LocalRowHeaderModel model = (LocalRowHeaderModel)localTable.getModel();
    // Changes the set directly: no events are sent, and neither the master checkbox nor the side
    // table is refreshed.
    final Set<Object> selectedKeys = model.selectedKeys;
    if (selectedKeys.contains(dataKey))
      selectedKeys.remove(dataKey);
  }

  public void cleanSelectedKeys()
  {
    final LocalRowHeaderModel model = (LocalRowHeaderModel)localTable.getModel();
    // Clears all checks without events or a repaint; the master checkbox keeps its state.
    model.selectedKeys.clear();
  }

  public JComponent getCornerComponent()
  {
    // A new panel is built on each call but holds the single shared master checkbox, and Swing
    // moves a component to its newest parent, so only the latest panel shows it.
    final JPanel panel = new JPanel(new MigLayout("fillx", "[fill, grow]"));
    if (this.garbageIcon != null)
      panel.add(this.selectCheckBox, "gaptop 10px, gapright 4px, east");
    else
      panel.add(this.selectCheckBox, "gapright 4px, center");
    return panel;
  }

  public boolean leastOneRowSelected()
  {
    // Scans the data manager's objects, not the table's rows, and stops at the first checked
    // identifier.
    for (int i = 0; i < this.dataManager.getDataObjectCount(); i++)
      if (getSelectedDataKeys().contains(this.dataManager.getDataObjectAt(i).getIdentifier()))
        return true;
    return false;
  }
}
