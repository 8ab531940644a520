/*
 * Mirrors source data managers into a target mutable manager, running every change to the target
 * as a task on the given executor. listenTo registers an inner listener on the source, queues a
 * clear of the target, then queues an add for each object the source holds. After that, the
 * listener queues an add on insert or update and a key removal on delete. Objects pass through an
 * optional copy factory on the calling thread before their task is queued.
 */
package garnelio.osgi.jexlib.data.manager.listener;

import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

import java.util.concurrent.Executor;

public class DataManagerCopyListener <K, V extends GarnelioDataObject<K>> {
	
	private final MutableDataManager<K, V> targetDM;
	
	private final Executor targetExecutor;
	
	private final LocalCopyListener copyListener;
	
	/**
	 * Shared by all sources: each listenTo call replaces it, so later copies from every source use
	 * the latest factory; null passes objects through as they are.
	 */
	private Factoryable<V, V> copyDOFactory;
	
	public DataManagerCopyListener( final MutableDataManager<K, V> targetDM, Executor executor) {
		this.targetDM = targetDM;
		targetExecutor = executor;
		
		copyListener = new LocalCopyListener();
	}

	public void listenTo( final GarnelioDataManager<K, V> sourceDM) {
		listenTo(sourceDM, null);
	}
	
	public void listenTo( final GarnelioDataManager<K, V> sourceDM, final Factoryable<V, V> copyDOFactory) {
		this.copyDOFactory = copyDOFactory;
		sourceDM.addDataManagerListener(copyListener);
		// Queued after the listener is registered and before the snapshot adds, so an executor
		// that runs tasks in order empties the target before refilling it.
		targetExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				targetDM.removeAllDataObject();
			}
		});
		for (V sourceObject: sourceDM) {
			final V object = getObject(sourceObject);
			targetExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					targetDM.addDataObject(object);
				}
			});
		}
		
	}
	
	public V getObject(V sourceObject) {
		if (copyDOFactory != null)
			return copyDOFactory.create(sourceObject);
		else
			return sourceObject;
	}
	
	private class LocalCopyListener implements DataManagerListener<GarnelioDataManager<K, V>, V> {

		@Override
		public void onDataManagerInsert(GarnelioDataManager<K, V> source, Integer index, final V newDataObject) {
			final V object = getObject(newDataObject);
			targetExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					targetDM.addDataObject(object);
				}
			});
		}

		@Override
		public void onDataManagerDelete(GarnelioDataManager<K, V> source,
				Integer index, final V oldDataObject) {
			targetExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					// Removes by the old object's identifier, so this works whether the target
					// holds the source object or a factory copy.
					targetDM.removeDataObjectKey(oldDataObject.getIdentifier());
				}
			});
		}

		@Override
		public void onDataManagerUpdate(GarnelioDataManager<K, V> source,
				Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject) {
			final V object = getObject(sourceDataObject);
			targetExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					targetDM.addDataObject(object);
				}
			});
		}
		
	}
	
	
}
