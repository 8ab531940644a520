/*
 * Shows a listable data manager's objects as table rows and keeps user edits in a pending layer
 * until commit() writes them back, unless auto-commit is on. Cell edits are keyed by row
 * identifier and column id, new rows live in a list shown after the manager's rows, and removals
 * are a set of row indexes. getValueAt and getObjectAt merge that layer over the manager's data.
 * The model listens to the manager: single insert/delete events discard pending changes, update
 * events become single-cell table events, and batch start/stop pause listening and re-map removal
 * marks by identifier.
 */
package garnelio.osgi.jexlib.common.swing.table.model;

import garnelio.osgi.jexlib.common.swing.table.CellPosition;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.EditableTableColumn;
import garnelio.osgi.jexlib.data.manager.AbstractListMapDM;
import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.object.DataObjectFactory;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class GarnelioDataManagerTableModel<V extends GarnelioDataObject<?>> extends AbstractGarnelioTableModel<V>
		implements DataManagerListener, DataManagerTableModel, DataManagerBatchListener {
	/**
	 * Source of the committed rows; may be null, in which case the model has zero rows.
	 */
	private ListableDataManager dataManager;
	/**
	 * When true, setValueAt writes straight into the data objects, and addRow and removeRow do
	 * nothing.
	 */
	private volatile boolean isAutoCommit;
	private DataObjectFactory<V> objectFactory;

	/**
	 * Data changed layer
	 */
	private final Map<CellPosition<Object>, Object> pendingUpdateMap;
	/**
	 * New objects not yet in the manager; the one at position i is shown as row
	 * getDataObjectCount() + i.
	 */
	private final List<V> pendingAddList;
	/**
	 * Row indexes marked for removal; being positions, they go stale when the manager's rows
	 * shift, which onBatchStop corrects.
	 */
	private final Set<Integer> pendingRemoveSet;
	/**
	 * Per column, its data types plus all their ancestors, built in addColumn and read by
	 * onDataManagerUpdate to match update events.
	 */
	private final Map<GarnelioTableColumn<?, V>, Set<GarnelioDataType>> ancestorTypesMap;
	/**
	 * Identifiers of the rows marked for removal, taken at batch start so their indexes can be
	 * found again at batch stop.
	 */
	private final List<Object> batchRemovedKeys = new ArrayList<Object>();
	/**
	 * One event instance is mutated and re-fired for every cell update, so listeners must not keep
	 * a reference to it.
	 */
	private final GarnelioTableModelEvent tableModelEvent;

	public GarnelioDataManagerTableModel(final ListableDataManager<?, V> dataManager) {
		this(dataManager, true);
	}

	/**
	 * With enabled false no listener is registered until startDataManagerUpdate is called.
	 */
	public GarnelioDataManagerTableModel(final ListableDataManager<?, V> dataManager, final boolean enabled) {
		super();
		this.dataManager = dataManager;
		pendingUpdateMap = new HashMap<CellPosition<Object>, Object>();
		pendingRemoveSet = new HashSet<Integer>();
		pendingAddList = new ArrayList<V>();
		tableModelEvent = new GarnelioTableModelEvent(this);
		ancestorTypesMap = new HashMap<GarnelioTableColumn<?, V>, Set<GarnelioDataType>>();

		if (enabled) {
			startDataManagerUpdate();
		}
	}

	/**
	 * Caches the column's types together with their ancestors so update matching is a set lookup.
	 */
	@Override
	public void addColumn(final GarnelioTableColumn<?, V> column) {
		super.addColumn(column);

		final Set<GarnelioDataType> ancestorDataTypes = new HashSet<GarnelioDataType>();

		for (final GarnelioDataType dataType : column.getDataTypeSet()) {
			ancestorDataTypes.add(dataType);

			if (dataType.getAncestors() != null) {
				ancestorDataTypes.addAll(dataType.getAncestors());
			}
		}

		ancestorTypesMap.put(column, Collections.unmodifiableSet(ancestorDataTypes));
	}

	@Override
	public void clearColumns() {
		super.clearColumns();

		ancestorTypesMap.clear();
	}

	/**
	 * Set data manager & clear pending changes
	 */
	@SuppressWarnings("unchecked")
	public void setDataManager(final ListableDataManager<?, V> aDataManager) {
		// Detaching before the swap keeps events from the old manager out; the pending layer is
		// cleared because its keys and indexes belong to the old manager's rows.
		stopDataManagerUpdate();

		dataManager = aDataManager;

		clearDatabaseLayer();

		fireTableStructureChanged();
		startDataManagerUpdate();

	}

	private void clearDatabaseLayer() {
		pendingUpdateMap.clear();
		pendingRemoveSet.clear();
		pendingAddList.clear();
	}

	public void startDataManagerUpdate() {
		startDataManagerUpdate(true);
	}

	/**
	 * The batch listener is only registered for AbstractListMapDM managers; others only deliver
	 * per-item events.
	 */
	@SuppressWarnings("unchecked")
	public void startDataManagerUpdate(boolean refresh) {
		if (dataManager != null) {
			dataManager.addDataManagerListener(this);
			if (dataManager instanceof AbstractListMapDM) {
				((AbstractListMapDM) dataManager).addDataManagerBatchListener(this);
			}
		}

		if (refresh) {
			fireTableDataChanged();
		}
	}

	public void stopDataManagerUpdate() {
		if (dataManager != null) {
			dataManager.removeDataManagerListener(this);
			if (dataManager instanceof AbstractListMapDM) {
				((AbstractListMapDM) dataManager).removeDataManagerBatchListener(this);
			}
		}
	}

	/**
	 * Rows [0, count) come from the manager and [count, count + added) from pendingAddList; e.g.
	 * with 5 managed and 2 added rows, row 6 is pendingAddList.get(1) and row 7 is null.
	 */
	@Override
	public V getObjectAt(final int row) {
		if (dataManager != null) {
			if (pendingAddList.size() == 0 && row < dataManager.getDataObjectCount()) {
				return (V) dataManager.getDataObjectAt(row);
			} else if (pendingAddList.size() != 0 && row < dataManager.getDataObjectCount()) {
				return (V) dataManager.getDataObjectAt(row);
			} else if (pendingAddList.size() != 0
					&& row < dataManager.getDataObjectCount() + pendingAddList.size()) {
				return pendingAddList.get(row - dataManager.getDataObjectCount());
			}
		}
		return null;
	}

	@Override
	public int getRowCount() {
		if (dataManager != null) {
			return dataManager.getDataObjectCount() + pendingAddList.size();
		}

		return 0;
	}

	public ListableDataManager<?, V> getDataManager() {
		return dataManager;
	}

	/**
	 * Writing a value equal to the current one (both null included) returns early, so no event is
	 * fired.
	 */
	@Override
	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		final GarnelioTableColumn<?, V> column = getColumn(columnIndex);

		if (column instanceof EditableTableColumn) {
			final EditableTableColumn editableColumn = (EditableTableColumn) column;

			if (editableColumn.isEditable(getObjectAt(rowIndex))) {
				final Object currentValue = getValueAt(rowIndex, columnIndex);
				if ((currentValue == null && value == null)
						|| (currentValue != null && currentValue.equals(value))) {
					return;
				}

				if (isAutoCommit && dataManager != null) {
					/**
					 * Convert the value & save it inside the model data manager.
					 */
					editableColumn.setValue(editableColumn.convertValue((value)), getObjectAt(rowIndex));
				} else {
					// Existing rows store the converted value in the pending map; added rows are
					// not in the manager yet, so their object is changed directly.
					if (rowIndex < dataManager.getDataObjectCount()) {
						pendingUpdateMap.put(
								new CellPosition<>(getObjectAt(rowIndex).getIdentifier(), getColumnId(columnIndex)),
								editableColumn.convertValue((value)));
					} else if (rowIndex < getRowCount()) {
						editableColumn.setValue(editableColumn.convertValue((value)), getObjectAt(rowIndex));
					}
				}

				fireTableRowsUpdated(rowIndex, rowIndex);
			}
		}

	}

	/**
	 * Returns the pending value for edited cells and reads added rows from their pending object;
	 * all other cells go through the superclass.
	 */
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		if (hasUncommitedChange()) {
			if (hasUncommitedChange(rowIndex, columnIndex)) {
				final CellPosition<Object> cellPosition = new CellPosition<>(getObjectAt(rowIndex).getIdentifier(),
						getColumnId(columnIndex));

				if (rowIndex < dataManager.getDataObjectCount()) {
					if (pendingUpdateMap.containsKey(cellPosition)) {
						return pendingUpdateMap.get(cellPosition);
					} else {
						return super.getValueAt(rowIndex, columnIndex);
					}
				} else if (rowIndex < getRowCount()) {
					/**
					 * Dirty new object.
					 */
					final V object = pendingAddList.get(rowIndex - dataManager.getDataObjectCount());
					return getColumn(columnIndex).getValue(object);
				}
			}
		}

		return super.getValueAt(rowIndex, columnIndex);
	}

	/**
	 * The copies are iterated, not the live collections, because the manager's insert/delete
	 * callbacks call rollback, which clears the pending layer when changes are present.
	 */
	@Override
	public void commit() {
		/**
		 * Update row data if not deleted (integrity ++)
		 */
		final List<V> pendingAddListCopy = new ArrayList<V>(pendingAddList);
		final Set<Integer> pendingRemoveSetCopy = new TreeSet<Integer>(pendingRemoveSet);
		final Set<Object> pendingUpdateSet = new HashSet<>();

		for (final Map.Entry<CellPosition<Object>, Object> pendingUpdate : pendingUpdateMap.entrySet()) {
			final String columnID = pendingUpdate.getKey().getColumnID();
			final Object rowKey = pendingUpdate.getKey().getRowKey();
			@SuppressWarnings("unchecked")
			final GarnelioTableColumn<?, V> column = findAndGetColumn(columnID);

			if (column instanceof EditableTableColumn) {
				if (dataManager.hasDataObjectKey(rowKey)) {
					final GarnelioDataObject dataObject = dataManager.getDataObject(rowKey);
					final int rowUpdateIndex = dataManager.getDataObjectKeyIndex(rowKey);

					// Edits to rows marked for removal are dropped; the row's current index is
					// looked up by key, so shifted rows still match.
					if (!pendingRemoveSet.contains(rowUpdateIndex)) {
						((EditableTableColumn) column).setValue(pendingUpdate.getValue(), dataObject);
						pendingUpdateSet.add(rowKey);
					}
				}
			}
		}

		// Each edited object is notified once, even if several of its cells changed.
		for (final Object pendingUpdate : pendingUpdateSet) {
			dataManager.getDataObject(pendingUpdate).fireObjectUpdated();
		}

		if (dataManager instanceof MutableDataManager) {
			final int rowCount = dataManager.getDataObjectCount();
			int addIndex = 0;
			for (final V pendingAdd : pendingAddListCopy) {
				// An added row is skipped if its table position (original row count + its position
				// in the list) is marked for removal.
				if (!pendingRemoveSetCopy.contains(addIndex++ + rowCount)) {
					((MutableDataManager) dataManager).addDataObject(pendingAdd);
				}
			}

			int removeIndex = 0;
			// Indexes come sorted ascending, and each removal shifts later rows up by one, so
			// removeIndex subtracts the removals already done: marks {2, 5} remove index 2, then
			// index 4.
			for (final Integer pendingRemove : pendingRemoveSetCopy) {
				if (pendingRemove < rowCount) {
					((MutableDataManager) dataManager).removeDataObject(
							dataManager.getDataObjectAt(removeIndex-- + pendingRemove));
				}
			}
		}

		clearDatabaseLayer();

		fireTableDataChanged();
	}

	/**
	 * Applies only the pending edits whose row key is currently at rowIndex, and drops just those
	 * entries afterwards; edits to rows marked for removal stay pending.
	 */
	@Override
	public void commitUpdate(final int rowIndex) {
		final Set<Object> pendingUpdateSet = new HashSet<>();
		final Set<CellPosition<Object>> removedUpdatePosition = new HashSet<>();

		for (final Map.Entry<CellPosition<Object>, Object> pendingUpdate : pendingUpdateMap.entrySet()) {
			final String columnID = pendingUpdate.getKey().getColumnID();
			final Object rowKey = pendingUpdate.getKey().getRowKey();
			@SuppressWarnings("unchecked")
			final GarnelioTableColumn<?, V> column = findAndGetColumn(columnID);

			if (column instanceof EditableTableColumn) {
				if (dataManager.hasDataObjectKey(rowKey)) {
					final GarnelioDataObject dataObject = dataManager.getDataObject(rowKey);
					final int rowUpdateIndex = dataManager.getDataObjectKeyIndex(rowKey);

					if (rowIndex == rowUpdateIndex) {
						if (!pendingRemoveSet.contains(rowUpdateIndex)) {
							((EditableTableColumn) column).setValue(pendingUpdate.getValue(), dataObject);
							pendingUpdateSet.add(rowKey);
							removedUpdatePosition.add(pendingUpdate.getKey());
						}
					}
				}
			}
		}

		for (final Object pendingUpdate : pendingUpdateSet) {
			dataManager.getDataObject(pendingUpdate).fireObjectUpdated();
		}

		// Entries are removed after the loop so the map is not changed while its entry set is
		// being iterated.
		for (final CellPosition<Object> removedPosition : removedUpdatePosition) {
			pendingUpdateMap.remove(removedPosition);
		}
	}

	@Override
	public boolean hasUncommitedChange() {
		if (pendingUpdateMap.size() == 0 && pendingRemoveSet.size() == 0 && pendingAddList.size() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * True for an edited cell and for every cell of an added or removed row; false for rows beyond
	 * getRowCount or without an object.
	 */
	@Override
	public boolean hasUncommitedChange(final int rowIndex, final int columnIndex) {
		if (!hasUncommitedChange()) {
			return false;
		}

		if (rowIndex >= getRowCount()) {
			return false;
		}

		final V object = getObjectAt(rowIndex);

		if (object == null) {
			return false;
		}

		String id = null;
		final GarnelioTableColumn column = getColumn(columnIndex);

		if (column != null) {
			id = column.getId();
			// The middle test means the row is not an added row.
			if (!pendingUpdateMap.containsKey(new CellPosition<Object>(object.getIdentifier(), id))
					&& ((rowIndex < dataManager.getDataObjectCount())
							|| rowIndex >= dataManager.getDataObjectCount() + pendingAddList.size())
					&& !pendingRemoveSet.contains((rowIndex))) {
				return false;
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean isAutoCommit() {
		return isAutoCommit;
	}

	@Override
	public void rollback() {
		if (hasUncommitedChange()) {
			clearDatabaseLayer();

			fireTableDataChanged();
		}
	}

	/**
	 * Switching mode in either direction discards all pending changes.
	 */
	@Override
	public void setAutoCommit(final boolean autoCommit) {
		if (autoCommit != isAutoCommit) {
			isAutoCommit = autoCommit;
			// Clear the uncommitable data
			clearDatabaseLayer();
			fireTableDataChanged();
		}
	}

	public void onDataManagerDelete(final GarnelioDataManager source, final Integer index,
			final GarnelioDataObject oldDataObject) {
		fireTableRowsDeleted(index, index);

		if (hasUncommitedChange()) {
			rollback();
			fireTableDataChanged();
		}
	}

	public void onDataManagerInsert(final GarnelioDataManager source, final Integer index,
			final GarnelioDataObject newDataObject) {
		fireTableRowsInserted(index, index);

		if (hasUncommitedChange()) {
			rollback();
			fireTableDataChanged();
		}
	}

	/**
	 * Only updates whose type is the manager's own type or a descendant of it are handled.
	 */
	public void onDataManagerUpdate(final GarnelioDataManager source, final Integer rowIndex,
			final GarnelioDataType garnelioDataType, final GarnelioDataObject sourceDataObject, final Object oldObject,
			final Object newObject) {
		if (getDataManager() == null) {
			return;
		}

		/**
		 * NOT checking child because of more generic type (checking only self or
		 * ascendant).
		 */
		if (source.getDataType().equals(garnelioDataType) || source.getDataType().isAncestorOf(garnelioDataType)) {
			final int columnSize = getColumnCount();
			for (int columnIndex = 0; columnIndex < columnSize; columnIndex++) {
				final GarnelioTableColumn<?, V> column = getColumn(columnIndex);
				final Collection<GarnelioDataType> items = column.getDataTypeSet();

				// A column takes the event if it has no data types, or if the type matches and the
				// value went null to non-null, non-null to null, or the column reports that an
				// update is needed.
				if (items.size() == 0 || ((source.getDataType().equals(garnelioDataType)
						|| ancestorTypesMap.get(column).contains(garnelioDataType))
						&& ((oldObject == null && newObject != null) || (oldObject != null && newObject == null)
								|| column.isUpdateNeeded(oldObject, newObject)))) {
					tableModelEvent.set(rowIndex, columnIndex, column.isRealTime());
					fireTableChanged(tableModelEvent);
				}
			}

		}
	}

	public void setRowFactory(final DataObjectFactory<V> aObjectFactory) {
		objectFactory = aObjectFactory;
	}

	public DataObjectFactory<V> getRowFactory() {
		return objectFactory;
	}

	/**
	 * The factory's new object is compared with each row marked for removal; an equal one is
	 * unmarked instead of being duplicated. Returns true only when a row was appended at the end.
	 */
	@Override
	public boolean addRow() {
		if (!isAutoCommit && objectFactory != null) {
			final V newObject = objectFactory.createObject();
			final Iterator<Integer> itRemove = pendingRemoveSet.iterator();
			int removedIndex = -1;

			while (itRemove.hasNext()) {
				final Integer toRemoveIndex = itRemove.next();
				final V removedObject = getObjectAt(toRemoveIndex);
				if (removedObject.equals(newObject)) {
					// Remove from remove & re-add if needed.
					itRemove.remove();
					removedIndex = toRemoveIndex;
					break;
				}
			}

			// An object already held by the manager is never appended; if it matched a removal
			// mark only that row is refreshed.
			if (!getDataManager().hasDataObject(newObject)) {
				pendingAddList.add(newObject);
				fireTableRowsInserted(getRowCount() - 1, getRowCount() - 1);
				return true;
			} else {
				if (removedIndex != -1) {
					fireTableRowsUpdated(removedIndex, removedIndex);
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Added rows are dropped at once and deleted from the table; existing rows are only marked,
	 * and their row is repainted.
	 */
	@Override
	public void removeRow(final int rowIndex) {
		if (!isAutoCommit && rowIndex < getRowCount()) {
			final V removedObject = getObjectAt(rowIndex);
			if (pendingAddList.contains(removedObject)) {
				pendingAddList.remove(removedObject);
				fireTableRowsDeleted(rowIndex, rowIndex);
			} else {
				pendingRemoveSet.add(rowIndex);
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
		}
	}

	/**
	 * Consecutive indexes after the managed rows, e.g. 10 managed and 2 added rows give [10, 11].
	 */
	@Override
	public Collection<Integer> getAddedRowIndex() {
		final List<Integer> indices = new ArrayList<Integer>(pendingAddList.size());
		final int dataSize = dataManager != null ? dataManager.getDataObjectCount() : 0;
		final int maxIndex = dataSize + pendingAddList.size();

		for (int index = dataSize; index < maxIndex; index++) {
			indices.add(index);
		}

		return indices;
	}

	public void resetVisiblePosition() {
		tableModelEvent.reset();
	}

	public boolean isAddedRowIndex(final int rowIndex) {
		final int dataSize = dataManager != null ? dataManager.getDataObjectCount() : 0;
		if (rowIndex >= dataSize && rowIndex < dataSize + pendingAddList.size()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the live set, not a copy, so it reflects later marks and commits.
	 */
	@Override
	public Collection<Integer> getRemovedRowIndex() {
		return pendingRemoveSet;
	}

	public boolean isRemovedRowIndex(final int rowIndex) {
		return pendingRemoveSet.contains(rowIndex);
	}

	@Override
	public Collection<Integer> getUpdatedRowIndex() {
		final Set<Integer> updatedRows = new HashSet<>();

		for (final CellPosition<Object> position : pendingUpdateMap.keySet()) {
			if (dataManager.hasDataObjectKey(position.getRowKey())) {
				updatedRows.add(dataManager.getDataObjectKeyIndex(position.getRowKey()));
			}
		}

		return updatedRows;
	}

	/**
	 * Stops per-item events for the batch and records the identifiers of marked rows while their
	 * indexes are still valid.
	 */
	public void onBatchStart() {
		if (dataManager != null) {
			dataManager.removeDataManagerListener(this);
			batchRemovedKeys.clear();
			for (final Integer removedIndex : pendingRemoveSet) {
				final V removedObject = getObjectAt(removedIndex);
				if (removedObject != null) {
					batchRemovedKeys.add(removedObject.getIdentifier());
				}
			}
		}
	}

	/**
	 * Rebuilds removal marks from the saved identifiers at their new indexes, dropping rows that
	 * left the manager, then repaints the whole table.
	 */
	public void onBatchStop() {
		if (dataManager != null) {
			dataManager.addDataManagerListener(this);
			if (!pendingRemoveSet.isEmpty()) {
				pendingRemoveSet.clear();
				for (final Object removedKey : batchRemovedKeys) {
					if (dataManager.hasDataObjectKey(removedKey)) {
						pendingRemoveSet.add(dataManager.getDataObjectKeyIndex(removedKey));
					}
				}
			}
			batchRemovedKeys.clear();
		}

		fireTableDataChanged();
	}
}
