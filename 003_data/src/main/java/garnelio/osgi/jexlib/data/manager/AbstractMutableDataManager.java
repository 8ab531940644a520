/*
 * Keeps a mutable set of data objects in the inherited list-map and subscribes one shared listener
 * to every object it holds. Changes to an object are passed on first to the general manager
 * listeners, then to the listeners registered for that object's identifier. Adds and removes go
 * through the list-map, whose insert, update and delete callbacks attach or detach the shared
 * listener, so subscription follows membership. A lock flag turns every mutation into a no-op.
 * While a benchmark runs, adds, removes and updates are counted and timed per object, per data
 * type and per listener class, and the report methods rank these figures; startBenchmark must run
 * before any benchmarked call, because it creates the collections those paths write to.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.collection.CacheReference;
import garnelio.osgi.jexlib.data.collection.IdentityListMapListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.MutableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.listener.DataObjectListener;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractMutableDataManager<K, V extends GarnelioDataObject<K>> extends AbstractDataManager<K, V> implements MutableDataManager<K, V> {

	/**
	 * One instance is shared by all stored objects, so the list-map callbacks can remove exactly
	 * the listener they added.
	 */
	protected final DataObjectListener<V> dataObjectListener;
	/**
	 * While true, add and remove calls return without changing anything, and addDataObject returns
	 * null.
	 */
	protected final AtomicBoolean lockManager;

	/**
	 * Largest object count seen after an add, whether or not a benchmark is running;
	 * startBenchmark does not reset it, so it spans runs.
	 */
	protected int benchMaxSize = 0;
	/**
	 * Counts of adds, removes and updates in the current run; startBenchmark sets all three back
	 * to zero.
	 */
	protected int benchAddedCount = 0;
	private int benchRemovedCount = 0;
	private int benchUpdatedCount = 0;
	/**
	 * Occurrences per identifier string, counted on each benchmarked add, remove and update.
	 */
	protected CacheReference<String> benchTopConsumerByObject = null;
	/**
	 * Occurrences per data type, paired with the summed nanoseconds in the next map; together they
	 * give the averages.
	 */
	protected CacheReference<GarnelioDataType> benchTopConsumerByType = null;
	protected Map<GarnelioDataType, Long> benchTimeConsumerByType = null;
	/**
	 * Keyed by the data type text followed by the listener class name in brackets, and filled only
	 * by update notifications.
	 */
	private CacheReference<String> benchTopConsumerByTypeSource = null;
	private Map<String, Long> benchTimeConsumerByTypeSource = null;

	public AbstractMutableDataManager() {
		this(null, 0);
	}

	public AbstractMutableDataManager(int cycleLimit) {
		this(null, cycleLimit);
	}

	public AbstractMutableDataManager(Object parentObject) {
		this(parentObject, 0);
	}

	/**
	 * The shorter constructors pass null for parentObject and 0 for cycleLimit; both values go
	 * straight to the parent.
	 */
	public AbstractMutableDataManager(Object parentObject, int cycleLimit) {
		super(parentObject, cycleLimit);
		lockManager = new AtomicBoolean(false);
		dataObjectListener = new DataObjectListener<V>() {
			@Override
			public void onDataObjectUpdate(V source, GarnelioDataType garnelioDataType, Object oldObject, Object newObject) {
				// The index is looked up once, so every listener for this change receives the same
				// position.
				int dataObjectIndex = getDataObjectIndex(source);
				// Both branches notify the same listeners in the same order; this branch also
				// times each call.
				if (benchRunning) {
					benchUpdatedCount++;
					benchTopConsumerByObject.add(source.getIdentifier().toString());
					
					long startBench = System.nanoTime();
					for (DataManagerListener listener : dataManagerListeners) {
						long startTargetBench = System.nanoTime();
						listener.onDataManagerUpdate(AbstractMutableDataManager.this, dataObjectIndex, garnelioDataType, source, oldObject, newObject);
						long timeTargetBench = System.nanoTime() - startTargetBench;
						
						// For example, a type whose text is PRICE and a listener of class a.B give
						// the key "PRICE [a.B]".
						String targetName = garnelioDataType.toString() + " [" + listener.getClass().getName() + "]";
						benchTopConsumerByTypeSource.add(targetName);
						// Keeps a running total per key; the time report later divides it by the
						// occurrence count.
						if (benchTimeConsumerByTypeSource.containsKey(targetName))
							timeTargetBench += benchTimeConsumerByTypeSource.get(targetName);
						benchTimeConsumerByTypeSource.put(targetName, timeTargetBench);
					}
					Set<DataManagerListener> specificListeners = dataSpecificManagerListeners.get(source.getIdentifier());
					if (specificListeners != null) {
						for (DataManagerListener listener : specificListeners) {
							long startTargetBench = System.nanoTime();
							listener.onDataManagerUpdate(AbstractMutableDataManager.this, dataObjectIndex, garnelioDataType, source, oldObject, newObject);
							long timeTargetBench = System.nanoTime() - startTargetBench;
							
							String targetName = garnelioDataType.toString() + " [" + listener.getClass().getName() + "]";
							benchTopConsumerByTypeSource.add(targetName);
							if (benchTimeConsumerByTypeSource.containsKey(targetName))
								timeTargetBench += benchTimeConsumerByTypeSource.get(targetName);
							benchTimeConsumerByTypeSource.put(targetName, timeTargetBench);
						}
					}
					// This span covers the whole fan-out, both listener sets included, and is
					// charged to the data type.
					long timeBench = System.nanoTime() - startBench;
					
					benchTopConsumerByType.add(garnelioDataType);
					if (benchTimeConsumerByType.containsKey(garnelioDataType)) {
						timeBench += benchTimeConsumerByType.get(garnelioDataType);
					}
					benchTimeConsumerByType.put(garnelioDataType, timeBench);
				} else {
					for (DataManagerListener listener : dataManagerListeners) {
						listener.onDataManagerUpdate(AbstractMutableDataManager.this, dataObjectIndex, garnelioDataType, source, oldObject, newObject);
					}
					Set<DataManagerListener> specificListeners = dataSpecificManagerListeners.get(source.getIdentifier());
					if (specificListeners != null) {
						for (DataManagerListener listener : specificListeners) {
							listener.onDataManagerUpdate(AbstractMutableDataManager.this, dataObjectIndex, garnelioDataType, source, oldObject, newObject);
						}
					}
				}
			}
		};

		// Keeps subscriptions in step with the contents: an insert subscribes, a delete
		// unsubscribes, and a replace moves the subscription from the old value to the new one.
		dataObjectlistMap.addListMapListener(new IdentityListMapListener<V>() {
			@Override
			public void onDelete(int index, V oldValue) {
				oldValue.removeDataObjectListener(dataObjectListener);
			}

			@Override
			public void onInsert(int index, V newValue) {
				newValue.addDataObjectListener(dataObjectListener);
			}

			@Override
			public void onUpdate(int index, V oldValue, V newValue) {
				oldValue.removeDataObjectListener(dataObjectListener);
				newValue.addDataObjectListener(dataObjectListener);
			}
		});
	}

	public void setLockManager(boolean lock) {
		this.lockManager.set(lock);
	}

	@Override
	public V addDataObject(V dataObject) {
		// Holds whatever the list-map's add returns; it stays null for a null argument or a locked
		// manager.
		V discardedValue = null;
		if (dataObject != null && !lockManager.get()) {

			if (benchRunning) {
				long startBench = System.nanoTime();
				// The timed span includes the insert callback that subscribes the shared listener.
				discardedValue = dataObjectlistMap.add(dataObject);
				long timeBench = System.nanoTime() - startBench;
				
				benchTopConsumerByType.add(dataObject.getDataType());
				if (benchTimeConsumerByType.containsKey(dataObject.getDataType())) {
					timeBench += benchTimeConsumerByType.get(dataObject.getDataType());
				}
				benchTimeConsumerByType.put(dataObject.getDataType(), timeBench);

				benchAddedCount++;
				benchTopConsumerByObject.add(dataObject.getIdentifier().toString());
			} else {
				discardedValue = dataObjectlistMap.add(dataObject);
			}
			// Updated on every accepted add, including one that replaces an existing value.
			benchMaxSize = Math.max(benchMaxSize, getDataObjectCount());
		}
		return discardedValue;
	}

	@Override
	public void removeDataObject(V dataObject) {
		if (dataObject != null && !lockManager.get()) {
			if (benchRunning) {
				long startBench = System.nanoTime();
				// Removal fires the list-map's delete callback, which unsubscribes the shared
				// listener from this object.
				dataObjectlistMap.remove(dataObject);
				long timeBench = System.nanoTime() - startBench;
				
				benchTopConsumerByType.add(dataObject.getDataType());
				if (benchTimeConsumerByType.containsKey(dataObject.getDataType())) {
					timeBench += benchTimeConsumerByType.get(dataObject.getDataType());
				}
				benchTimeConsumerByType.put(dataObject.getDataType(), timeBench);

				benchRemovedCount++;
				benchTopConsumerByObject.add(dataObject.getIdentifier().toString());
			} else {
				dataObjectlistMap.remove(dataObject);
			}
		}
	}

	@Override
	public void removeDataObjectKey(K dataObjectKey) {
		if (!lockManager.get()) {
			// An unknown key is ignored. removeDataObject checks the lock again before it removes
			// anything.
			V dataObject = dataObjectlistMap.getValue(dataObjectKey);
			if (dataObject != null) {
				removeDataObject(dataObject);
			}
		}
	}

	@Override
	public void removeAllDataObject() {
		if (!lockManager.get()) {
			dataObjectlistMap.clear();
		}
	}

	@Override
	public Iterator<V> iterator() {
		return dataObjectlistMap.iterator();
	}

	@Override
	public boolean checkCompatibleDataObject(Object dataObject) {
		// Rejects null, since instanceof is false for it, and any object that is not a data
		// object.
		if (!(dataObject instanceof GarnelioDataObject<?>)) {
			return false;
		}

		// Resolves the value type argument bound to this manager through its superclass chain
		Type superType = getClass().getGenericSuperclass();
		// Climbs the superclass chain until it reaches this class, so the type arguments can be
		// read however deep the subclass sits.
		while (superType != null) {
			Class<?> rawType = (Class<?>) (superType instanceof ParameterizedType ? ((ParameterizedType) superType).getRawType() : superType);
			if (rawType == AbstractMutableDataManager.class)
				break;
			superType = rawType.getGenericSuperclass();
		}

		// If the subclass extends this class raw, there is no type argument to check, so any data
		// object is accepted.
		if (!(superType instanceof ParameterizedType))
			return true;

		// Index 1 is V; for a subclass of AbstractMutableDataManager<String, Foo> this yields Foo.
		Type typeArgument = ((ParameterizedType) superType).getActualTypeArguments()[1];
		// The raw class is checked, for example MyObj when the value type is declared as MyObj<K>.
		if (typeArgument instanceof ParameterizedType)
			typeArgument = ((ParameterizedType) typeArgument).getRawType();
		// A type variable, such as V left open by a generic subclass, cannot be checked, so the
		// object is accepted.
		if (!(typeArgument instanceof Class<?>))
			return true;

		return ((Class<?>) typeArgument).isAssignableFrom(dataObject.getClass());
	}

	public double getBenchAddedCount() {
		// Divides the count by benchDuration/1000; for example, 500 adds with benchDuration 2000
		// give 250.0.
		return benchAddedCount / (benchDuration / 1000.);
	}

	public double getBenchRemovedCount() {
		return benchRemovedCount / (benchDuration / 1000.);
	}

	public double getBenchUpdatedCount() {
		return benchUpdatedCount / (benchDuration / 1000.);
	}

	public int getBenchMaxSize() {
		return benchMaxSize;
	}

	public Map<String, Integer> getAllBenchTopObjectConsumer() {
		return getBenchTopObjectConsumer(-1);
	}
	
	/**
	 * Orders identifiers by descending occurrence, breaking ties by string order. A negative
	 * topConsumers returns every entry, and 0 returns an empty map.
	 */
	public Map<String, Integer> getBenchTopObjectConsumer(int topConsumers) {
		Map<String, Integer> topConsumerMap = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				int val = benchTopConsumerByObject.getOccurence(o2) - benchTopConsumerByObject.getOccurence(o1);
				return (val == 0) ? o1.compareTo(o2) : val;
			}
		});
		// Each identifier is iterated as one entry; its count comes from getOccurence.
		for (String benchConsumer : benchTopConsumerByObject) {
			topConsumerMap.put(benchConsumer, benchTopConsumerByObject.getOccurence(benchConsumer));
		}
		// A LinkedHashMap keeps the ranking order of the TreeMap in the returned map.
		Map<String, Integer> result = new LinkedHashMap<>();
		Iterator<Entry<String, Integer>> entryIt = topConsumerMap.entrySet().iterator();
		// For example, topConsumers 3 with five ranked entries copies only the first three.
		for (int i = 0; (i < topConsumers || topConsumers < 0) && entryIt.hasNext(); i++) {
			Entry<String, Integer> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public Map<GarnelioDataType, Integer> getAllBenchTopObjectTypeConsumer() {
		return getBenchTopObjectTypeConsumer(-1);
	}
	
	/**
	 * Same ranking as the identifier report, keyed by data type, with ties broken by the type's
	 * text.
	 */
	public Map<GarnelioDataType, Integer> getBenchTopObjectTypeConsumer(int topConsumers) {
		Map<GarnelioDataType, Integer> topConsumerMap = new TreeMap<>(new Comparator<GarnelioDataType>() {
			@Override
			public int compare(GarnelioDataType o1, GarnelioDataType o2) {
				int val = benchTopConsumerByType.getOccurence(o2) - benchTopConsumerByType.getOccurence(o1);
				return (val == 0) ? o1.toString().compareTo(o2.toString()) : val;
			}
		});

		for (GarnelioDataType benchConsumer : benchTopConsumerByType) {
			topConsumerMap.put(benchConsumer, benchTopConsumerByType.getOccurence(benchConsumer));
		}

		Map<GarnelioDataType, Integer> result = new LinkedHashMap<>();
		Iterator<Entry<GarnelioDataType, Integer>> entryIt = topConsumerMap.entrySet().iterator();
		for (int i = 0; (i < topConsumers || topConsumers < 0) && entryIt.hasNext(); i++) {
			Entry<GarnelioDataType, Integer> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public Map<GarnelioDataType, Double> getAllBenchTopTimeTypeConsumer() {
		return getBenchTopTimeTypeConsumer(-1);
	}
	
	/**
	 * Builds the average time per data type in microseconds, then ranks it from highest to lowest;
	 * equal averages are ordered by the type's text.
	 */
	public Map<GarnelioDataType, Double> getBenchTopTimeTypeConsumer(int topConsumers) {
		final Map<GarnelioDataType, Double> avgConsumerMap = new HashMap<>();
		for (GarnelioDataType benchConsumer : benchTopConsumerByType) {
			long occurence = benchTopConsumerByType.getOccurence(benchConsumer);
			long totalTime = benchTimeConsumerByType.get(benchConsumer);
			// Integer division truncates in nanoseconds before the conversion; for example, 10,000
			// ns over 3 events gives 3333 ns, returned as 3.333.
			long avgNano = totalTime / occurence;
			avgConsumerMap.put(benchConsumer, avgNano / 1000.);
		}
		Map<GarnelioDataType, Double> topConsumerMap = new TreeMap<>(new Comparator<GarnelioDataType>() {
			@Override
			public int compare(GarnelioDataType o1, GarnelioDataType o2) {
				// Only the sign of the difference is used, so gaps smaller than one do not
				// collapse to 0.
				double val = avgConsumerMap.get(o2) - avgConsumerMap.get(o1);
				int valSign = val < 0 ? -1 : 1;
				return (val == 0) ? o1.toString().compareTo(o2.toString()) : valSign;
			}
		});
		topConsumerMap.putAll(avgConsumerMap);

		Map<GarnelioDataType, Double> result = new LinkedHashMap<>();
		Iterator<Entry<GarnelioDataType, Double>> entryIt = topConsumerMap.entrySet().iterator();
		for (int i = 0; (i < topConsumers || topConsumers < 0) && entryIt.hasNext(); i++) {
			Entry<GarnelioDataType, Double> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public Map<String, Integer> getAllBenchTopObjectTypeTargetUpdateConsumer() {
		return getBenchTopObjectTypeTargetUpdateConsumer(-1);
	}
	
	/**
	 * Ranks the type-and-listener keys by how many update notifications each received.
	 */
	public Map<String, Integer> getBenchTopObjectTypeTargetUpdateConsumer(int topConsumers) {
		Map<String, Integer> topConsumerMap = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				int val = benchTopConsumerByTypeSource.getOccurence(o2) - benchTopConsumerByTypeSource.getOccurence(o1);
				return (val == 0) ? o1.toString().compareTo(o2.toString()) : val;
			}
		});
		for (String benchConsumer : benchTopConsumerByTypeSource) {
			topConsumerMap.put(benchConsumer, benchTopConsumerByTypeSource.getOccurence(benchConsumer));
		}
		Map<String, Integer> result = new LinkedHashMap<>();
		Iterator<Entry<String, Integer>> entryIt = topConsumerMap.entrySet().iterator();
		for (int i = 0; (i < topConsumers || topConsumers < 0) && entryIt.hasNext(); i++) {
			Entry<String, Integer> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public Map<String, Double> getAllBenchTopTimeTypeTargetUpdateConsumer() {
		return getBenchTopTimeTypeTargetUpdateConsumer(-1);
	}
	
	/**
	 * Average microseconds per update notification for each type-and-listener key, computed and
	 * ranked as in the per-type time report.
	 */
	public Map<String, Double> getBenchTopTimeTypeTargetUpdateConsumer(int topConsumers) {
		final Map<String, Double> avgConsumerMap = new HashMap<>();
		for (String benchConsumer : benchTopConsumerByTypeSource) {
			long occurence = benchTopConsumerByTypeSource.getOccurence(benchConsumer);
			long totalTime = benchTimeConsumerByTypeSource.get(benchConsumer);
			long avgNano = totalTime / occurence;
			avgConsumerMap.put(benchConsumer, avgNano / 1000.);
		}

		Map<String, Double> topConsumerMap = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				double val = avgConsumerMap.get(o2) - avgConsumerMap.get(o1);
				int valSign = val < 0 ? -1 : 1;
				return (val == 0) ? o1.toString().compareTo(o2.toString()) : valSign;
			}
		});
		topConsumerMap.putAll(avgConsumerMap);

		Map<String, Double> result = new LinkedHashMap<>();
		Iterator<Entry<String, Double>> entryIt = topConsumerMap.entrySet().iterator();
		for (int i = 0; (i < topConsumers || topConsumers < 0) && entryIt.hasNext(); i++) {
			Entry<String, Double> entry = entryIt.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public long getBenchLastTime() {
		return benchLastTime;
	}

	@Override
	public void startBenchmark() {
		// The collections are created on the first start and cleared on later starts, so earlier
		// results are lost; benchMaxSize is left untouched.
		super.startBenchmark();
		benchAddedCount = 0;
		benchRemovedCount = 0;
		benchUpdatedCount = 0;
		if (benchTopConsumerByObject == null) {
			benchTopConsumerByObject = new CacheReference<>();
		} else {
			benchTopConsumerByObject.clear();
		}

		if (benchTimeConsumerByType == null) {
			benchTimeConsumerByType = new HashMap<>();
		} else {
			benchTimeConsumerByType.clear();
		}

		if (benchTopConsumerByType == null) {
			benchTopConsumerByType = new CacheReference<>();
		} else {
			benchTopConsumerByType.clear();
		}

		if (benchTimeConsumerByTypeSource == null) {
			benchTimeConsumerByTypeSource = new HashMap<>();
		} else {
			benchTimeConsumerByTypeSource.clear();
		}
		if (benchTopConsumerByTypeSource == null) {
			benchTopConsumerByTypeSource = new CacheReference<>();
		} else {
			benchTopConsumerByTypeSource.clear();
		}
	}

	@Override
	public void stopBenchmark() {
		// Only delegates; the collected figures stay readable until the next startBenchmark clears
		// them.
		super.stopBenchmark();
	}
}
