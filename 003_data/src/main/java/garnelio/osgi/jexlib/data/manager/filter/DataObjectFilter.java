package garnelio.osgi.jexlib.data.manager.filter;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Contract for deciding per data object whether it stays visible, with listener notification on
 * changes.
 */
public interface DataObjectFilter<V extends GarnelioDataObject> {
	/**
	 * Only the comparison operators are evaluated by ComparableDataObjectFilter, and only AND and
	 * OR by LogicalDataObjectFilter.
	 */
	public enum LogicalOperator {
		EQUAL("=="),
		NOT_EQUAL("!="),
		GREATER(">"),
		GREATER_OR_EQUAL(">="),
		LESS("<"),
		LESS_OR_EQUAL("<="),
		REGEXP("REGEXP_LIKE"),
		
		AND("&&"),
		OR("||"),
		NOT("!");

		private final String operatorStr;

		private LogicalOperator(String aOperatorStr) {
			operatorStr = aOperatorStr;
		}

		public String getOperatorString() {
			return operatorStr;
		}

		@Override
		public String toString() {
			// Prints the symbol, for example ">=", not the constant name.
			return getOperatorString();
		}
	}
	
	/**
	 * Reset the filter.
	 */
	public void clearFilter();
	/**
	 * 
	 * @return boolean indicating the current status of this filter.
	 */
	public boolean isEnabled();
	/**
	 * 
	 * @param dataObject the data object to be tested.
	 * @return <code>true</code> if this data object should be included.
	 */
	public boolean isDataIncluded(V dataObject);
	/**
	 * Allow to be notified of filter event change.
	 * 
	 * @param listener the listener to be notified upon event change.
	 */
	public void addDataObjectFilterListener(DataObjectFilterListener listener);
	/**
	 * Delete a previously added {@link DataObjectFilterListener listener}.
	 * 
	 * @param listener the listener to be removed.
	 * @see DataObjectFilter#addDataObjectFilterListener(DataObjectFilterListener)
	 */
	public void removeDataObjectFilterListener(DataObjectFilterListener listener);
}
