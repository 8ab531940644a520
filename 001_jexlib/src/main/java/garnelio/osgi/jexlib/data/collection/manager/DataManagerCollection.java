package garnelio.osgi.jexlib.data.collection.manager;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.manager.threadpolicy.ThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Collection;
import java.util.Iterator;

/**
 * Implementation of DataManager based on collection
 */
public class DataManagerCollection<K, V extends GarnelioDataObject<K>> implements
		ListableDataManager<K, V> {

	private final Collection<V> collection;
	private GarnelioDataType garnelioDataType;

	/**
	 * Creates a new collection-based DataManager
	 * 
	 * @param aCollection
	 *            the Collection to wrap
	 */
	public DataManagerCollection(final Collection<V> aCollection) {
		collection = aCollection;
		// The field is assigned before the check, but since the exception ends construction no
		// object is left holding a null collection.
		if (collection == null)
			throw new NullPointerException("Collection object can not be null");
	}

	/**
	 * Sets the Datatype of the DataManager
	 * 
	 * @param anGarnelioDataType
	 *            the datatype
	 */
	public void setDataType(GarnelioDataType anGarnelioDataType) {
		garnelioDataType = anGarnelioDataType;
	}

	/**
	 * 0 goes with isCyclic returning false; this wrapper never wraps around.
	 */
	@Override
	public int getCyclicLimit() {
		// Collection are never cyclic
		return 0;
	}

	@Override
	public V getDataObject(K dataObjectKey) {
		// O(N) method
		// FInd the key in the Collection hardway
		for (V data : collection)
			if (data.getIdentifier().equals(dataObjectKey))
				return data;

		return null;
	}

	/**
	 * Indexes follow the wrapped collection's iteration order, so they are only stable if that
	 * order is stable. A negative or too-large index returns null.
	 */
	@Override
	public V getDataObjectAt(int index) {
		// O(N) method
		// FInd the index in the Collection hardway (need to go through all elements)
		int currentIndex = 0;
		// The post-increment compares the old value, so the first element matches index 0.
		for (V data : collection)
			if (currentIndex++ == index)
				return data;

		return null;
	}

	@Override
	public int getDataObjectCount() {
		return collection.size();
	}

	@Override
	public int getDataObjectIndex(V dataObject) {
		// O(N) method
		// FInd the key in the Collection hardway
		int currentIndex = 0;
		for (V data : collection) {
			// Compares with equals, while hasDataObject uses the collection's contains; with a
			// null argument this throws but contains would not.
			if (data.equals(dataObject))
				return currentIndex;
			currentIndex++;
		}

		return -1;
	}

	@Override
	public K getDataObjectKeyAt(int index) {
		// O(N) method
		// FInd the key of the object at index hardway
		V returnedObject = getDataObjectAt(index);
		if (returnedObject != null)
			return returnedObject.getIdentifier();
		return null;
	}

	@Override
	public int getDataObjectKeyIndex(K dataObjectKey) {
		// O(N) method
		// Find the data index of the key hardway
		int currentIndex = 0;
		for (V data : collection) {
			// Calls getIdentifier on every element; a null element or a null identifier throws
			// NullPointerException. The first match wins when keys repeat.
			if (data.getIdentifier().equals(dataObjectKey))
				return currentIndex;
			currentIndex++;
		}

		return -1;
	}

	@Override
	public GarnelioDataType getDataType() {
		return garnelioDataType;
	}

	@Override
	public Object getParent() {
		return null;
	}

	@Override
	public boolean hasDataObject(V dataObject) {
		// Find the existence of the data hardway
		return collection.contains(dataObject);
	}

	@Override
	public boolean hasDataObjectKey(K dataObjectKey) {
		// O(N) method
		// Find the existence of the key hardway
		return this.getDataObjectKeyIndex(dataObjectKey) != -1;
	}

	@Override
	public boolean isCyclic() {
		return false;
	}

	@Override
	public boolean isProcessing() {
		return false;
	}

	@Override
	public Iterator<V> iterator() {
		// no protection, the wrapped collection iterator is returned
		return collection.iterator();
	}

	/**
	 * Throws instead of returning a default, so any caller that asks for a thread policy fails on
	 * this class.
	 */
	@Override
	public ThreadOwnerPolicy getThreadOwnerPolicy() {
		throw new RuntimeException(
				"Thread Owner Policy is not available on a DataManagerCollection");
	}

	@Override
	public DataManagerCollection<K, V> setThreadOwnerPolicy(
			ThreadOwnerPolicy threadOwnerPolicy) {
		throw new RuntimeException(
				"Thread Owner Policy is not available on a DataManagerCollection");
	}

	/**
	 * Listener registration does nothing: the collection cannot report changes, so listeners are
	 * never called.
	 */
	@Override
	public void addDataManagerListener(DataManagerListener aListener,
			K... arrayOfKeys) {
	}

	@Override
	public void
			addDataManagerListener(
					DataManagerListener aListener,
					Iterable<K> listOfKeysToListen) {
	}

	@Override
	public void removeDataManagerListener(DataManagerListener aListener,
			K... arrayOfKeys) {
	}

	@Override
	public void
			removeDataManagerListener(
					DataManagerListener aListener,
					Iterable<K> listOfKeysToListen) {
	}

	@Override
	public void addDataManagerBatchListener(
			DataManagerBatchListener listener) {
	}

	@Override
	public void removeDataManagerBatchListener(
			DataManagerBatchListener listener) {
	}

	@Override
	public boolean isDeleteRemoveBatch() {
		return false;
	}

}
