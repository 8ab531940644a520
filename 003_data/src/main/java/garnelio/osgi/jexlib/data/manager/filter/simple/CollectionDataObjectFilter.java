/*
 * Filter that includes a data object when the value its accessor extracts is in an internal hash
 * set, and exposes that set as a Collection of its own. Every mutating method changes the set and
 * then notifies listeners, even when nothing changed; read-only methods pass straight through.
 */
package garnelio.osgi.jexlib.data.manager.filter.simple;

import garnelio.osgi.jexlib.data.manager.filter.AbstractDataObjectFilter;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class CollectionDataObjectFilter<V extends GarnelioDataObject, K> extends AbstractDataObjectFilter<V> implements Collection<K> {

	private final Collection<K> filterCollection;
	private final DataFilterAccessor<V, K> dataAccessor;

	public CollectionDataObjectFilter(DataFilterAccessor<V, K> aDataAccessor) {
		// A HashSet keeps lookups in isIncluded fast and collapses duplicates; accessor values are
		// matched through their equals and hashCode.
		filterCollection = new HashSet<K>();
		dataAccessor = aDataAccessor;
	}

	@Override
	public boolean isIncluded(V dataObject) {
		// An empty set excludes every object while the filter is enabled, so after clearFilter
		// nothing passes until values are added or the filter is disabled.
		return filterCollection.contains(dataAccessor.getValue(dataObject));
	}

	/**
	 * Remove the current filter.
	 */
	public void clearFilter() {
		filterCollection.clear();
		fireDataObjectFilterUpdated();
	}

	@Override
	public boolean add(K e) {
		boolean addReturn = filterCollection.add(e);
		fireDataObjectFilterUpdated();
		return addReturn;
	}

	@Override
	public boolean addAll(Collection<? extends K> c) {
		boolean addAllReturn = filterCollection.addAll(c);
		fireDataObjectFilterUpdated();
		return addAllReturn;
	}

	@Override
	public void clear() {
		filterCollection.clear();
		fireDataObjectFilterUpdated();
	}

	@Override
	public boolean contains(Object o) {
		return filterCollection.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return filterCollection.containsAll(c);
	}

	@Override
	public boolean isEmpty() {
		return filterCollection.isEmpty();
	}

	@Override
	public Iterator<K> iterator() {
		// Removing through this iterator changes the set without notifying listeners.
		return filterCollection.iterator();
	}

	@Override
	public boolean remove(Object o) {
		boolean removeReturn = filterCollection.remove(o);
		fireDataObjectFilterUpdated();
		return removeReturn;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean removeAllReturn = filterCollection.removeAll(c);
		fireDataObjectFilterUpdated();
		return removeAllReturn;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean retainAllReturn = filterCollection.retainAll(c);
		fireDataObjectFilterUpdated();
		return retainAllReturn;
	}

	public boolean replaceAll(Collection<K> c) {
		// Clearing first makes the set equal to c; the return is true only when c added an
		// element, so an empty c gives false and leaves the set empty.
		filterCollection.clear();
		boolean replaceAllReturn = filterCollection.addAll(c);
		fireDataObjectFilterUpdated();
		return replaceAllReturn;
	}

	@Override
	public int size() {
		return filterCollection.size();
	}

	@Override
	public Object[] toArray() {
		return filterCollection.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return filterCollection.toArray(a);
	}
}
