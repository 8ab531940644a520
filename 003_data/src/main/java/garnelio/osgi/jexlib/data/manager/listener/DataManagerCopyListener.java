/*
 * Mirrors one data manager into a mutable target. listenTo first registers the inner listener on
 * the source, then queues a task that empties the target and adds every source object. Each later
 * insert, delete or update event becomes a task on the same executor that adds or removes that
 * object in the target. All writes to the target run on the executor, so their order and thread
 * follow its policy.
 */
package garnelio.osgi.jexlib.data.manager.listener;

import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.concurrent.Executor;

/**
 * A Simple class that will listen to a datamanager and copy all updates to another datamanager.
 * The copy operations are run on the given executor.
 * 
 * 
 * @param <K>
 * @param <V>
 */
public class DataManagerCopyListener<K,V extends GarnelioDataObject<K>>{

	private final MutableDataManager<K,V> targetDM;
	private final Executor executor;
	/**
	 * One inner listener instance is shared by every source passed to listenTo.
	 */
	private final LocalCopyListener copyListener;
	
	public DataManagerCopyListener(MutableDataManager<K,V> targetDM,Executor executor){
		this.targetDM = targetDM;
		this.executor = executor;
		this.copyListener = new LocalCopyListener();
	}
	
	public void listenTo(final GarnelioDataManager<K,V> sourceDM){
		sourceDM.addDataManagerListener(this.copyListener);
		
		// do the inital copy process
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				targetDM.removeAllDataObject();
				// The source is walked through an Iterable cast, so the manager given to listenTo
				// must also be iterable over its objects.
				for(V sourceObject : (Iterable<V>) sourceDM){
					targetDM.addDataObject(sourceObject);
				}
			}
		});
	
	}
	

	
	private class LocalCopyListener implements DataManagerListener<GarnelioDataManager<K,V>, V>{

		@Override
		@SuppressWarnings("unchecked")
		public void onDataManagerInsert(GarnelioDataManager<K,V> source,Integer index, final V newDataObject) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					targetDM.addDataObject(newDataObject);
				}
			});
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onDataManagerDelete(GarnelioDataManager<K,V> source,Integer index, final V oldDataObject) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					targetDM.removeDataObject(oldDataObject);	
				}
			});
		}

		@Override
		public void onDataManagerUpdate(GarnelioDataManager<K,V> source,
				Integer index, GarnelioDataType garnelioDataType,
				final V sourceDataObject, Object oldObject, Object newObject) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// An update is mirrored by adding the changed object again; the property type,
					// index and old and new values are not used.
					targetDM.addDataObject(sourceDataObject);	
				}
			});
			
		}
		
	}
	

}
