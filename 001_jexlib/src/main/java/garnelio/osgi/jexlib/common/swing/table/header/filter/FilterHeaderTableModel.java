/*
 * Combines column header filters into one data-object filter: a row is included only if every
 * enabled header filter includes it. Headers are kept per TableColumn. Adding, removing or
 * clearing any header, or an update event from one, rebuilds the list of enabled filters and
 * notifies this filter's own listeners.
 */
package garnelio.osgi.jexlib.common.swing.table.header.filter;

import garnelio.osgi.jexlib.common.swing.table.header.generic.ColumnHeader;
import garnelio.osgi.jexlib.common.swing.table.header.generic.HeaderTableModel;
import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilterListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableColumn;

public class FilterHeaderTableModel extends AbstractDataObjectFilter implements HeaderTableModel, DataObjectFilterListener {

	/**
	 * One header per column; adding a header for a column already present replaces the map entry.
	 */
	private final Map<TableColumn, AbstractFilterColumnHeader> tableColumnHeader;

	private final List<DataObjectFilter> activeFilters;

	public FilterHeaderTableModel() {
		this.tableColumnHeader = new HashMap<TableColumn, AbstractFilterColumnHeader>();
		this.activeFilters = new ArrayList<DataObjectFilter>();
	}

	public void addColumnHeader(final AbstractFilterColumnHeader columnHeader) {
		this.tableColumnHeader.put(columnHeader.getTableColumn(), columnHeader);
		columnHeader.addDataObjectFilterListener(this);
		onDataObjectFilterUpdate();
	}

	public void removeColumnHeader(final AbstractFilterColumnHeader columnHeader) {
		this.tableColumnHeader.remove(columnHeader.getTableColumn());
		columnHeader.removeDataObjectFilterListener(this);
		onDataObjectFilterUpdate();
	}

	public void removeAllColumnHeader() {
		// The values are copied first because removeColumnHeader changes the map while it is being
		// walked.
		final List<AbstractFilterColumnHeader> columns = new ArrayList<AbstractFilterColumnHeader>(this.tableColumnHeader.values());
		for (final AbstractFilterColumnHeader columnHeader : columns) {
			removeColumnHeader(columnHeader);
		}
	}

	@Override
	public ColumnHeader getColumnHeader(final TableColumn column) {
		return this.tableColumnHeader.get(column);
	}

	@Override
	public int getColumnHeaderCount() {
		return this.tableColumnHeader.size();
	}

	public boolean isIncluded(final GarnelioDataObject dataObject) {
		// With no enabled filter everything is included; the loop stops at the first filter that
		// rejects.
		boolean include = true;
		for (final DataObjectFilter filter : this.activeFilters) {
			include &= filter.isDataIncluded(dataObject);
			if (!include) {
				break;
			}
		}
		return include;
	}

	private void cacheActiveFilters() {
		this.activeFilters.clear();

		for (final Map.Entry<TableColumn, AbstractFilterColumnHeader> entry : this.tableColumnHeader.entrySet()) {
			if (entry.getValue().isEnabled()) {
				this.activeFilters.add((DataObjectFilter) entry.getValue());
			}
		}
	}

	/**
	 * The cache is rebuilt first, then listeners are notified, so listeners reacting to the event
	 * see the new set of filters.
	 */
	public void onDataObjectFilterUpdate() {
		cacheActiveFilters();
		fireDataObjectFilterUpdated();
	}

	@Override
	public void clearFilter() {
		// Each header is detached while it clears, so any update events it fires don't trigger a
		// rebuild per header; one rebuild and notification follow the loop.
		for (final AbstractFilterColumnHeader entry : this.tableColumnHeader.values()) {
			entry.removeDataObjectFilterListener(this);
			entry.clearFilter();
			entry.addDataObjectFilterListener(this);
		}
		onDataObjectFilterUpdate();
	}
}
