/*
 * Base for filters that put a subclass's isIncluded test behind an enabled flag and notify
 * listeners when the filter changes. Callers test objects through isDataIncluded, which skips
 * isIncluded and admits everything while the filter is disabled; setEnabled and
 * fireOptimizedRefresh change the flag and fire notifications.
 */
package garnelio.osgi.jexlib.data.manager.filter;

import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractDataObjectFilter<V extends GarnelioDataObject> implements DataObjectFilter<V> {

	/**
	 * Copy-on-write set: a listener may add or remove listeners during a notification without
	 * disturbing the loop, and adding the same listener twice registers it once.
	 */
	private final Set<DataObjectFilterListener> dataObjectFilterListenersSet;
	private boolean enabled = true;

	public AbstractDataObjectFilter() {
		dataObjectFilterListenersSet = new CopyOnWriteArraySet<DataObjectFilterListener>();
	}

	public void addDataObjectFilterListener(DataObjectFilterListener listener) {
		if (listener != null) {
			dataObjectFilterListenersSet.add(listener);
		}
	}

	public void removeDataObjectFilterListener(DataObjectFilterListener listener) {
		if (listener != null) {
			dataObjectFilterListenersSet.remove(listener);
		}
	}

	public void fireDataObjectFilterUpdated() {
		for (DataObjectFilterListener listener : dataObjectFilterListenersSet) {
			listener.onDataObjectFilterUpdate();
		}
	}

	/**
	 * As opposed to the default implementation of {@link DataObjectFilter#isEnabled()} ,
	 * sub-implementations may use this getter to decide either or not a data object should be included.
	 * 
	 */
	public abstract boolean isIncluded(V data);

	@Override
	public final boolean isDataIncluded(V aDataObject) {
		if (enabled) {
			return isIncluded(aDataObject);
		}
		return true;
	}
	
	public final void setEnabled(boolean isEnabled){
		// Notifies only on an actual change, so calling again with the current value is silent.
		if( isEnabled!=enabled ){
			this.enabled = isEnabled;
			fireDataObjectFilterUpdated();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Four cases: disabled with non-null data enables (which notifies); enabled with null data
	 * disables (which notifies); enabled with non-null data only notifies; disabled with null data
	 * does nothing.
	 */
	public final void fireOptimizedRefresh(Object data) {
		if (!isEnabled() && data != null) {
			setEnabled(true);
		} else
			if (isEnabled()) {
				if (data == null) {
					setEnabled(false);
				} else {
					fireDataObjectFilterUpdated();
				}
			}
	}

}
