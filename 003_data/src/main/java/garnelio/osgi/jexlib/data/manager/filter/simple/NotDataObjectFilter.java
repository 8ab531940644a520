package garnelio.osgi.jexlib.data.manager.filter.simple;

import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilter;
import garnelio.osgi.jexlib.data.manager.filter.DataObjectFilterListener;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

/**
 * Inverse a given filter.
 * This filter can be set inverted in which case it will not invert the given filter.
 * 
 * @param <V>
 */
public class NotDataObjectFilter<V extends GarnelioDataObject> extends AbstractDataObjectFilter<V> implements DataObjectFilterListener{

	// internal filter to revert
	private DataObjectFilter<V> dataFilter;
	private boolean inverted;
	
	public NotDataObjectFilter(DataObjectFilter<V> dataFilter){
		this.dataFilter = dataFilter;
		if(dataFilter != null) dataFilter.addDataObjectFilterListener(this);
		this.inverted = false;
	}
	
	/**
	 * Reference a filter in this filter.
	 * @param dataFilter
	 */
	public void setDataObjectFilter(DataObjectFilter<V> dataFilter){
		if(this.dataFilter != null) this.dataFilter.removeDataObjectFilterListener(this);
		this.dataFilter = dataFilter;
		if(dataFilter != null) dataFilter.addDataObjectFilterListener(this);
		this.fireDataObjectFilterUpdated();
	}
	
	
	@Override
	public boolean isIncluded(V dataObject) {
		if(this.dataFilter == null){
			return true;
		}
		// When inverted is true the wrapped filter's result passes through unchanged; by default
		// it is negated.
		if(this.inverted){
			return this.dataFilter.isDataIncluded(dataObject);
		}else{
			return !this.dataFilter.isDataIncluded(dataObject);
		}	
	}
	
	@Override
	public void onDataObjectFilterUpdate() {
		// Relays changes from the wrapped filter to this filter's own listeners.
		this.fireDataObjectFilterUpdated();
	}

	@Override
	public void clearFilter() {
		// Clearing drops the wrapped filter, so everything is included, and fires an update.
		this.setDataObjectFilter(null);
	}
	
	public void setInverted(boolean isInverted){
		this.inverted = isInverted;
		this.fireDataObjectFilterUpdated();
	}
	
	public boolean isInverted(){
		return this.inverted;
	}
}
