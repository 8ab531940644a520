package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.collection.CacheReference;
import garnelio.osgi.jexlib.data.collection.IdentityMapListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.MutableMapDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.listener.DataObjectListener;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * De base pour un DataManager modifiable</br>
 * Cette classe fournie les fonctions lecture/ecriture des {@link GarnelioDataObject}
 * 
 * @param <K> la cle pour acceder aux {@link GarnelioDataObject}
 * @param <V> le type des {@link GarnelioDataObject}
 */
public abstract class AbstractMutableMapDM<K,V extends GarnelioDataObject<K>> extends AbstractMapDM<K,V> implements MutableMapDataManager<K, V>{

	/**
	 * L'ecouteur d'un {@link GarnelioDataObject}  
	 */
	protected final DataObjectListener<V> dataObjectListener;
	
	/**
	 * Active/Disable les methodes d'update du DataManager 
	 */
	protected final AtomicBoolean lockManager;
	
	//BENCHMARK
	protected int benchMaxSize =0;
	protected int benchAddedCount =0;
	private int benchRemovedCount=0;
	private int benchUpdatedCount=0;
	
	protected CacheReference<String> benchTopConsumerByObject =null;
	protected CacheReference<GarnelioDataType> benchTopConsumerByType =null;
	protected Map<GarnelioDataType,Long> benchTimeConsumerByType =null;
	private CacheReference<String> benchTopConsumerByTypeSource =null;
	private Map<String,Long> benchTimeConsumerByTypeSource =null;
	
	
	public AbstractMutableMapDM(){
		this(null, 0);	
	}
	
	public AbstractMutableMapDM(int cycleLimit){
		this(null, cycleLimit);
	}
	
	/**
	 * @param parentObject un {@link Object} parent pour toutes les notifications de {@link DataManagerListener}
	 */
	public AbstractMutableMapDM(Object parentObject){
		this(parentObject, 0);
	}
	
	/**
	 * @param parentObject un {@link Object} parent pour toutes les notifications de {@link DataManagerListener}
	 * @param cycleLimit la limite de cycle transmise au manager parent
	 */
	public AbstractMutableMapDM(Object parentObject,int cycleLimit){
		super(parentObject, cycleLimit);
		lockManager = new AtomicBoolean(false);
		
		dataObjectListener = new DataObjectListener<V>() {
			
			@Override
			public void onDataObjectUpdate(V source, GarnelioDataType garnelioDataType, Object oldObject, Object newObject) {
				// Listeners are notified in two passes: the manager-wide ones first, then the ones
				// registered for this object's identifier.
				checkThreadOwnerPolicy();
				// In benchmark mode each listener call is timed on its own and the time is added
				// to a running total keyed by "type [listener class]".
				if(benchRunning){
					benchUpdatedCount++;
					benchTopConsumerByObject.add(source.getIdentifier().toString());
					
					{//Sur les DManagerListener
						long startBench = System.nanoTime();
						for(DataManagerListener listener : dataManagerListeners){
							long startTargetBench = System.nanoTime();
							listener.onDataManagerUpdate(AbstractMutableMapDM.this,null,garnelioDataType, source, oldObject, newObject);
							long timeTargetBench = System.nanoTime() - startTargetBench;
							// Two listeners of the same class on the same type share one key, so
							// their counts and times are merged.
							String targetName = new StringBuilder(garnelioDataType.toString()).append(" [").append(listener.getClass().getName()).append("]").toString();
							benchTopConsumerByTypeSource.add(targetName);
							
							if(benchTimeConsumerByTypeSource.containsKey(targetName)){
								timeTargetBench+= benchTimeConsumerByTypeSource.get(targetName);
							}
							benchTimeConsumerByTypeSource.put(targetName, timeTargetBench);
						}
						
					    // The lookup is by identifier, so only listeners registered for this exact
					    // key are called; null means none are registered.
					    Set<DataManagerListener> specificListeners = dataSpecificManagerListeners.get(source.getIdentifier());
						if(specificListeners != null){
							for(DataManagerListener listener : specificListeners){
								long startTargetBench = System.nanoTime();
								listener.onDataManagerUpdate(AbstractMutableMapDM.this,null,garnelioDataType, source, oldObject, newObject);
								long timeTargetBench = System.nanoTime() - startTargetBench;
								String targetName = new StringBuilder(garnelioDataType.toString()).append(" [").append(listener.getClass().getName()).append("]").toString();
								benchTopConsumerByTypeSource.add(targetName);
								if(benchTimeConsumerByTypeSource.containsKey(targetName)){
									timeTargetBench+= benchTimeConsumerByTypeSource.get(targetName);
								}
								
								benchTimeConsumerByTypeSource.put(targetName, timeTargetBench);
							}
						}
						
						// This time covers both passes together and is added to the total for the
						// data type, on top of the add and remove times for that type.
						long timeBench = System.nanoTime() - startBench;
						benchTopConsumerByType.add(garnelioDataType);
						if(benchTimeConsumerByType.containsKey(garnelioDataType)){
							timeBench += benchTimeConsumerByType.get(garnelioDataType);
						}
						benchTimeConsumerByType.put(garnelioDataType, timeBench);
					}
					
				}else{
					for(DataManagerListener listener : dataManagerListeners){
						listener.onDataManagerUpdate(AbstractMutableMapDM.this,null,garnelioDataType, source, oldObject, newObject);
					}
					
					Set<DataManagerListener> specificListeners = dataSpecificManagerListeners.get(source.getIdentifier());
					if(specificListeners != null){
						for(DataManagerListener listener : specificListeners){
							listener.onDataManagerUpdate(AbstractMutableMapDM.this,null,garnelioDataType, source, oldObject, newObject);
						}
					}
				}
			}
		};
		
		
		// This keeps the update listener attached only to objects currently held by the map. On
		// replacement it is taken off the old value before being put on the new one, so a
		// displaced object no longer sends updates.
		dataObjectMap.addMapListener(new IdentityMapListener<V>(){
			@Override
			public void onDelete(V oldValue) {
				oldValue.removeDataObjectListener(dataObjectListener);
			}
			@Override
			public void onInsert(V newValue) {
				newValue.addDataObjectListener(dataObjectListener);
			}
			@Override
			public void onUpdate(V oldValue,V newValue) {
				oldValue.removeDataObjectListener(dataObjectListener);
				newValue.addDataObjectListener(dataObjectListener);
			}
		});
	}
	/**
	 * Dis/Active les methodes d'update du DataManager
	 * @param lock true pour bloquer les modifications
	 */
	public void setLockManager(boolean lock){
		lockManager.set(lock);
	}

	//[ACTION]=======================================================	
	
	@Override
	public V addDataObject(V dataObject){
		// While the manager is locked, or when the object is null, nothing is stored and null is
		// returned.
		V discardedValue = null;
		if(dataObject!=null && !lockManager.get()){
			checkThreadOwnerPolicy();
			
			if(benchRunning){
				long startBench = System.nanoTime();
					discardedValue = dataObjectMap.add(dataObject);
				long timeBench = System.nanoTime() - startBench;
				
				benchTopConsumerByType.add(dataObject.getDataType());
				if(benchTimeConsumerByType.containsKey(dataObject.getDataType())){
					timeBench +=benchTimeConsumerByType.get(dataObject.getDataType());
				}
				benchTimeConsumerByType.put(dataObject.getDataType(), timeBench);
				
				benchAddedCount++;
				benchTopConsumerByObject.add(dataObject.getIdentifier().toString());
				
			}else{
				discardedValue = dataObjectMap.add(dataObject);
			}	
			// The peak size is tracked whether or not a benchmark is running.
			benchMaxSize = Math.max(benchMaxSize, getDataObjectCount());
		}
		return discardedValue;
	}
	
	@Override
	public void removeDataObject(V dataObject){
		// A null object, or a locked manager, makes this a silent no-op.
		if(dataObject!=null && !lockManager.get()){
			checkThreadOwnerPolicy();
			
			if(benchRunning){
				long startBench = System.nanoTime();
					dataObjectMap.remove(dataObject);
				long timeBench = System.nanoTime() - startBench;
				
				benchTopConsumerByType.add(dataObject.getDataType());
				if(benchTimeConsumerByType.containsKey(dataObject.getDataType())){
					timeBench +=benchTimeConsumerByType.get(dataObject.getDataType());
				}
				benchTimeConsumerByType.put(dataObject.getDataType(), timeBench);
				
				benchRemovedCount++;
				benchTopConsumerByObject.add(dataObject.getIdentifier().toString());
			}else{
				dataObjectMap.remove(dataObject);
			}	
		}
	}
	
	@Override
	public void removeDataObjectKey(K dataObjectKey) {
		if(!lockManager.get()){
			checkThreadOwnerPolicy();
			// This delegates to removeDataObject so that removals by key are counted in the
			// benchmark the same way.
			V dataObject = dataObjectMap.getValue(dataObjectKey);
			if(dataObject !=null){
				removeDataObject(dataObject);
			}
		}
	}
	
	@Override
	public void removeAllDataObject(){
		if(!lockManager.get()){
			checkThreadOwnerPolicy();
			// Clearing goes through the map, so its delete listener can detach the update listener
			// from each object.
			dataObjectMap.clear();
		}
	}
	
	@Override
	public Iterator<V> iterator(){
		checkThreadOwnerPolicy();
		return dataObjectMap.iterator();
	}
	
	/**
	 * Test la compatibilite d'un dataObject avec les methodes {@link #addDataObject(GarnelioDataObject)}
	 * @param dataObject l'objet a tester
	 * @return true si l'objet est compatible
	 */
	@Override
	public boolean checkCompatibleDataObject(Object dataObject) {
		// This reads the generic parameter of the public addDataObject(GarnelioDataObject) found on
		// the runtime class. A type variable or erased class is resolved to the value type declared
		// by the subclass.
		// When no class can be found, or the parameter has no type arguments, any
		// GarnelioDataObject is accepted.
		if(!(dataObject instanceof GarnelioDataObject<?>)){
			return false;
		}
		try {
			Method valueMethod = getClass().getMethod("addDataObject",GarnelioDataObject.class);
			Type collectionType = valueMethod.getGenericParameterTypes()[0];
			if(!(collectionType instanceof ParameterizedType)){
				collectionType = resolveValueType(getClass(), AbstractMutableMapDM.class);
			}
			if(collectionType instanceof Class<?>){
				return ((Class<?>)collectionType).isAssignableFrom(dataObject.getClass());
			}
			if(!(collectionType instanceof ParameterizedType)){
				return true;
			}
			
		    Type[] typeArguments = ((ParameterizedType) collectionType).getActualTypeArguments();
		    if(typeArguments.length==0){
		    	return true;
		    }
		    Type typeArgument = typeArguments[0];
		    // Only a plain class argument can be checked with isAssignableFrom; any other kind of
		    // type argument throws.
		    if (typeArgument instanceof Class<?>) {
		    	return ((Class<?>)typeArgument).isAssignableFrom(dataObject.getClass());
		    }
		    else{
		    	throw new IllegalArgumentException("type argument not a class");
		    }
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The raw value type that a subclass of base binds for V, or null when none is bound directly.
	 */
	static Type resolveValueType(final Class<?> type, final Class<?> base){
		Class<?> c = type;
		while(c != null && c.getSuperclass() != base){
			c = c.getSuperclass();
		}
		if(c == null || !(c.getGenericSuperclass() instanceof ParameterizedType)){
			return null;
		}
		Type v = ((ParameterizedType)c.getGenericSuperclass()).getActualTypeArguments()[1];
		return (v instanceof ParameterizedType) ? ((ParameterizedType)v).getRawType() : v;
	}
	
	//[COMMON]=======================================================
	
	public double getBenchAddedCount() {
		// The count is divided by benchDuration/1000. For example, 500 adds with a benchDuration
		// of 2000 give 250.0.
		return (double)benchAddedCount/((double)benchDuration/1000.0);
	}

	public double getBenchRemovedCount() {
		return (double)benchRemovedCount/((double)benchDuration/1000.0);
	}

	public double getBenchUpdatedCount() {
		return (double)benchUpdatedCount/((double)benchDuration/1000.0);
	}
	
	public int getBenchMaxSize(){
		return benchMaxSize;
	}
	
	/**
	 * @return une liste triee des plus grand consommateur d'objet 
	 */
	public Map<String,Integer> getAllBenchTopObjectConsumer(){
		return getBenchTopObjectConsumer(-1);
	}
	
	/**
	 * @param topConsumers le nombre maximum d'item dans la liste, une valeur negative entrainera toutes les entrees
	 * @return une liste triee des plus grand consommateur d'objet 
	 */
	public Map<String,Integer> getBenchTopObjectConsumer(int topConsumers){
		 // Entries are sorted by occurrence, highest first. Ties fall back to the name, so
		 // distinct keys with equal counts are not merged by the TreeMap.
		 Map<String,Integer> topConsumerMap = new TreeMap<String, Integer>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				int val = benchTopConsumerByObject.getOccurence(o2)-benchTopConsumerByObject.getOccurence(o1);
				

				return (val==0)?o1.compareTo(o2):val;
			}
		});
		 
		for(String benchConsumer : benchTopConsumerByObject){
			topConsumerMap.put(benchConsumer, benchTopConsumerByObject.getOccurence(benchConsumer));
		}
		
		Map<String,Integer> result = new LinkedHashMap<String, Integer>();
		Iterator<Map.Entry<String, Integer>> entryIt = topConsumerMap.entrySet().iterator(); 
		// A negative limit copies every entry. Otherwise at most topConsumers entries are copied,
		// in sorted order.
		for(int i=0;(i<topConsumers || topConsumers<0) && entryIt.hasNext();i++){
			Map.Entry<String, Integer> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	
	/**
	 * @return une liste triee des types d'objet les plus frequents
	 */
	public Map<GarnelioDataType,Integer> getAllBenchTopObjectTypeConsumer(){
		return getBenchTopObjectTypeConsumer(-1);
	}

	
	/**
	 * @param topConsumers le nombre maximum d'item dans la liste, une valeur negative entrainera toutes les entrees
	 * @return une liste triee des types d'objet les plus frequents
	 */
	public Map<GarnelioDataType,Integer> getBenchTopObjectTypeConsumer(int topConsumers){
		// The order is descending by count; ties are broken by the type's toString so that equal
		// counts stay separate keys.
		Map<GarnelioDataType,Integer> topConsumerMap = new TreeMap<GarnelioDataType, Integer>(new Comparator<GarnelioDataType>() {
			@Override
			public int compare(GarnelioDataType o1, GarnelioDataType o2) {
				int val = benchTopConsumerByType.getOccurence(o2)-benchTopConsumerByType.getOccurence(o1);
				
				return (val==0)?o1.toString().compareTo(o2.toString()):val;
			}
		});
		
		for(GarnelioDataType benchConsumer : benchTopConsumerByType){
			topConsumerMap.put(benchConsumer, benchTopConsumerByType.getOccurence(benchConsumer));
		}
		
		Map<GarnelioDataType,Integer> result = new LinkedHashMap<GarnelioDataType, Integer>();
		Iterator<Map.Entry<GarnelioDataType, Integer>> entryIt = topConsumerMap.entrySet().iterator(); 
		for(int i=0;(i<topConsumers || topConsumers<0) && entryIt.hasNext();i++){
			Map.Entry<GarnelioDataType, Integer> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	
	/**
	 * @return une liste triee des types d'objet par temps moyen (en microsecondes)
	 */
	public Map<GarnelioDataType,Double> getAllBenchTopTimeTypeConsumer(){
		return getBenchTopTimeTypeConsumer(-1);
	}

	
	/**
	 * @param topConsumers le nombre maximum d'item dans la liste, une valeur negative entrainera toutes les entrees
	 * @return une liste triee des types d'objet par temps moyen (en microsecondes)
	 */
	public Map<GarnelioDataType,Double> getBenchTopTimeTypeConsumer(int topConsumers){
		// The average is taken in whole nanoseconds first and then converted to microseconds. For
		// example, 3500 ns over 2 calls gives 1750 ns, which becomes 1.75.
		final Map<GarnelioDataType,Double> avgConsumerMap = new HashMap<GarnelioDataType, Double>();
		
		for(GarnelioDataType benchConsumer : benchTopConsumerByType){
			long occurence = benchTopConsumerByType.getOccurence(benchConsumer);
			long totalTime =  benchTimeConsumerByType.get(benchConsumer);
			long avgNano = totalTime / occurence;
			avgConsumerMap.put(benchConsumer, avgNano/ 1000.0);	
		}
		
		Map<GarnelioDataType,Double> topConsumerMap = new TreeMap<GarnelioDataType, Double>(new Comparator<GarnelioDataType>() {
			@Override
			public int compare(GarnelioDataType o1, GarnelioDataType o2) {
				// Only the sign of the difference is used, because casting a fractional gap to int
				// could round it to zero. Equal averages fall back to the name.
				double val = avgConsumerMap.get(o2)-avgConsumerMap.get(o1);
				int valSign = (val<0)?-1:1;
				return (val==0)?o1.toString().compareTo(o2.toString()):valSign;
			}
		}); 
		
		topConsumerMap.putAll(avgConsumerMap);
		// A negative limit returns the sorted map itself rather than a copy.
		if(topConsumers<0){
			return topConsumerMap;
		}
		
		Map<GarnelioDataType,Double> result = new LinkedHashMap<GarnelioDataType, Double>();
		Iterator<Map.Entry<GarnelioDataType, Double>> entryIt = topConsumerMap.entrySet().iterator(); 
		for(int i=0;(i<topConsumers || topConsumers<0) && entryIt.hasNext();i++){
			Map.Entry<GarnelioDataType, Double> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	
	/**
	 * @return une liste triee des couples type/ecouteur les plus frequents
	 */
	public Map<String,Integer> getAllBenchTopObjectTypeTargetUpdateConsumer(){
		return getBenchTopObjectTypeTargetUpdateConsumer(-1);
	}
	
	/**
	 * @param topConsumers le nombre maximum d'item dans la liste, une valeur negative entrainera toutes les entrees
	 * @return une liste triee des couples type/ecouteur les plus frequents
	 */
	public Map<String,Integer> getBenchTopObjectTypeTargetUpdateConsumer(int topConsumers){
		// Keys are the "type [listener class]" strings built in the update listener, sorted by how
		// often they were notified.
		Map<String,Integer> topConsumerMap = new TreeMap<String, Integer>(new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					int val = benchTopConsumerByTypeSource.getOccurence(o2)-benchTopConsumerByTypeSource.getOccurence(o1);
					
					return (val==0)?o1.toString().compareTo(o2.toString()):val;
				}
		});
			
			
		for(String benchConsumer : benchTopConsumerByTypeSource){
			topConsumerMap.put(benchConsumer, benchTopConsumerByTypeSource.getOccurence(benchConsumer));
		}
		
		Map<String,Integer> result = new LinkedHashMap<String, Integer>();
		Iterator<Map.Entry<String, Integer>> entryIt = topConsumerMap.entrySet().iterator(); 
		for(int i=0;(i<topConsumers || topConsumers<0) && entryIt.hasNext();i++){
			Map.Entry<String, Integer> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	
	/**
	 * @return une liste triee des couples type/ecouteur par temps moyen (en microsecondes)
	 */
	public Map<String,Double> getAllBenchTopTimeTypeTargetUpdateConsumer(){
		return getBenchTopTimeTypeTargetUpdateConsumer(-1);
	}
	
	/**
	 * @param topConsumers le nombre maximum d'item dans la liste, une valeur negative entrainera toutes les entrees
	 * @return une liste triee des couples type/ecouteur par temps moyen (en microsecondes)
	 */
	public Map<String,Double> getBenchTopTimeTypeTargetUpdateConsumer(int topConsumers){
		// Averages are computed per type/listener key in the same way as the per-type averages
		// above.
		final Map<String,Double> avgConsumerMap = new HashMap<String, Double>();
			
		for(String benchConsumer : benchTopConsumerByTypeSource){
			long occurence = benchTopConsumerByTypeSource.getOccurence(benchConsumer);
			long totalTime =  benchTimeConsumerByTypeSource.get(benchConsumer);
			long avgNano = totalTime / occurence;
			avgConsumerMap.put(benchConsumer, avgNano/ 1000.0);	
		}
		
		Map<String,Double> topConsumerMap = new TreeMap<String, Double>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				double val = avgConsumerMap.get(o2)-avgConsumerMap.get(o1);
				int valSign = (val<0)?-1:1;
				return (val==0)?o1.toString().compareTo(o2.toString()):valSign;
			}
		}); 
		
		topConsumerMap.putAll(avgConsumerMap);
		
		Map<String,Double> result = new LinkedHashMap<String, Double>();
		Iterator<Map.Entry<String, Double>> entryIt = topConsumerMap.entrySet().iterator(); 
		for(int i=0;(i<topConsumers || topConsumers<0) && entryIt.hasNext();i++){
			Map.Entry<String, Double> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	
	public long getBenchLastTime(){
		return benchLastTime;
	}
	
	@Override
	public void startBenchmark(){
		super.startBenchmark();
		benchAddedCount=0;
		benchRemovedCount=0;
		benchUpdatedCount=0;
		if(benchTopConsumerByObject==null){
			benchTopConsumerByObject = new CacheReference<String>();
		}else{
			benchTopConsumerByObject.clear();
		}
		if(benchTimeConsumerByType==null){
			benchTimeConsumerByType = new HashMap<GarnelioDataType, Long>();
		}else{
			benchTimeConsumerByType.clear();
		}
		if(benchTopConsumerByType==null){
			benchTopConsumerByType = new CacheReference<GarnelioDataType>();
		}else{
			benchTopConsumerByType.clear();
		}
		if(benchTimeConsumerByTypeSource==null){
			benchTimeConsumerByTypeSource = new HashMap<String, Long>();
		}else{
			benchTimeConsumerByTypeSource.clear();
		}
		if(benchTopConsumerByTypeSource==null){
			benchTopConsumerByTypeSource = new CacheReference<String>();
		}else{
			benchTopConsumerByTypeSource.clear();
		}
	}
	
	@Override
	public void stopBenchmark(){
		super.stopBenchmark();
	}
}
