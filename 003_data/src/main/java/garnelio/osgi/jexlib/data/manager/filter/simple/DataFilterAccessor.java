/*
 * Extracts from a data object the value a filter tests.
 */
package garnelio.osgi.jexlib.data.manager.filter.simple;

public abstract class DataFilterAccessor<V, K> {
	public abstract K getValue(V dataObject);
}
