/*
 * Filter that compares one Comparable value, taken from each data object by the accessor, with a
 * stored filter value under the configured operator. A null filter value or a null operator lets
 * every object pass; setFilterObject and clearFilter change the value and notify listeners.
 */
package garnelio.osgi.jexlib.data.manager.filter.simple;

import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

public class ComparableDataObjectFilter<V extends GarnelioDataObject, K extends Comparable<K>> extends AbstractDataObjectFilter<V> {
	private K filterObject;

	private final LogicalOperator logicalOperator;
	private final DataFilterAccessor<V, K> dataAccessor;

	public ComparableDataObjectFilter(K filter, LogicalOperator logicalOperator, DataFilterAccessor<V, K> aDataAccessor) {
		filterObject = filter;
		dataAccessor = aDataAccessor;
		this.logicalOperator = logicalOperator;
	}

	@Override
	public void clearFilter() {
		filterObject = null;
		fireDataObjectFilterUpdated();
	}

	@Override
	public boolean isIncluded(V dataObject) {
		if (filterObject == null) {
			return true;
		}
		if (logicalOperator==null) {
			return true;
		}
		// A null accessor value matches only NOT_EQUAL and the non-comparison operators.
		K value = dataAccessor.getValue(dataObject);
		if (value == null) {
			switch (logicalOperator) {
			case EQUAL: case GREATER: case GREATER_OR_EQUAL: case LESS: case LESS_OR_EQUAL:
				return false;
			default:
				return true;
			}
		}
		// The filter value is the receiver, so operators read as filter against value: with filter
		// 10 and value 5, compareTo is positive, so GREATER and GREATER_OR_EQUAL include the
		// object and LESS excludes it.
		int result = filterObject.compareTo(value);
		switch (logicalOperator) {
		case EQUAL:
			if (result == 0) return true;
			else return false;
		case GREATER:
			if (result > 0) return true;
			else return false;
		case GREATER_OR_EQUAL:
			if (result >= 0) return true;
			else return false;
		case LESS:
			if (result < 0) return true;
			else return false;
		case LESS_OR_EQUAL:
			if (result <= 0) return true;
			else return false;
		case NOT_EQUAL:
			if (result != 0) return true;
			else return false;
		// The non-comparison operators are not evaluated here and always include.
		default:
			return true;
		}
	}

	/**
	 * Passing null has the same effect as clearFilter.
	 */
	public void setFilterObject(K filter) {
		filterObject = filter;
		fireDataObjectFilterUpdated();
	}
}
