package garnelio.osgi.jexlib.data.manager.properties;

import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Interface for data manager proxies whose visible objects can be narrowed by a filter.
 */
public interface FilterableDataManager<V extends GarnelioDataObject<?>> {
	
	/**
	 * Define a filter on any Data Manager proxy.
	 */
	public void setDataObjectFilter(DataObjectFilter< V> filter);
	
	/**
	 * Clear any filter previously set into this filterableDataManager proxy
	 */
	public void clearDataObjectFilter();
}
