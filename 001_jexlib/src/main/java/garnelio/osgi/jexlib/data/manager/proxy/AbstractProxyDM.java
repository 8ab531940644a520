/*
 * Wraps another mappable data manager and forwards each query, iteration, thread policy and
 * listener call to it unchanged, so subclasses can override just the operations they want to
 * alter. Besides the interface methods, it offers listener overloads that take keys as an Iterable
 * and convert them to the array the wrapped manager expects.
 */
package garnelio.osgi.jexlib.data.manager.proxy;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.MappableDataManager;
import garnelio.osgi.jexlib.data.manager.threadpolicy.ThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractProxyDM <K, V extends GarnelioDataObject<K>> implements MappableDataManager<K, V> {

	/**
	 * The manager every call is forwarded to; it is fixed at construction, and this class keeps no
	 * state of its own.
	 */
	private final MappableDataManager<K, V> dataManagerProxy;
	
	public AbstractProxyDM(MappableDataManager<K, V> dataManagerProxy) {
		this.dataManagerProxy = dataManagerProxy;
	}
	
	@Override
	public int getDataObjectCount() {
		return dataManagerProxy.getDataObjectCount();
	}

	@Override
	public boolean isCyclic() {
		return dataManagerProxy.isCyclic();
	}

	@Override
	public int getCyclicLimit() {
		return dataManagerProxy.getCyclicLimit();
	}

	@Override
	public V getDataObject(K dataObjectKey) {
		return dataManagerProxy.getDataObject(dataObjectKey);
	}

	@Override
	public boolean hasDataObject(V dataObject) {
		return dataManagerProxy.hasDataObject(dataObject);
	}

	@Override
	public boolean hasDataObjectKey(K dataObjectKey) {
		return dataManagerProxy.hasDataObjectKey(dataObjectKey);
	}

	@Override
	public Iterator<V> iterator() {
		return dataManagerProxy.iterator();
	}

	@Override
	public boolean isProcessing() {
		return dataManagerProxy.isProcessing();
	}

	@Override
	public boolean isDeleteRemoveBatch() {
		return dataManagerProxy.isDeleteRemoveBatch();
	}

	@Override
	public ThreadOwnerPolicy getThreadOwnerPolicy() {
		return dataManagerProxy.getThreadOwnerPolicy();
	}

	@Override
	public void setThreadOwnerPolicy(
			ThreadOwnerPolicy threadOwnerPolicy) {
		dataManagerProxy.setThreadOwnerPolicy(threadOwnerPolicy);
	}

	@Override
	public void addDataManagerListener(DataManagerListener aListener,
			K... keys) {
		dataManagerProxy.addDataManagerListener(aListener, keys);
	}

	/**
	 * Same as the varargs form; an empty iterable becomes a zero-length array, the same as passing
	 * no keys.
	 */
	public void addDataManagerListener(DataManagerListener aListener,
			Iterable<K> keys) {
		dataManagerProxy.addDataManagerListener(aListener, toKeyArray(keys));
	}

	@Override
	public void removeDataManagerListener(DataManagerListener aListener,
			K... keys) {
		dataManagerProxy.removeDataManagerListener(aListener, keys);
	}

	public void removeDataManagerListener(DataManagerListener aListener,
			Iterable<K> keys) {
		dataManagerProxy.removeDataManagerListener(aListener, toKeyArray(keys));
	}

	@Override
	public void addDataManagerBatchListener(DataManagerBatchListener listener) {
		dataManagerProxy.addDataManagerBatchListener(listener);
	}

	@Override
	public void removeDataManagerBatchListener(
			DataManagerBatchListener listener) {
		dataManagerProxy.removeDataManagerBatchListener(listener);
	}

	/**
	 * The wrapped manager takes the keys as an array.
	 */
	@SuppressWarnings("unchecked")
	private K[] toKeyArray(Iterable<K> keys) {
		// Copies the keys in iteration order, since an Iterable has no size or array form of its
		// own; duplicate keys are kept.
		final List<K> keyList = new ArrayList<K>();
		for (K key : keys) keyList.add(key);
		// toArray returns an Object array holding the keys in list order; the cast is unchecked
		// because K is not known at run time.
		return (K[]) keyList.toArray();
	}

	

}
