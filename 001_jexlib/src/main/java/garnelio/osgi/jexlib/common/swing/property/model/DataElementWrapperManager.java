/*
 * Keeps one DataElementDO row per registered table column, mirroring that column's value on a
 * single source object so a property table can show and edit it. Columns are held in insertion
 * order in a LinkedHashMap keyed by column id, and the same ids key the element rows in the
 * inherited list map. Changes flow both ways: when the source object fires an update,
 * LocalDataObjectListener adds new rows for changed column values; when a row's value is set,
 * LocalDataElementListener writes it back through the matching editable column. Rows get the
 * element listener as the manager inserts them.
 */
package garnelio.osgi.jexlib.common.swing.property.model;

import garnelio.osgi.jexlib.common.swing.property.data.DataElementDO;
import garnelio.osgi.jexlib.common.swing.property.data.DataElementType;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.column.properties.EditableTableColumn;
import garnelio.osgi.jexlib.data.manager.AbstractListMapDM;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.listener.DataObjectListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Class DataElementWrapperManager.
 * 
 * @param <V>
 *            the value type
 */
public class DataElementWrapperManager<V extends GarnelioDataObject<?>> extends AbstractListMapDM<String, DataElementDO> {

	/**
	 * The object whose properties are shown; while it is null, newly added columns get rows with
	 * null values.
	 */
	private V dataObject;

	/**
	 * Registered on each element row the manager inserts, so an edit to a row reaches the source
	 * object.
	 */
	private final LocalDataElementListener dataElementListener = new LocalDataElementListener();
	/**
	 * Registered only on the current source object; setDataObjectSource moves it from the old
	 * source to the new one.
	 */
	private final LocalDataObjectListener dataObjectListener = new LocalDataObjectListener();
	private final Map<String, GarnelioTableColumn<?, V>> garnelioTableColumnMap = new LinkedHashMap<String, GarnelioTableColumn<?, V>>();

	private class LocalDataElementListener implements DataObjectListener<DataElementDO> {
		@Override
		public void onDataObjectUpdate(DataElementDO source, GarnelioDataType garnelioDataType, Object oldObject, Object newObject) {
			// Matches the changed row to its column by id, and the break stops after the first
			// match. Non-editable columns leave the source unchanged; for editable ones
			// convertValue turns the row value into the column's type before setValue writes it
			// into the current source object.
			for (GarnelioTableColumn<?, V> tableColumn : garnelioTableColumnMap.values()) {
				if (tableColumn.getId().equals(source.getIdentifier())) {
					if (tableColumn instanceof EditableTableColumn<?, ?>) {
						@SuppressWarnings("unchecked")
						final EditableTableColumn<Object, V> setterTableColumn = (EditableTableColumn<Object, V>) tableColumn;
						setterTableColumn.setValue(setterTableColumn.convertValue(source.getValue()), dataObject);
					}
					break;
				}
			}
		}
	}

	/**
	 * Instantiates a new data element wrapper manager.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DataElementWrapperManager() {
		// Adds the listener on the DataManager to add/remove the
		// element listener on the inserted, deleted or replaced objects.
		addDataManagerListener(new DataManagerListener<DataElementWrapperManager, V>() {
			@Override
			public void onDataManagerInsert(DataElementWrapperManager source, Integer index, V newDataObject) {
				// Each row the manager inserts gets the element listener, so a later setValue on
				// it is written back to the source.
				newDataObject.addDataObjectListener(dataElementListener);
			}

			@Override
			public void onDataManagerDelete(DataElementWrapperManager source, Integer index, V oldDataObject) {
				oldDataObject.removeDataObjectListener(dataElementListener);
			}

			@Override
			public void onDataManagerUpdate(DataElementWrapperManager source, Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject) {
				// On a replaced entry the listener moves from the old element to the new one; a
				// same-reference update is skipped, so the listener stays where it is.
				if (oldObject != newObject) {
					if (oldObject instanceof GarnelioDataObject) {
						((GarnelioDataObject) oldObject).removeDataObjectListener(dataElementListener);
					}
					if (newObject instanceof GarnelioDataObject) {
						((GarnelioDataObject) newObject).addDataObjectListener(dataElementListener);
					}
				}
			}
		});
	}

	/**
	 * Drops both the column and its row, each looked up by the column id.
	 */
	public void removeElementColumn(GarnelioTableColumn<?, V> column) {
		garnelioTableColumnMap.remove(column.getId());
		dataObjectlistMap.removeKey(column.getId());
	}

	public void addElementColumn(GarnelioTableColumn<?, V> tableColumn) {
		// A column whose id is already registered is ignored, so the first column with that id
		// stays.
		if (!garnelioTableColumnMap.containsKey(tableColumn.getId())) {
			garnelioTableColumnMap.put(tableColumn.getId(), tableColumn);
			Object value;
			// With no source yet the row starts with a null value.
			if (dataObject != null) {
				value = tableColumn.getValue(dataObject);
			} else {
				value = null;
			}
			final String tableColumnId = tableColumn.getId();
			final String tableColumnName = tableColumn.getName();
			dataObjectlistMap.add(new DataElementDO(tableColumnId, tableColumnName, value));
		}
	}

	/**
	 * Walks the columns in insertion order, counting the index down: for columns a, b, c an index
	 * of 2 returns c. An index past the end or below zero returns null.
	 */
	final GarnelioTableColumn<?, V> getElementColumnAt(int columnIndex) {
		int columnCount = columnIndex;
		for (GarnelioTableColumn<?, V> garnelioTableColumn : garnelioTableColumnMap.values()) {
			if (columnCount-- == 0) {
				return garnelioTableColumn;
			}
		}
		return null;
	}

	public void clearElementColumn() {
		garnelioTableColumnMap.clear();
		dataObjectlistMap.clear();
	}

	public int findElementColumn(Class<? extends GarnelioTableColumn> columnClass) {
		int columnIdx = 0;
		for (GarnelioTableColumn<?, V> garnelioTableColumn : garnelioTableColumnMap.values()) {
			// Exact class comparison, so a subclass of columnClass does not match. Returns the
			// insertion-order position, or -1 when no column matches.
			if (garnelioTableColumn.getClass() == columnClass) {
				return columnIdx;
			}
			columnIdx++;
		}
		return -1;
	}

	public int findElementColumn(String columnId) {
		int columnIdx = 0;
		// Position of the id in insertion order, or -1 when it is not registered; columnId must
		// not be null, since equals is called on it.
		for (String garnelioTableColumnKey : garnelioTableColumnMap.keySet()) {
			if (columnId.equals(garnelioTableColumnKey)) {
				return columnIdx;
			}
			columnIdx++;
		}
		return -1;
	}

	public Collection<GarnelioTableColumn<?, V>> getColumnCollection() {
		// Returns a new HashSet, so changes to it don't touch the registry, but the insertion
		// order of the columns is not kept.
		return new HashSet<GarnelioTableColumn<?, V>>(garnelioTableColumnMap.values());
	}

	/**
	 * Sets the data object source.
	 * 
	 * @param newDataObject
	 *            the new data object source
	 */
	public void setDataObjectSource(V newDataObject) {
		// Same reference: nothing to do, and the refresh below is not re-run.
		if (newDataObject == this.dataObject) {
			return;
		}
		if (dataObject != null) {
			dataObject.removeDataObjectListener(dataObjectListener);
		}
		this.dataObject = newDataObject;
		if (dataObject != null) {
			// Runs the update listener once by hand so the rows take the new source's values; the
			// listener is only registered on the source afterwards.
			dataObjectListener.onDataObjectUpdate(dataObject, getDataType(), dataObject, dataObject);
		}
		if (dataObject != null) {
			dataObject.addDataObjectListener(dataObjectListener);
		}
	}

	public V getDataObjectSource() {
		return this.dataObject;
	}

	@Override
	public GarnelioDataType getDataType() {
		return DataElementType.DATAELEMENT_TYPE;
	}

	private class LocalDataObjectListener implements DataObjectListener<V> {
		@Override
		public void onDataObjectUpdate(V source, GarnelioDataType garnelioDataType, Object oldObject, Object newObject) {
			for (GarnelioTableColumn<?, V> tableColumn : garnelioTableColumnMap.values()) {
				final Object object = tableColumn.getValue(source);
				final String tableColumnId = tableColumn.getId();
				final String tableColumnName = tableColumn.getName();
				final DataElementDO previousObject = getDataObject(tableColumnId);
				// Adds a new row only when the value changed: from non-null to null, from a null
				// old value to anything, or to a value not equal to the old one. An unchanged
				// non-null value keeps its row; the new row carries the column's id and current
				// name.
				if (object == null && previousObject.getValue() != null) {
					dataObjectlistMap.add(new DataElementDO(tableColumnId, tableColumnName, object) );
				} else if (previousObject.getValue() == null) {
					dataObjectlistMap.add(new DataElementDO(tableColumnId, tableColumnName, object) );
				} else if (!previousObject.getValue().equals(object)) {
					dataObjectlistMap.add(new DataElementDO(tableColumnId, tableColumnName, object) );
				}
			}
		}
	}

}
