package garnelio.osgi.jexlib.data.manager.filter.simple;

import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * This filter can filter a single data object using an accessor.
 * {@link #isIncluded(GarnelioDataObject)} will return false if the
 * data accessor is null.
 * 
 * 
 */
public class SingleDataObjectFilter<V extends GarnelioDataObject,K> extends AbstractDataObjectFilter<V> {

	private K filterObject;
	private final DataFilterAccessor<V,K> dataAccessor;
	
	public SingleDataObjectFilter(K filter,DataFilterAccessor<V,K> aDataAccessor){
		this.filterObject = filter;
		this.dataAccessor = aDataAccessor;
	}
	
	@Override
	public boolean isIncluded(V dataObject) {
		// Without an accessor nothing passes, even when no filter object is set.
		if(this.dataAccessor == null){
			return false;
		}
		// A null filter object means no filter, so everything passes.
		if(this.filterObject == null){
			return true;
		}
		
		K dataObjectFilter = this.dataAccessor.getValue(dataObject);
		// Equality runs on the filter object, so a null value from the accessor gives false rather
		// than an exception.
		return filterObject.equals(dataObjectFilter);
	}
	
	/**
	 * Set the single object that will be filtered by the accessor of this object
	 * @param filter
	 */
	public void setFilterObject(K filter){
		this.filterObject = filter;
		this.fireDataObjectFilterUpdated();
	}

	@Override
	public void clearFilter() {
		this.filterObject = null;
		this.fireDataObjectFilterUpdated();
	}

}
