/*
 * A Swing column model that keeps every column it was ever given, not just the visible ones, so
 * hidden columns can be shown again in their former relative place. It keeps three lists: the
 * inherited tableColumns holds visible columns, allTableColumns holds all columns in display
 * order, and allTableOrderedColumns holds them in insertion order, which is used to reset model
 * indexes. Named TableColumnSet objects record order and lock state; one set is selected, and
 * moves and visibility changes can be mirrored into it. getPropertyData and setPropertyData save
 * and replay all sets through PropertyData, and restoreColumn and moveColumn rebuild the order. An
 * optional LockableTableManager receives the locked-table state.
 */
package garnelio.osgi.jexlib.common.swing.table.columnmodel;

import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDO;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.core.properties.PropertyData;
import garnelio.osgi.jexlib.core.properties.Propertyable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * DefaultTableColumnModel's protected tableColumns holds only the shown columns here; hiding a
 * column removes it only from that list.
 */
public class EditableTableColumnModel extends DefaultTableColumnModel implements Propertyable {

    private static final long serialVersionUID = -4770020696464453155L;

    /** Default column set name */
    public static final String DEFAULT_SET_NAME = "Default column set";
    /**
     * The constructor puts the default set first and selects it, so
     * getColumnSetFromName(DEFAULT_SET_NAME) finds it unless setColumnSets replaces this list.
     */
    private List<TableColumnSet> columnsSets = new ArrayList<TableColumnSet>();
    /**
     * The set that lockColumn, unlockColumn, the two-argument moveColumn and setColumnVisible with
     * updateSelected act on.
     */
    private TableColumnSet selectedSet;

    /** all columns of this model, visible or not, in display order */
    protected final List<TableColumn> allTableColumns = new CopyOnWriteArrayList<TableColumn>();

    /** contains columns list ordering by their original model index */
    private final List<TableColumn> allTableOrderedColumns = new ArrayList<TableColumn>();

    private boolean lockAvailable = false;

    /**
     * May stay null; setDefaultLockedColumns then only prints to stderr, and saving and restoring
     * skip the locked-table state.
     */
    private LockableTableManager lockableTableManager;

    public EditableTableColumnModel() {
        this(null);
    }

    /**
     * Columns taken from a table model are added and then hidden at once, so no column shows until
     * default visibility or saved properties are applied.
     */
    public EditableTableColumnModel(final GarnelioTableModel<?> garnelioTableModel) {
        columnsSets.add(selectedSet = new TableColumnSet(DEFAULT_SET_NAME, true));
        if (garnelioTableModel != null) {
            loadFromGarnelioTableModel(garnelioTableModel);
        }
    }

    /**
     * The column is appended to all three lists, so it is visible and last in each.
     */
    @Override
    public void addColumn(final TableColumn aColumn) {
        super.addColumn(aColumn);
        allTableColumns.add(aColumn);
        allTableOrderedColumns.add(aColumn);
    }

    /**
     * Columns from the table model that are not TableColumn instances are skipped.
     */
    private void loadFromGarnelioTableModel(final GarnelioTableModel<?> garnelioTableModel) {
        final int len = garnelioTableModel.getColumnCount();
        for (int i = 0; i < len; i++) {
            final GarnelioTableColumn<?, ?> garnelioTableColumn = garnelioTableModel.getColumn(i);
            if (garnelioTableColumn instanceof TableColumn) {
                addColumn((TableColumn)garnelioTableColumn);
                setColumnVisible((TableColumn)garnelioTableColumn, false);
            }
        }
    }

    /**
     * Iterates over all columns set in given data manager then add(column, visibility, index) them to the default (initial
     * table columns). Used first time for give default/initial visibility from a given default columns set to this column
     * model <br/>
     * Warning : should not be use from outside of an {@link GarnelioTableModel}
     */
    public void setDefaultVisibleColumns(final GarnelioDataManagerTableModel<?> dataManager,
                                         final Set<Class<? extends GarnelioTableColumn>> visibleColumnIds) {
        final TableColumnSet defaultBaseColSet = getColumnSetFromName(DEFAULT_SET_NAME);
        for (final Class<? extends GarnelioTableColumn> colId : visibleColumnIds) {
            final TableColumn tableCol = (TableColumn)dataManager.findAndGetColumn(colId);
            setColumnVisible(tableCol, true);
        }
        // Every visible column is recorded in the default set at its visible index, including
        // columns that were already shown and not named in the id set.
        for (final TableColumn column : this.tableColumns) {
            defaultBaseColSet.addColumn(column, this.tableColumns.indexOf(column));
        }
    }

    /**
     * Iterates over all columns set in given data manager then add(column, visibility, index) them to the default (initial
     * table columns). Used first time for give default/initial visibility from a given default columns set to this column
     * model <br/>
     * Warning : should not be use from outside of an {@link GarnelioTableModel}
     */
    public void setDefaultVisibleColumnIds(final GarnelioDataManagerTableModel<?> dataManager,
                                           final Set<String> visibleColumnIds) {
        final TableColumnSet defaultBaseColSet = getColumnSetFromName(DEFAULT_SET_NAME);
        for (final String colId : visibleColumnIds) {
            final TableColumn tableCol = (TableColumn)dataManager.findAndGetColumn(colId);
            setColumnVisible(tableCol, true);
        }
        // The default set is filled with every visible column at its current visible index, not
        // only the ids given.
        for (final TableColumn column : this.tableColumns) {
            defaultBaseColSet.addColumn(column, this.tableColumns.indexOf(column));
        }
    }

    public void setDefaultLockedColumns(final GarnelioDataManagerTableModel<?> dataManager,
                                        final Collection<Class<? extends GarnelioTableColumn>> lockedColumnIds) {
        // LinkedHashSet drops repeated ids and keeps their first order.
        final Set<Class<? extends GarnelioTableColumn>> idList = new LinkedHashSet<Class<? extends GarnelioTableColumn>>(lockedColumnIds);
        if (lockableTableManager != null) {
            for (final Class<? extends GarnelioTableColumn> col : idList) {
                final TableColumn tableCol = (TableColumn)dataManager.findAndGetColumn(col);
                // Each column is hidden before it is locked in the selected set; lockTable is then
                // called once, after the whole loop.
                setColumnVisible(tableCol, false);
                lockColumn(tableCol);
            }
            lockableTableManager.lockTable();
        }
        else {
            System.err.println("Lockable container must be set before set default locked columns");
        }
    }

    /**
     * Shows the column, which setColumnVisible places after its nearest visible predecessor in
     * allTableColumns, and then records it in the default set at that visible index.
     */
    public void addDefaultVisibleColumn(final GarnelioDataManagerTableModel<?> dataManager,
                                        final Class<? extends GarnelioTableColumn> colId) {
        final TableColumnSet defaultTableSet = getColumnSetFromName(DEFAULT_SET_NAME);
        final TableColumn tableColumn = (TableColumn)dataManager.findAndGetColumn(colId);
        setColumnVisible(tableColumn, true);
        defaultTableSet.addColumn(tableColumn, this.tableColumns.indexOf(tableColumn));
    }

    public void addDefaultVisibleColumn(final GarnelioDataManagerTableModel<?> dataManager, final String colId) {
        final TableColumnSet defaultTableSet = getColumnSetFromName(DEFAULT_SET_NAME);
        final TableColumn tableColumn = (TableColumn)dataManager.findAndGetColumn(colId);
        setColumnVisible(tableColumn, true);
        defaultTableSet.addColumn(tableColumn, this.tableColumns.indexOf(tableColumn));
    }

    /**
     * Moves made through this two-argument form, such as column drags in a JTable, also update the
     * selected set.
     */
    @Override
    public void moveColumn(final int columnIndex, final int newIndex) {
        moveColumn(columnIndex, newIndex, true);
    }

    /**
     * Move operation MUST use output jtable (visible) column indexes, not model column indexes
     * 
     * @param updateCurrentSet if true current column set will be updated to reflect ordering changes
     * @see DefaultTableColumnModel#moveColumn(int, int)
     */
    public void moveColumn(int columnIndex, int newIndex, final boolean updateCurrentSet) {
        // Both indexes are clamped to the last visible index, so with 5 visible columns move(7, 2)
        // becomes move(4, 2).
        final int len = getColumnCount() - 1;
        columnIndex = Math.min(columnIndex, len);
        newIndex = Math.min(newIndex, len);
        super.moveColumn(columnIndex, newIndex);
        if (columnIndex != newIndex) {
            // This runs after super.moveColumn, so the moved column is now found at newIndex and
            // the column that moved aside sits next to it, on the side it came from.
            final TableColumn movedColumn = getColumn(newIndex);
            final TableColumn replacedColumn = getColumn(columnIndex < newIndex ? newIndex - 1 : newIndex + 1);
            // Both positions are read before removal, so the column lands where the neighbour was.
            // Example: all columns visible as [A,B,C,D] and A moved from 0 to 2 gives visible
            // [B,C,A,D]; the neighbour is C, at index 2 of allTableColumns, so removing A and
            // adding it at 2 gives [B,C,A,D].
            final int movedColumnIndex = allTableColumns.indexOf(movedColumn);
            final int movedColumnNewIndex = allTableColumns.indexOf(replacedColumn);
            allTableColumns.remove(movedColumnIndex);
            allTableColumns.add(movedColumnNewIndex, movedColumn);
            if (updateCurrentSet && getSelectedColumnSet() != null) {
                final int setIndex = getSelectedColumnSet().getNotLockedColumnDM().getDataObjectKeyIndex(movedColumn);
                final int setNewIndex = getSelectedColumnSet().getNotLockedColumnDM().getDataObjectKeyIndex(replacedColumn);
                // If the moved column is not among the selected set's unlocked columns, the set is
                // left as it is; otherwise the column is reinserted at the neighbour's index in
                // the set.
                if (setIndex == -1)
                    return;
                getSelectedColumnSet().removeColumn(movedColumn);
                getSelectedColumnSet().addColumn(movedColumn, setNewIndex);
            }
        }
    }

    @Override
    public void removeColumn(final TableColumn aColumn) {
        // Removes the column for good from all three lists, unlike setColumnVisible(col, false),
        // which keeps it in allTableColumns.
        super.removeColumn(aColumn);
        allTableColumns.remove(aColumn);
        allTableOrderedColumns.remove(aColumn);
    }

    /**
     * A call that matches the current state does nothing. To show a column, the code walks back
     * through allTableColumns to the nearest visible column and inserts just after it, or at 0 if
     * there is none. Example: all [A,B,C,D], visible [A,D], show C: B is hidden, A is at 0, so C
     * goes to 1 and gives [A,C,D].
     */
    protected void setColumnVisible(final TableColumn col, boolean isVisible) {
        int visibleColumnIndex = tableColumns.indexOf(col);
        if (!isVisible && visibleColumnIndex >= 0) {
            super.removeColumn(col);
        }
        else if (isVisible && visibleColumnIndex < 0) {

            // ok si l objet a deja ete integre à l'origine a cette table
            final int columnIndex = allTableColumns.indexOf(col);
            if (columnIndex < 0) {
                throw new IllegalArgumentException("Column " + col.getIdentifier() + " doesn't belong to this column model");
            }

            visibleColumnIndex = 0;

            for (int i = columnIndex; --i >= 0;) {
                int index = tableColumns.indexOf(allTableColumns.get(i));
                if (index >= 0) {
                    visibleColumnIndex = index + 1;
                    break;
                }
            }

            // These steps match what DefaultTableColumnModel.addColumn does, but at a chosen
            // index: listen for width changes, set the cached total width to -1 to force a
            // recount, and notify listeners.
            tableColumns.add(visibleColumnIndex, col);
            col.addPropertyChangeListener(this);
            totalColumnWidth = -1;
            fireColumnAdded(new TableColumnModelEvent(this, 0, visibleColumnIndex));

        }
    }

    /**
     * With updateSelected, the selected set gains the column at its new visible index or loses it;
     * this needs a selected set.
     */
    public void setColumnVisible(final TableColumn col, boolean isVisible, boolean updateSelected) {
        setColumnVisible(col, isVisible);
        if (updateSelected) {
            if (isVisible) {
                getSelectedColumnSet().addColumn(col, tableColumns.indexOf(col));
            }
            else {
                getSelectedColumnSet().removeColumn(col);
            }
        }
    }

    public boolean isColumnVisible(final TableColumn tableColumn) {
        return tableColumns.indexOf(tableColumn) >= 0;
    }

    /**
     * Both lists come back as read-only views that still reflect later changes.
     */
    public List<TableColumn> getAllTableColumns() {
        return Collections.unmodifiableList(allTableColumns);
    }

    public List<TableColumn> getAllOrderedTableColumns() {
        return Collections.unmodifiableList(allTableOrderedColumns);
    }

    /**
     * For each set, the locked columns are written first and then the unlocked ones. Visibility
     * and width are read from the live columns, not from the set. The lockable manager's state,
     * when present, is copied into every set's entry.
     */
    @Override
    public PropertyData getPropertyData() {
        final PropertyData pd = new PropertyData();
        final List<PropertyData> setListPd = new ArrayList<PropertyData>();
        for (final TableColumnSet set : columnsSets) {
            final PropertyData setPd = new PropertyData();
            setPd.setString("columnSet", set.getName());
            setPd.setBoolean("columnSetSelected", set.equals(selectedSet));
            final List<PropertyData> columnListPd = new LinkedList<PropertyData>();
            for (final TableColumnDO key : set.getLockedColumnDM()) {
                final PropertyData columnPd = new PropertyData();
                columnPd.setString("columnIdentifier", String.valueOf(key.getIdentifier().getIdentifier()));
                columnPd.setBoolean("columnVisibility", isColumnVisible(key.getIdentifier()));
                columnPd.setBoolean("columnLock", true);
                columnPd.setInt("columnWidth", key.getIdentifier().getWidth());
                columnListPd.add(columnPd);
            }
            for (final TableColumnDO key : set.getNotLockedColumnDM()) {
                final PropertyData columnPd = new PropertyData();
                columnPd.setString("columnIdentifier", String.valueOf(key.getIdentifier().getIdentifier()));
                columnPd.setBoolean("columnVisibility", isColumnVisible(key.getIdentifier()));
                columnPd.setBoolean("columnLock", false);
                columnPd.setInt("columnWidth", key.getIdentifier().getWidth());
                columnListPd.add(columnPd);
            }
            setPd.setObject("recordedColumns", columnListPd);
            if (lockableTableManager != null) {
                setPd.setPropertyData("lockedTableProperties", lockableTableManager.getLockedTablePropertyData());
            }
            setListPd.add(setPd);
        }
        pd.setObject("recordedSets", setListPd);
        return pd;
    }

    @Override
    public void setPropertyData(final PropertyData propertyData) {
        // Null data leaves the model unchanged.
        if (propertyData == null) {
            return;
        }
        final List<PropertyData> columnSetsPD = (List<PropertyData>)propertyData.getObjectCasted("recordedSets", List.class);
        // Without "recordedSets" the data is read as one flat "recordedColumns" list for the
        // selected set.
        if (columnSetsPD == null) {
            // Every column is first shown and marked as not found; any column absent from the
            // saved list is hidden and dropped from the set afterwards.
            final Set<TableColumn> columnNotFoundSet = new HashSet<TableColumn>();
            for (final TableColumn column : allTableColumns) {
                columnNotFoundSet.add(column);
                setColumnVisible(column, true);
            }
            final List<PropertyData> columns = (List<PropertyData>)propertyData.getObjectCasted("recordedColumns", List.class);
            if (columns != null) {
                // Only unlocked restored columns take a slot. Example: saved [L locked, A, B] puts
                // A at 0 and B at 1; L takes no slot.
                int newColIndex = 0;
                for (final PropertyData columnPd : columns) {
                    TableColumn column = null;
                    if ((column = restoreColumn(columnPd, getSelectedColumnSet(), true, newColIndex)) != null) {
                        columnNotFoundSet.remove(column);
                        if (!columnPd.getBoolean("columnLock", false)) {
                            newColIndex++;
                        }
                    }
                }
            }
            for (final TableColumn column : columnNotFoundSet) {
                setColumnVisible(column, false);
                getSelectedColumnSet().removeColumn(column);
            }
        }
        else {
            for (final PropertyData columnSet : columnSetsPD) {
                final String setName = columnSet.getString("columnSet");
                final boolean isSelectedSet = columnSet.getBoolean("columnSetSelected", false);
                TableColumnSet currentSet;
                // A saved set name not yet known becomes a new unselected set; a known name reuses
                // its set.
                if ((currentSet = getColumnSetFromName(setName)) == null) {
                    currentSet = new TableColumnSet(setName, false);
                    columnsSets.add(currentSet);
                }
                if (isSelectedSet) {
                    setSelectedColumnSet(currentSet);
                }

                final Set<TableColumn> columnNotFoundSet = new HashSet<TableColumn>();
                for (final TableColumn column : allTableColumns) {
                    columnNotFoundSet.add(column);
                    // Only the selected set changes what the table shows; other sets only have
                    // their recorded lists updated.
                    if (isSelectedSet) {
                        setColumnVisible(column, true);
                    }
                }

                final List<PropertyData> columns = (List<PropertyData>)columnSet.getObjectCasted("recordedColumns", List.class);
                if (columns != null) {
                    int newColIndex = 0;
                    for (final PropertyData columnPd : columns) {
                        TableColumn column = null;
                        if ((column = restoreColumn(columnPd, currentSet, isSelectedSet, newColIndex)) != null) {
                            columnNotFoundSet.remove(column);
                            if (!columnPd.getBoolean("columnLock", false)) {
                                newColIndex++;
                            }
                        }
                    }
                }
                for (final TableColumn column : columnNotFoundSet) {
                    if (isSelectedSet) {
                        // The model index is reset to the column's insertion position before the
                        // column is hidden.
                        if (column.getModelIndex() != allTableOrderedColumns.indexOf(column)) {
                            column.setModelIndex(allTableOrderedColumns.indexOf(column));
                        }
                        setColumnVisible(column, false);
                    }
                    currentSet.removeColumn(column);
                }
                // lockTable runs only for the selected set, but every saved set's locked-table
                // data is applied in turn, so the last set's data is the one that remains.
                if (lockableTableManager != null) {
                    if (isSelectedSet) {
                        lockableTableManager.lockTable();
                    }
                    lockableTableManager.setLockedTablePropertyData(columnSet.getPropertyData("lockedTableProperties"));
                }
            }
        }
    }

    /**
     * Only the selected set's record changes; the column is not hidden here, so callers such as
     * setDefaultLockedColumns hide it first.
     */
    public void lockColumn(final TableColumn column) {
        getSelectedColumnSet().lockColumn(column);
    }

    /**
     * Resets the model index to the column's insertion position, then unlocks the column in the
     * selected set.
     */
    public void unlockColumn(final TableColumn lockedColumn) {
        if (lockedColumn.getModelIndex() != allTableOrderedColumns.indexOf(lockedColumn)) {
            lockedColumn.setModelIndex(allTableOrderedColumns.indexOf(lockedColumn));
        }
        getSelectedColumnSet().unlockColumn(lockedColumn);
    }

    /**
     * The saved identifier is matched against each column's identifier toString; with no match
     * this returns null and the entry is ignored. A stored width is applied in either case. A
     * locked entry is locked in the set and hidden. An unlocked entry is placed at newColIndex in
     * the set's unlocked list, and for the selected set it is also moved on screen and given its
     * saved visibility.
     */
    private TableColumn restoreColumn(final PropertyData columnPd, final TableColumnSet currentSet, final boolean isSelectedSet,
                                      final int newColIndex) {
        for (final TableColumn column : allTableColumns) {
            final String columnIdentifier = columnPd.getString("columnIdentifier", "");
            final boolean columnVisibility = columnPd.getBoolean("columnVisibility", false);
            final Integer columnWidth = columnPd.getInt("columnWidth");
            final boolean columnLock = columnPd.getBoolean("columnLock", false);

            if (columnIdentifier.equals(column.getIdentifier().toString())) {
                // verification de la largeur de la colonne
                if (columnWidth != null) {
                    column.setWidth(columnWidth);
                    column.setPreferredWidth(columnWidth);
                }
                if (columnLock) {
                    currentSet.lockColumn(column);
                    setColumnVisible(column, false);
                    return column;
                }
                else {
                    if (column.getModelIndex() != allTableOrderedColumns.indexOf(column)) {
                        column.setModelIndex(allTableOrderedColumns.indexOf(column));
                    }
                    currentSet.unlockColumn(column);
                    final int oldListIndex = currentSet.getNotLockedColumnDM().getDataObjectKeyIndex(column);

                    // A column missing from the set is inserted at newColIndex; one found
                    // elsewhere is taken out at its old index and put back at newColIndex.
                    if (!currentSet.getNotLockedColumnDM().hasDataObjectKey(column)) {
                        currentSet.addColumn(column, newColIndex);
                    }
                    else if (oldListIndex != newColIndex) {
                        currentSet.removeColumn(oldListIndex);
                        currentSet.addColumn(column, newColIndex);
                    }
                    if (isSelectedSet) {
                        // getColumnIndex only finds visible columns, so this step relies on the
                        // caller having shown every column beforehand for the selected set. The
                        // move passes false so that the set just rebuilt is not changed again.
                        final int oldColIndex = getColumnIndex(column.getIdentifier());
                        if (oldColIndex != newColIndex) {
                            moveColumn(oldColIndex, newColIndex, false);
                        }
                        setColumnVisible(column, columnVisibility);
                    }
                    return column;
                }

            }
        }
        return null;
    }

    /**
     * Linear search by exact name; returns null if no set matches.
     */
    private TableColumnSet getColumnSetFromName(final String setName) {

        for (final TableColumnSet set : columnsSets) {
            if (set.getName().equals(setName)) {
                return set;
            }
        }
        return null;
    }

    /**
     * Does nothing for an unknown name. Otherwise it hides every column, selects the set, and
     * relocks its locked columns. Then, in set order, it shows each unlocked column and moves it
     * to its index in the set. An exception from the index lookup or the move is swallowed, so one
     * failing column does not stop the others.
     */
    public static void changeColumnSet(final EditableTableColumnModel model, final String setName) {
        final TableColumnSet set = model.getColumnSetFromName(setName);
        if (set == null) {
            return;
        }

        for (final TableColumn column : model.getAllTableColumns()) {
            model.setColumnVisible(column, false);
        }

        model.setSelectedColumnSet(set);

        for (final TableColumnDO column : set.getLockedColumnDM()) {
            model.lockColumn(column.getIdentifier());
        }

        for (final TableColumnDO column : set.getNotLockedColumnDM()) {
            model.unlockColumn(column.getIdentifier());
            model.setColumnVisible(column.getIdentifier(), true);
            try {
                final int oldIndex = model.getColumnIndex(column.getIdentifier());
                final int newIndex = set.getNotLockedColumnDM().getDataObjectKeyIndex(column.getIdentifier());
                if (oldIndex != newIndex) {
                    model.moveColumn(oldIndex, newIndex);
                }
            }
            catch (final Exception e) {
            }
        }
    }

    /**
     * Must be set before setDefaultLockedColumns for locking to happen.
     */
    public void setLockableTableManager(final LockableTableManager lockableTableManager) {
        this.lockableTableManager = lockableTableManager;
    }

    public LockableTableManager getLockableTableManager() {
        return lockableTableManager;
    }

    public TableColumnSet getSelectedColumnSet() {
        return selectedSet;
    }

    protected void setSelectedColumnSet(final TableColumnSet selectedSet) {
        this.selectedSet = selectedSet;
    }

    /**
     * Replaces the list but leaves selectedSet as it was, even if that set is not in the new list.
     */
    protected void setColumnSets(final List<TableColumnSet> columnsSets) {
        this.columnsSets = columnsSets;
    }

    /**
     * Returns the live list, so callers' changes affect this model.
     */
    public List<TableColumnSet> getColumnSets() {
        return columnsSets;
    }

    public boolean isLockAvailable() {
        return lockAvailable;
    }

    public void setLockAvailable(final boolean isLockAvailable) {
        this.lockAvailable = isLockAvailable;
    }

}
