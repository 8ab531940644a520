package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.threadpolicy.ThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.Iterator;

/**
 * Probleme avec l'itérateur : que se passe t-il si quelque chose se modifie entre l'enregistrement de la liste et le foreach ?
 */
public interface GarnelioDataManager<K, V extends GarnelioDataObject<K>> extends Iterable<V> {

	public int getDataObjectCount();

	public Object getParent();

	public boolean isCyclic();

	public int getCyclicLimit();

	public V getDataObject(K dataObjectKey);

	public boolean hasDataObject(V dataObject);

	public boolean hasDataObjectKey(K dataObjectKey);

	@Override
	public Iterator<V> iterator();

	public GarnelioDataType getDataType();

	/**
	 * True while this manager is notifying its listeners.
	 */
	public boolean isProcessing();

	public boolean isDeleteRemoveBatch();

	public ThreadOwnerPolicy getThreadOwnerPolicy();

	/**
	 * The policy decides which thread owns the manager; its rules are set by ThreadOwnerPolicy.
	 */
	void setThreadOwnerPolicy(ThreadOwnerPolicy policy);

	/**
	 * Add a @{@link DataManagerListener} to the data manager.
	 * You can register a listener for a specific key.
	 * The listener will then be alerted if there is any modification on the relate object.
	 * If you want to alerted for all modification open the data, don't give keys in parameters.
	 */
	public void addDataManagerListener(DataManagerListener listener, K... keys);

	/**
	 * Remove a listener from the data manager.
	 * All specific registrations of that listener is removed no matter it was registered for specific or all keys.
	 */
	public void removeDataManagerListener(DataManagerListener listener, K... keys);

	public void addDataManagerBatchListener(DataManagerBatchListener listener);

	public void removeDataManagerBatchListener(DataManagerBatchListener listener);

}
