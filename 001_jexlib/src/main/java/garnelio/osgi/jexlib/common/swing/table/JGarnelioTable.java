/*
 * Extends JTable with model-supplied columns, batched repaints for real-time cell updates, a
 * right-click header menu and click or key actions forwarded to actionable models and columns.
 * Real-time model events do not update the table directly: tableChanged adds the cell's rectangle
 * to rectPosition, and a repeating executor drains that set every 100 ms through
 * paintImmediateCells. The executor runs only while the table is displayed, since addNotify starts
 * it and removeNotify stops it and empties the set. The constructor injects the icon resources
 * before installing the table features, the cell listeners and the header popup.
 */
package garnelio.osgi.jexlib.common.swing.table;

import garnelio.osgi.jexlib.common.annotation.JexResource;
import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.ActionableTableColumn;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.EditableTableColumnModel;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.LockableTableManager;
import garnelio.osgi.jexlib.common.swing.table.controller.DefaultTableControllerCategories;
import garnelio.osgi.jexlib.common.swing.table.controller.TableController;
import garnelio.osgi.jexlib.common.swing.table.controller.column.ChooseColumnsTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.column.PackColumnsTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.header.HeaderGroupsTableController;
import garnelio.osgi.jexlib.common.swing.table.controller.header.HeaderSmallFontTableController;
import garnelio.osgi.jexlib.common.swing.table.header.JGarnelioTableHeader;
import garnelio.osgi.jexlib.common.swing.table.model.AbstractGarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModelEvent;
import garnelio.osgi.jexlib.common.swing.table.model.properties.ActionableTableModel;
import garnelio.osgi.jexlib.common.util.threading.ThreadPoolManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JGarnelioTable
        extends JTable
{
    /**
     * All six icon fields stay null until ResourceInjector.inject runs in the constructor, and
     * each is read only when the header popup menu is built.
     */
    @JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/sort_asc_16.png")
    private Icon ascSortIcon;

    @JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/sort_16.png")
    private Icon descSortIcon;

    @JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/sort_disable_16.png")
    private Icon disableSortIcon;

    @JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/column_hide_16.png")
    private Icon hideColumnIcon;

    @JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/lock_14.png")
    private Icon lockColumnIcon;

    @JexResource(source = "/garnelio/osgi/jexlib/common/icons/16/unlock_14.png")
    private Icon unlockColumnIcon;

    /**
     * Keyed by the controller's concrete class, so adding a second controller of the same class
     * replaces the first; the header popup looks controllers up by class.
     */
    private final Map<Class, TableController> tableControllerMap = new HashMap<>();
    /**
     * Real-time changes that arrive within one 100 ms period are painted together in the next
     * drain.
     */
    protected static final int OPTIMIZATION_BATCH_DELAY = 100; //ms
    protected final ThreadPoolManager.ScheduledExecutor optimizationTimer;

    /**
     * A set, so a Rectangle queued twice with equal bounds is painted once per drain; every access
     * synchronizes on the set itself.
     */
    protected Set<Rectangle> rectPosition;

    private IWrapperDialog wrapperDialog = null;

    public JGarnelioTable(final GarnelioTableModel dm,
                       final TableColumnModel cm,
                       final ListSelectionModel sm)
    {

        super(dm, cm, sm);
        // The task only drains the rectangle queue; it is configured here but not started, because
        // addNotify starts it.
        this.optimizationTimer = ThreadPoolManager.getScheduleExecutor(new Runnable()
        {

            @Override
            public void run()
            {
                paintImmediateCells();
            }

        }, true);
        this.optimizationTimer.setRepeats(true);
        this.optimizationTimer.setFixedDelay(true);
        // Starts with no initial delay, then waits 100 ms after each run ends before the next,
        // repeating until stopped.
        this.optimizationTimer.setDelays(0, OPTIMIZATION_BATCH_DELAY, TimeUnit.MILLISECONDS);

        this.rectPosition = new HashSet<Rectangle>();
        ResourceInjector.inject(this, true);
        GarnelioTableUtilities.installAdvancedTableFeatures(JGarnelioTable.this);

        createTableListener();
        installPopupHeader();
    }

    /**
     * Editing started by a key is first checked by isValidForEdit; mouse or programmatic edits go
     * straight to JTable, so pressing F5 on a cell opens no editor but double-clicking it does.
     */
    public boolean editCellAt(int row, int col, EventObject e)
    {
        if (e instanceof KeyEvent)
        {
            if (!isValidForEdit((KeyEvent) e))
                return false;
        }
        return super.editCellAt(row, col, e);
    }

    protected boolean isValidForEdit(KeyEvent ke)
    {
        // F1 through F12 inclusive never start editing; subclasses may override this to reject
        // more keys.
        if (ke.getKeyCode() >= KeyEvent.VK_F1 && ke.getKeyCode() <= KeyEvent.VK_F12)
            return false;
        return true;
    }

    @Override
    protected JTableHeader createDefaultTableHeader()
    {
        // JTable calls this during construction, so the table's header is always a
        // JGarnelioTableHeader unless it is replaced later.
        return new JGarnelioTableHeader(this.columnModel);
    }

    public JGarnelioTable(final GarnelioTableModel dm, final TableColumnModel cm)
    {
        // A null selection model lets JTable create its default one.
        this(dm, cm, null);
    }

    public JGarnelioTable(final GarnelioTableModel dm)
    {
        // With a null column model JTable creates a default one and builds its columns from the
        // model through createDefaultColumnsFromModel.
        this(dm, null, null);
    }

    public JGarnelioTable()
    {
        this(null, null, null);
    }

    @Override
    public void addNotify()
    {
        // The task is relinked and restarted on every attach, so a table that is removed and added
        // again resumes batched repainting.
        super.addNotify();
        this.optimizationTimer.setComponentLink(this);
        this.optimizationTimer.restart();
    }

    @Override
    public void removeNotify()
    {
        // Stopping the task and emptying the queue means rectangles from before the removal are
        // never painted at stale positions.
        super.removeNotify();
        this.optimizationTimer.clearComponentLink();
        this.optimizationTimer.stop();
        synchronized (this.rectPosition)
        {
            this.rectPosition.clear();
        }
    }

    @Override
    public void tableChanged(TableModelEvent e)
    {
        if (e instanceof GarnelioTableModelEvent)
        {
            // GarnelioTableModelEvents that report themselves as not visible for this table are
            // dropped entirely, with no repaint and no JTable update.
            if (((GarnelioTableModelEvent) e).isVisible(this))
            {
                if (((GarnelioTableModelEvent) e).isRealTime())
                {
                    // A real-time change repaints just the one cell, its first row and column
                    // mapped through the sorter to view coordinates, and skips JTable's normal
                    // update.
                    queuePaintImmediately(getCellRect(convertRowIndexToView(e.getFirstRow())
                            , convertColumnIndexToView(e.getColumn()), false));
                }
                else
                {
                    super.tableChanged(e);
                }
            }
        }
        else
        {
            super.tableChanged(e);
        }
    }

    @Override
    public void createDefaultColumnsFromModel()
    {
        final TableModel m = getModel();
        if (m != null)
        {
            // Columns come from the model itself, so an AbstractGarnelioTableModel keeps its own
            // GarnelioTableColumn instances and their settings instead of getting plain TableColumns.
            if (m instanceof AbstractGarnelioTableModel)
            {
                // Remove any current columns
                final TableColumnModel cm = getColumnModel();
                // Always removes index 0 until the model is empty, which clears every column
                // whatever their order.
                while (cm.getColumnCount() > 0)
                {
                    cm.removeColumn(cm.getColumn(0));
                }

                // Create new columns from the data model info
                for (int columnIndex = 0; columnIndex < m.getColumnCount() ; columnIndex++)
                {
                    // One column per model index, in model order, using the model's own column
                    // object.
                    cm.addColumn((TableColumn) ((AbstractGarnelioTableModel) m).getColumn(columnIndex));
                }
            }
            else
            {
                // Other models get JTable's standard columns.
                super.createDefaultColumnsFromModel();
            }
        }
        else
        {
            super.createDefaultColumnsFromModel();
        }
    }

    public void addTableController(TableController controller)
    {
        // No null check: a null controller fails when its class is read.
        tableControllerMap.put(controller.getClass(), controller);
    }

    public Collection<TableController> getTableControllers()
    {
        // HashMap.values() is a live view in no set order, so controllers added later appear in it
        // too.
        return tableControllerMap.values();
    }

    private transient MouseListener headerMouseListener;

    private void installPopupHeader()
    {
        this.headerMouseListener = new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only the right button opens the menu, and a fresh menu is built on each click,
                // so it reflects the current sort keys, lock state and controllers.
                if (MouseEvent.BUTTON3 == e.getButton())
                {
                    final JPopupMenu menu = new JPopupMenu();
                    int index = getColumnModel().getColumnIndexAtX(e.getX());

                    // -1 means the click fell to the right of the last column, so no menu is
                    // shown.
                    if (index == -1)
                        return;

                    final TableColumn column = getColumnModel().getColumn(index);
                    // Hiding is offered only when more than one column is shown, so this menu
                    // cannot hide the last column, and never inside a locked column model.
                    if (getColumnCount() > 1)
                    {
                        if (columnModel instanceof EditableTableColumnModel && !(columnModel instanceof LockableTableManager.LockedColumnModel))
                        {
                            menu.add(new AbstractAction()
                            {
                                {
                                    putValue(NAME, "Hide this column");
                                    putValue(SMALL_ICON, hideColumnIcon);
                                }

                                public void actionPerformed(ActionEvent e)
                                {
                                    ((EditableTableColumnModel) columnModel).setColumnVisible(column, false, true);
                                }
                            });
                        }
                    }


                    if (getRowSorter() != null)
                    {
                        // A copy of the sort keys, captured by the actions below and then passed
                        // to setSortKeys as a whole list.
                        final List<RowSorter.SortKey> sortKeys = new ArrayList<>(getRowSorter().getSortKeys());
                        // Sort keys hold model indices, so the clicked view column is converted
                        // before comparison.
                        final int modelIndex = convertColumnIndexToModel(index);
                        boolean found = false;
                        for (final RowSorter.SortKey sortKey : sortKeys)
                        {
                            if (sortKey.getColumn() == modelIndex)
                            {
                                // An already sorted column offers only the disable action, which
                                // drops its key and keeps the other keys in their order.
                                menu.add(new AbstractAction()
                                {
                                    {
                                        putValue(NAME, "Disable sorting on this column");
                                        putValue(SMALL_ICON, disableSortIcon);
                                    }

                                    public void actionPerformed(ActionEvent e)
                                    {
                                        sortKeys.remove(sortKey);
                                        getRowSorter().setSortKeys(sortKeys);
                                    }
                                });
                                found = true;
                                break;
                            }
                        }

                        if (!found)
                        {
                            menu.add(new AbstractAction()
                            {
                                {
                                    putValue(NAME, "Enable ASC sorting on this column");
                                    putValue(SMALL_ICON, ascSortIcon);
                                }

                                public void actionPerformed(ActionEvent e)
                                {
                                    // The new key goes last, so it has the lowest priority; with
                                    // keys [(2, ASC)], enabling ascending on model column 5 gives
                                    // [(2, ASC), (5, ASC)].
                                    sortKeys.add(new RowSorter.SortKey(modelIndex, SortOrder.ASCENDING));
                                    getRowSorter().setSortKeys(sortKeys);
                                }
                            });

                            menu.add(new AbstractAction()
                            {
                                {
                                    putValue(NAME, "Enable DESC sorting on this column");
                                    putValue(SMALL_ICON, descSortIcon);
                                }

                                public void actionPerformed(ActionEvent e)
                                {
                                    sortKeys.add(new RowSorter.SortKey(modelIndex, SortOrder.DESCENDING));
                                    getRowSorter().setSortKeys(sortKeys);
                                }
                            });
                        }
                    }

                    // In the locked part of the table the only lock action is unlock; the main
                    // part offers lock plus the column chooser entries.
                    if (getColumnModel() instanceof LockableTableManager.LockedColumnModel)
                    {
                        final LockableTableManager.LockedColumnModel lockedColumnModel = (LockableTableManager.LockedColumnModel) getColumnModel();
                        menu.add(new JMenuItem(new AbstractAction("Unlock column", unlockColumnIcon)
                        {
                            @Override
                            public void actionPerformed(ActionEvent e)
                            {
                                lockedColumnModel.unlockLockedColumn(column);
                            }
                        }));
                    }
                    else if (getColumnModel() instanceof EditableTableColumnModel)
                    {
                        final EditableTableColumnModel editableTableColumnModel = (EditableTableColumnModel) getColumnModel();
                        // Lock is offered only when the model allows locking and the column is not
                        // already among the locked columns.
                        if (editableTableColumnModel.isLockAvailable() && !editableTableColumnModel.getSelectedColumnSet().getLockedColumnDM().hasDataObjectKey(column))
                        {
                            menu.add(new JMenuItem(new AbstractAction("Lock column", lockColumnIcon)
                            {
                                @Override
                                public void actionPerformed(ActionEvent e)
                                {
                                    // Order matters: the column is recorded as locked, hidden from
                                    // this model, then the locked table is rebuilt.
                                    editableTableColumnModel.lockColumn(column);
                                    editableTableColumnModel.setColumnVisible(column, false, false);
                                    editableTableColumnModel.getLockableTableManager().lockTable();
                                }
                            }));
                        }

                        ChooseColumnsTableController chooseColumnsTableController;
                        // The registered controller is used if present; otherwise a temporary one
                        // using the current wrapper dialog is made for this click only and is not
                        // stored in the map.
                        if ((chooseColumnsTableController = (ChooseColumnsTableController) tableControllerMap.get(ChooseColumnsTableController.class)) == null)
                        {
                            chooseColumnsTableController = new ChooseColumnsTableController(wrapperDialog);
                            chooseColumnsTableController.addControlledTable(JGarnelioTable.this);
                        }

                        for (final JMenuItem item : chooseColumnsTableController.createMenuElements())
                        {
                            menu.add(item);
                        }
                    }


                    // The separator appears only after earlier entries, so the menu never opens
                    // with a separator.
                    if (menu.getComponentCount() > 0)
                    {
                        menu.add(new JSeparator(SwingConstants.HORIZONTAL));
                    }

                    PackColumnsTableController packColumnsTableController;
                    if ((packColumnsTableController = (PackColumnsTableController) tableControllerMap.get(PackColumnsTableController.class)) == null)
                    {
                        packColumnsTableController = new PackColumnsTableController();
                        packColumnsTableController.addControlledTable(JGarnelioTable.this);
                    }
                    // Only the first menu element of this controller is used; the two header
                    // controllers below are treated the same way.
                    menu.add(packColumnsTableController.createMenuElements().get(0));


                    JMenu headerMenu = new JMenu();
                    headerMenu.setText(DefaultTableControllerCategories.Category.HEADER.getTitle());
                    headerMenu.setIcon(DefaultTableControllerCategories.Category.HEADER.getIcon());

                    HeaderSmallFontTableController headerSmallFontTableController;
                    if ((headerSmallFontTableController = (HeaderSmallFontTableController) tableControllerMap.get(HeaderSmallFontTableController.class)) == null)
                    {
                        headerSmallFontTableController = new HeaderSmallFontTableController();
                        headerSmallFontTableController.addControlledTable(JGarnelioTable.this);
                    }
                    headerMenu.add(headerSmallFontTableController.createMenuElements().get(0));

                    HeaderGroupsTableController headerGroupsTableController;
                    if ((headerGroupsTableController = (HeaderGroupsTableController) tableControllerMap.get(HeaderGroupsTableController.class)) == null)
                    {
                        headerGroupsTableController = new HeaderGroupsTableController();
                        headerGroupsTableController.addControlledTable(JGarnelioTable.this);
                    }
                    headerMenu.add(headerGroupsTableController.createMenuElements().get(0));

                    menu.add(headerMenu);

                    // The menu is shown relative to the table at the header's x coordinate, which
                    // lines up because header and table lay out columns from the same column
                    // model.
                    menu.show(JGarnelioTable.this, e.getX(), 3);
                }
            }
        };

        // The listener is kept in a field so uninstallPopupHeader removes the same instance from
        // the current header.
        getTableHeader().addMouseListener(headerMouseListener);
    }

    public void uninstallPopupHeader()
    {
        if (headerMouseListener != null)
            getTableHeader().removeMouseListener(headerMouseListener);
    }

    public void setWrapperDialog(IWrapperDialog wrapperDialog)
    {
        // Read only when a temporary column chooser is built, so a change takes effect on the next
        // header right-click.
        this.wrapperDialog = wrapperDialog;
    }

    private void createTableListener()
    {
        // Mouse clicks act on the cell under the pointer; key presses, below, act on the selected
        // cell.
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {

                if (getModel() instanceof AbstractGarnelioTableModel)
                {
                    final int column = columnAtPoint(e.getPoint());
                    final int row = rowAtPoint(e.getPoint());
                    // Clicks outside the rows or columns give -1 and are ignored.
                    if (row != -1 && column != -1)
                    {
                        final int modelColumn = convertColumnIndexToModel(column);
                        // Sorting and column moves change view indices, so the model row and
                        // column are used to find the data object and column.
                        final int modelRow = convertRowIndexToModel(row);

                        final AbstractGarnelioTableModel excaliburModel = (AbstractGarnelioTableModel) getModel();
                        final GarnelioTableColumn excaliburColumn = excaliburModel.getColumn(modelColumn);
                        final GarnelioDataObject dataObject = excaliburModel.getObjectAt(modelRow);

                        // The model's row action runs first, then the column's cell action; both
                        // run on the same click when both accept the object.
                        if (excaliburModel instanceof ActionableTableModel)
                        {
                            final ActionableTableModel actionableModel = (ActionableTableModel) excaliburModel;
                            if (actionableModel.isActionable(dataObject))
                            {
                                actionableModel.runActionOnRow(dataObject, modelRow, modelColumn, e);
                            }
                        }

                        if (excaliburColumn instanceof ActionableTableColumn)
                        {
                            final ActionableTableColumn actionableColumn = (ActionableTableColumn) excaliburColumn;
                            if (actionableColumn.isActionable(dataObject))
                            {
                                actionableColumn.runActionOnCell(dataObject, modelRow, e);
                            }
                        }
                    }
                }
            }
        });
        // Key listeners run before JTable's key bindings, so the selected cell is the one before,
        // for example, an arrow key moves the selection.
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent keyEvent)
            {
                if (getModel() instanceof AbstractGarnelioTableModel)
                {
                    // getSelectedRow and getSelectedColumn return the lowest selected index, so
                    // with a multi-cell selection the top-left selected cell is used.
                    final int column = getSelectedColumn();
                    final int row = getSelectedRow();
                    if (row != -1 && column != -1)
                    {
                        final int modelColumn = convertColumnIndexToModel(column);
                        final int modelRow = convertRowIndexToModel(row);

                        final AbstractGarnelioTableModel excaliburModel = (AbstractGarnelioTableModel) getModel();
                        final GarnelioTableColumn excaliburColumn = excaliburModel.getColumn(modelColumn);
                        final GarnelioDataObject dataObject = excaliburModel.getObjectAt(modelRow);

                        if (excaliburModel instanceof ActionableTableModel)
                        {
                            final ActionableTableModel actionableModel = (ActionableTableModel) excaliburModel;
                            if (actionableModel.isActionable(dataObject))
                            {
                                actionableModel.runActionOnRow(dataObject, modelRow, modelColumn, keyEvent);
                            }
                        }


                        if (excaliburColumn instanceof ActionableTableColumn)
                        {
                            final ActionableTableColumn actionableColumn = (ActionableTableColumn) excaliburColumn;
                            if (actionableColumn.isActionable(dataObject))
                            {
                                actionableColumn.runActionOnCell(dataObject, modelRow, keyEvent);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Left empty on purpose, so JTable does not put its own header and border on an enclosing
     * scroll pane; JGarnelioTableScrollPane sets these up itself.
     */
    @Override
    public void configureEnclosingScrollPane()
    {
    }

    /**
     * Also left empty, so removing the table leaves the scroll pane's header and border as the
     * pane set them.
     */
    @Override
    public void unconfigureEnclosingScrollPane()
    {
    }

    /**
     * Unlike JTable, which writes only to the edited cell, this writes the editor's value to every
     * selected cell: rows 1 and 2 with columns 0 and 3 selected give four setValueAt calls, each
     * in model coordinates.
     */
    @Override
    public void editingStopped(ChangeEvent e)
    {
        // Take in the new value
        final TableCellEditor editor = this.getCellEditor();
        if (editor != null)
        {
            final Object value = editor.getCellEditorValue();

            for (final int selectedColumn : getSelectedColumns())
            {
                for (final int selectedRow : getSelectedRows())
                {
                    getModel().setValueAt(value,
                            convertRowIndexToModel(selectedRow),
                            convertColumnIndexToModel(selectedColumn));
                }
            }
            // The editor is removed only after all writes, and only when an editor was present.
            removeEditor();
        }
    }

    public void packAllColumns()
    {
        // Walks view column positions, so each column is sized in its current on-screen order.
        for (int columnIndex = 0; columnIndex < getColumnModel().getColumnCount(); columnIndex++)
        {
            GarnelioTableUtilities.setColumnBestWidth(getTableHeader(), columnIndex);
        }
    }

    protected void paintImmediateCells()
    {

        // Runs on the Swing thread, through the timer's invokeAndWait. The queued rectangles are
        // taken and the queue is cleared under its lock, then every taken rectangle is painted at
        // once and the visible position of the model is reset.
        final List<Rectangle> rects;
        synchronized (this.rectPosition)
        {
            rects = new ArrayList<>(this.rectPosition);
            this.rectPosition.clear();
        }
        for (final Rectangle rect : rects)
        {
            paintImmediately(rect);
        }
        // Runs after every drain, even one that painted nothing, so the visible position is reset
        // every 100 ms while the table is shown.
        if (getModel() instanceof GarnelioDataManagerTableModel)
            ((GarnelioDataManagerTableModel) getModel()).resetVisiblePosition();
    }

    /**
     * Does not paint: the rectangle is painted in the next drain, and only while the table is
     * displayed.
     */
    public void queuePaintImmediately(Rectangle rect)
    {
        synchronized (this.rectPosition)
        {
            this.rectPosition.add(rect);
        }
    }

    protected void refreshTable()
    {
        // Models that are not AbstractTableModels are left unrefreshed; the resulting plain
        // TableModelEvent goes through JTable's normal update.
        if (getModel() instanceof AbstractTableModel)
        {
            ((AbstractTableModel) getModel()).fireTableDataChanged();
        }
    }

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
                                        int condition, boolean pressed)
    {
        // Returning false here means a Caps Lock press can never start cell editing through
        // JTable's start-on-keystroke handling.
        if (e.getKeyCode() == KeyEvent.VK_CAPS_LOCK)
            return false;
        return super.processKeyBinding(ks, e, condition, pressed);
    }
}
