/*
 * Keeps subscriptions in step with a data manager: inserted objects that are
 * SubscribableDataObject get subscribe(), deleted ones get unsubscribe(), and other objects are
 * ignored. On an update the old property value is unsubscribed and the new one subscribed, so a
 * property that holds a subscribable object moves its subscription to the replacement.
 */
package garnelio.osgi.jexlib.data.manager.listener;

import garnelio.osgi.jexlib.data.manager.GarnelioDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.properties.SubscribableDataObject;

/**
 * A special listener that will call {@link SubscribableDataObject#subscribe()} on added objects
 * and {@link SubscribableDataObject#unsubscribe()} on removed objects.
 * @param <M>
 * @param <V>
 */
public class DataManagerSubscribeListener<M extends GarnelioDataManager,V extends GarnelioDataObject> implements DataManagerListener<M,V>{


	@Override
	public void onDataManagerDelete(M source, Integer index,V oldDataObject) {
		if(oldDataObject instanceof SubscribableDataObject){
			SubscribableDataObject listenableObject = (SubscribableDataObject)oldDataObject;
			listenableObject.unsubscribe();
		}
	}

	@Override
	public void onDataManagerInsert(M source,Integer index, V newDataObject) {
		if(newDataObject instanceof SubscribableDataObject){
			SubscribableDataObject listenableObject = (SubscribableDataObject)newDataObject;
			listenableObject.subscribe();
		}
	}

	@Override
	public void onDataManagerUpdate(M source,Integer index,GarnelioDataType garnelioDataType, V sourceDataObject,Object oldObject, Object newObject) {
		// The reference check skips setting the same instance again, so it is not unsubscribed and
		// re-subscribed; an equal but distinct object still goes through both calls.
		if(oldObject != newObject){
			if(oldObject instanceof SubscribableDataObject){
				SubscribableDataObject listenableObject = (SubscribableDataObject)oldObject;
				listenableObject.unsubscribe();
			}
			if(newObject instanceof SubscribableDataObject){
				SubscribableDataObject listenableObject = (SubscribableDataObject)newObject;
				listenableObject.subscribe();
			}
		}
	}

}
