/*
 * Adapts a MutableListDataManager to the java.util.Collection interface so data objects can be
 * handled with standard collection code. Adds and removes go straight to the manager. Membership
 * checks first ask the manager whether an object has a compatible type, and only then cast it.
 * Size, emptiness, iteration and array copies read the manager's count and positional access.
 * containsAll and removeAll are built on contains and remove, so each of their elements passes the
 * same compatibility check.
 */
package garnelio.osgi.jexlib.data.collection.manager;

import garnelio.osgi.jexlib.data.manager.properties.MutableListDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Class that is a Collection to wrap the composite
 * data structures that can be provided by ListableDataManager child classes.
 * 
 *
 * @see MutableListDataManager
 */
public class CollectionDataManager<K,V extends GarnelioDataObject<K>> implements Collection<V> {

    private final MutableListDataManager<K,V> dataManager;

    public CollectionDataManager(final MutableListDataManager<K,V> aDataManager) {
        dataManager = aDataManager;
    }

    public boolean add(final V dataObject) {
        dataManager.addDataObject(dataObject);
        // The result does not depend on what addDataObject did, so it cannot signal a duplicate or
        // rejected object.
        return true;
    }

    public boolean addAll(final Collection<? extends V> collection) {
        for (final V dataObject : collection){
            dataManager.addDataObject(dataObject);
        }
        return true;
    }

    public void clear() {
        dataManager.removeAllDataObject();
    }

    public boolean contains(Object dataObject) {
        // The compatibility check guards the unchecked cast, so an object of another type reports
        // false instead of reaching hasDataObject.
        if(dataManager.checkCompatibleDataObject(dataObject)){
	    return dataManager.hasDataObject((V)dataObject);
        }
        return false;
    }

    public boolean containsAll(Collection<?> collection) {
	   for(final Object dataObject : collection){
		if(!contains(dataObject)){
		    return false;
		}
	}
	return true;
    }

    public boolean isEmpty() {
        if (dataManager.getDataObjectCount()==0){
			return true;
		}
		return false;
    }

    public Iterator<V> iterator(){
        return dataManager.iterator();
    }

    public boolean remove(Object object) {
        	if(dataManager.checkCompatibleDataObject(object)){
        	    // Only a present object is removed, so the return value tells whether the
        	    // collection changed.
        	    if(dataManager.hasDataObject((V)object)) {
                        dataManager.removeDataObject((V)object);
                    	return true;
        	}
		}
    	return false;
    }

    public boolean removeAll(Collection<?> collection) {
        // Stays false unless at least one element was actually removed; absent or incompatible
        // elements are skipped.
        boolean removed =false;
		for(final Object dataObject : collection){
			if(remove(dataObject)){
				removed=true;
			}
		}
		return removed;
    }


    /**
     * {@inheritDoc}
     */
    public boolean retainAll(final Collection<?> collection) {
        // Keys are collected first and removed afterwards, so nothing is removed while the
        // manager's iterator is still walking it.
        List<K> toBeRemoved = new ArrayList<K>();

        for (final V dataObject : dataManager) {
            if (!collection.contains(dataObject)) {
                toBeRemoved.add(dataObject.getIdentifier());
            }
        }

        for (final K toBeRemovedKey : toBeRemoved) {
            dataManager.removeDataObjectKey(toBeRemovedKey);
        }

	// Example: retaining only {a} out of {a, b, c} collects the keys of b and c, removes both and
	// returns true; if every object is retained the list stays empty and false is returned.
	return !toBeRemoved.isEmpty();
    }


    /**
     * {@inheritDoc}
     */
    public int size() {
        return dataManager.getDataObjectCount();
    }


    /**
     * {@inheritDoc}
     */
    public Object[] toArray() {
        // The array is sized from the count and filled by index through getDataObjectAt, so it
        // follows the manager's positional order.
        final Object[] objNew = new Object[dataManager.getDataObjectCount()];
        for(int index = 0; index < objNew.length; ++index){
            objNew[index] = dataManager.getDataObjectAt(index);
        }

		return objNew;
    }

    public <T> T[] toArray(T[] a) {
        // Copies through an ArrayList built by iterating this collection, and lets ArrayList fill
        // the given array or allocate a larger one of the same type.
        return new ArrayList<V>(this).toArray(a);
    }
}
