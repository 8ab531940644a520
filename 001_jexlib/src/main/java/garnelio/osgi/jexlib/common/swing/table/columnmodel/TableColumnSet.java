/*
 * Keeps a named column set as two ordered lists of TableColumnDO, one for locked and one for not
 * locked columns. Columns can be added at an index or at the end, removed, moved between the lists
 * by lockColumn and unlockColumn, or replaced wholesale by saveColumns. Each object's locked flag
 * is set to match the list that holds it. Equality and hash code use the name alone, so two sets
 * with the same name are equal whatever columns they hold.
 */
package garnelio.osgi.jexlib.common.swing.table.columnmodel;

import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDM;
import garnelio.osgi.jexlib.common.swing.table.columnmodel.data.TableColumnDO;

import javax.swing.table.TableColumn;

/**
 * Represent a named group of columns for any {@link javax.swing.JTable}, it contains a not locked and a locked {@link TableColumnDM}.
 */
public class TableColumnSet {
	private final String				name;
	private final boolean				isDefault;
	private final TableColumnDM			lockedColumnDM;
	private final TableColumnDM			notLockedColumnDM;

	/**
	 * Creates a set that is not marked as default.
	 */
	public TableColumnSet(final String name) {
		this(name, false);
	}

	public TableColumnSet(final String name, final boolean isDefault) {
		this.name = name;
		this.isDefault = isDefault;
		this.lockedColumnDM = new TableColumnDM();
		this.notLockedColumnDM = new TableColumnDM();
	}

	public void addColumn(final TableColumn column) {
		this.addColumn(column, false);
	}

	public void addColumn(final TableColumn column, final int index) {
		this.addColumn(column, false, index);
	}

	public void addColumn(final TableColumn column, final boolean locked) {
		// Appends at the end of whichever list the locked flag selects.
		this.addColumn(column, locked, locked ? this.lockedColumnDM.getDataObjectCount() : this.notLockedColumnDM.getDataObjectCount());
	}

	public void addColumn(final TableColumn column, final boolean locked, final int index) {
		// A new data object is made on every call, wrapping the given TableColumn.
		final TableColumnDO columnDO = new TableColumnDO(column, true);

		if (locked) {
			columnDO.setLocked(true);
			this.lockedColumnDM.addDataObject(columnDO, index);
		} else {
			columnDO.setLocked(false);
			this.notLockedColumnDM.addDataObject(columnDO, index);
		}
	}

	public void removeColumn(final TableColumn column) {
		// Both lists are tried, since the caller does not say which one holds the column.
		this.notLockedColumnDM.removeDataObjectKey(column);
		this.lockedColumnDM.removeDataObjectKey(column);
	}

	public void removeColumn(final int index) {
		// The index is first looked up in the not-locked list; only when that yields null is the
		// same index used on the locked list.
		TableColumn toRemove = this.notLockedColumnDM.getDataObjectKeyAt(index);

		if (toRemove == null) {
			toRemove = this.lockedColumnDM.getDataObjectKeyAt(index);
			this.lockedColumnDM.removeDataObjectKey(toRemove);
		} else {
			this.notLockedColumnDM.removeDataObjectKey(toRemove);
		}
	}

	protected void lockColumn(final TableColumn column) {
		// Moves the existing object, so its other state carries over; a column not found in the
		// not-locked list is added to the locked list as a new locked object.
		final TableColumnDO toLockColumn = this.notLockedColumnDM.getDataObject(column);
		if (toLockColumn != null) {
			this.notLockedColumnDM.removeDataObject(toLockColumn);
			toLockColumn.setLocked(true);
			if (!this.lockedColumnDM.hasDataObjectKey(column)) {
				this.lockedColumnDM.addDataObject(toLockColumn);
			}
		} else {
			this.lockedColumnDM.addDataObject(new TableColumnDO(column, true, true));
		}
	}

	protected void unlockColumn(final TableColumn column) {
		// Acts only when the column is in the locked list; otherwise nothing changes, unlike
		// lockColumn, which creates an entry.
		final TableColumnDO toUnLockColumn = this.lockedColumnDM.getDataObject(column);
		if (toUnLockColumn != null) {
			this.lockedColumnDM.removeDataObject(toUnLockColumn);
			toUnLockColumn.setLocked(false);
			if (!this.notLockedColumnDM.hasDataObjectKey(column)) {
				this.notLockedColumnDM.addDataObject(toUnLockColumn);
			}
		}
	}

	public String getName() {
		return this.name;
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	public TableColumnDM getLockedColumnDM() {
		return this.lockedColumnDM;
	}

	public TableColumnDM getNotLockedColumnDM() {
		return this.notLockedColumnDM;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash uses only the name, matching equals, so sets with the same name collide in hash
		// collections.
		result = (prime * result) + ((this.name == null) ? 0 : this.name.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final TableColumnSet other = (TableColumnSet) obj;
		if (this.name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!this.name.equals(other.name)) {
			return false;
		}
		return true;
	}

	public void saveColumns(final TableColumnDM notLockedColumns, final TableColumnDM lockedColumns) {
		// Both lists are emptied first, then refilled in the order of the given lists, not-locked
		// before locked.
		this.lockedColumnDM.removeAllDataObject();
		this.notLockedColumnDM.removeAllDataObject();

		for (final TableColumnDO columnDO : notLockedColumns) {
			this.notLockedColumnDM.addDataObject(columnDO);
		}

		for (final TableColumnDO columnDO : lockedColumns) {
			this.lockedColumnDM.addDataObject(columnDO);
		}

	}

	@Override
	public String toString() {
		// Returns null when the set was built with a null name.
		return this.getName();
	}
}
