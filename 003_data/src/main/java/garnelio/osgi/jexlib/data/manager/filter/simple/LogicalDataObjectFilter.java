/*
 * Composite filter that joins child filters with AND or OR and passes each child's update
 * notifications on to its own listeners by registering itself on every child. Adding the first
 * child enables it and removing the last disables it, so with no children it passes everything.
 */
package garnelio.osgi.jexlib.data.manager.filter.simple;

import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilterListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.HashSet;
import java.util.Set;

public class LogicalDataObjectFilter<V extends GarnelioDataObject> extends AbstractDataObjectFilter<V> implements DataObjectFilterListener {

	private LogicalOperator logicalOperator = LogicalOperator.AND;
	private final Set<DataObjectFilter<V>> dataFilters;

	public LogicalDataObjectFilter(LogicalOperator operator) {
		super();
		dataFilters = new HashSet<DataObjectFilter<V>>();
		// This notification reaches nobody, because no listener can be registered during
		// construction; a null operator keeps AND.
		setLogicalOperator(operator);
	}

	public LogicalDataObjectFilter(LogicalOperator operator, DataObjectFilter<V> filter1, DataObjectFilter<V> filter2) {
		this(operator);
		addDataObjectFilter(filter1);
		addDataObjectFilter(filter2);
	}

	public void setLogicalOperator(LogicalOperator operator) {
		if (operator != null) {
			logicalOperator = operator;
			fireDataObjectFilterUpdated();
		}
	}

	public void addDataObjectFilter(DataObjectFilter<V> dataObjectFilter) {
		dataFilters.add(dataObjectFilter);
		dataObjectFilter.addDataObjectFilterListener(this);
		// Exactly one notification either way, since setEnabled fires by itself when it changes
		// the flag.
		if (!isEnabled())
			setEnabled(true);
		else
			fireDataObjectFilterUpdated();
	}

	public void removeDataObjectFilter(DataObjectFilter<V> dataObjectFilter) {
		// A child that was never added still has this filter unregistered and still causes a
		// notification.
		dataFilters.remove(dataObjectFilter);
		dataObjectFilter.removeDataObjectFilterListener(this);
		if (isEnabled() && dataFilters.isEmpty())
			setEnabled(false);
		else {
			fireDataObjectFilterUpdated();
		}
	}

	@Override
	public boolean isIncluded(V dataObject) {
		if (dataFilters.size() == 0) return true;
		Boolean result = null;
		// Children are checked in hash-set order and the loop stops at the first child that
		// decides; any operator other than AND or OR leaves result null, which includes the
		// object.
		switch (logicalOperator) {
		case AND:
			for (DataObjectFilter<V> dataFilter : dataFilters) {
				if (!dataFilter.isDataIncluded(dataObject)) {
					result = false;
					break;
				}
			}
			break;
		case OR:
			for (DataObjectFilter<V> dataFilter : dataFilters) {
				if (dataFilter.isDataIncluded(dataObject)) {
					result = true;
					break;
				}
			}
			if (result == null) result = false;
			break;
		default:
			break;
		}
		if (result == null) return true;
		return result;

	}

	@Override
	public void onDataObjectFilterUpdate() {
		fireDataObjectFilterUpdated();
	}

	@Override
	public void clearFilter() {
		// Unregisters from every child before dropping them, so removed children no longer trigger
		// notifications here.
		for (DataObjectFilter<V> filter : dataFilters)
			filter.removeDataObjectFilterListener(this);
		dataFilters.clear();
		setEnabled(false);
	}

}
