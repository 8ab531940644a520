/*
 * Keeps data objects in an identity list map and adds insert, remove and clear operations, each
 * gated by a lock flag and an owner-thread check, and passes every held object's updates on to
 * manager listeners. The constructor builds one shared DataObjectListener and registers a list-map
 * listener that attaches it to objects on insert and detaches it on delete or replacement. While
 * the superclass's benchRunning flag is set, adds, removes and updates also record counts,
 * occurrence tallies and elapsed nanoseconds. startBenchmark resets or creates those collections,
 * and the getBench methods turn them into per-second rates, rankings and average times in
 * microseconds.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.collection.CacheReference;
import garnelio.osgi.jexlib.data.collection.IdentityListMapListener;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.OrderableDataManager;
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
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * K is the key type and V a data object keyed by K; unchecked warnings are suppressed for the
 * whole class, including the generic listener loops below.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractMutableListMapDM<K, V extends GarnelioDataObject<K>> extends
        AbstractListMapDM<K, V> implements OrderableDataManager<K, V> {
    public AbstractMutableListMapDM() {
        this(null, 0);
    }

    public AbstractMutableListMapDM(final int cycleLimit) {
        this(null, cycleLimit);
    }

    public AbstractMutableListMapDM(final Object parentObject) {
        this(parentObject, 0);
    }

    /**
     * The other constructors all delegate here, passing null for the parent and 0 for the cycle
     * limit where they take none. The forwarding listener is assigned before the list-map listener
     * is registered, so any insert reported afterwards hands a non-null listener to the new
     * object.
     */
    public AbstractMutableListMapDM(final Object parentObject, final int cycleLimit) {
        super(parentObject, cycleLimit);

        // The lock starts released, so the manager accepts mutations until setLockManager(true) is
        // called.
        this.lockManager = new AtomicBoolean(false);

        // Forwards data object updates to the manager listeners
        this.dataObjectListener = new DataObjectListener<V>() {
            @Override
            public void onDataObjectUpdate(final V source, final GarnelioDataType garnelioDataType,
                    final Object oldObject, final Object newObject) {
                // The owner-thread policy is checked before any listener runs, and the object's
                // index is looked up once and passed to every listener call.
                checkThreadOwnerPolicy();

                final int dataObjectIndex = getDataObjectIndex(source);

                // Benchmark branch: it counts the update and tallies the source identifier. It
                // times each listener call under the key "TYPE [listener class]" and the whole
                // dispatch under the data type. For example, two listeners taking 3000 ns and 5000
                // ns add about 8000 ns to the type's total.
                if (AbstractMutableListMapDM.this.benchRunning) {
                    AbstractMutableListMapDM.this.benchUpdatedCount++;

                    AbstractMutableListMapDM.this.benchTopConsumerByObject.add(source
                            .getIdentifier().toString());

                    // Generics
                    long startBench = System.nanoTime();
                    // Listeners for the whole manager are notified first, then the ones registered
                    // for this object's identifier.
                    for (final DataManagerListener listener : AbstractMutableListMapDM.this.dataManagerListeners) {
                        // specific source-types profiling
                        final long startTargetBench = System.nanoTime();

                        listener.onDataManagerUpdate(AbstractMutableListMapDM.this, dataObjectIndex,
                                garnelioDataType, source, oldObject, newObject);

                        // specific source-types profiling
                        {
                            long timeTargetBench = System.nanoTime() - startTargetBench;

                            // The key joins the data type and the listener class, so one listener
                            // class used under two data types accumulates two separate entries.
                            final String targetName = garnelioDataType.toString() + " ["
                                    + listener.getClass().getName() + "]";

                            AbstractMutableListMapDM.this.benchTopConsumerByTypeSource
                                    .add(targetName);

                            // The time is added to the stored total, so a previous 4000 ns plus
                            // 1500 ns now stores 5500. Each call also adds one occurrence, which
                            // lets total divided by occurrences give the average per call.
                            if (AbstractMutableListMapDM.this.benchTimeConsumerByTypeSource
                                    .containsKey(targetName)) {
                                timeTargetBench += AbstractMutableListMapDM.this.benchTimeConsumerByTypeSource
                                        .get(targetName);
                            }

                            AbstractMutableListMapDM.this.benchTimeConsumerByTypeSource.put(
                                    targetName, timeTargetBench);
                        }
                    }

                    // Specifics
                    final Set<DataManagerListener> specificListeners = AbstractMutableListMapDM.this.dataSpecificManagerListeners
                            .get(source.getIdentifier());
                    if (specificListeners != null) {
                        for (final DataManagerListener listener : specificListeners) {
                            // specific source-types profiling
                            final long startTargetBench = System.nanoTime();

                            listener.onDataManagerUpdate(AbstractMutableListMapDM.this,
                                    dataObjectIndex, garnelioDataType, source, oldObject, newObject);

                            // specific source-types profiling
                            {
                                long timeTargetBench = System.nanoTime() - startTargetBench;

                                final String targetName = garnelioDataType.toString() + " ["
                                        + listener.getClass().getName() + "]";

                                AbstractMutableListMapDM.this.benchTopConsumerByTypeSource
                                        .add(targetName);

                                if (AbstractMutableListMapDM.this.benchTimeConsumerByTypeSource
                                        .containsKey(targetName)) {
                                    timeTargetBench += AbstractMutableListMapDM.this.benchTimeConsumerByTypeSource
                                            .get(targetName);
                                }

                                AbstractMutableListMapDM.this.benchTimeConsumerByTypeSource.put(
                                        targetName, timeTargetBench);
                            }
                        }
                    }
                    // benchMarking
                    long timeBench = System.nanoTime() - startBench;

                    // The type's time spans both listener loops together, measured from
                    // startBench.
                    AbstractMutableListMapDM.this.benchTopConsumerByType.add(garnelioDataType);

                    if (AbstractMutableListMapDM.this.benchTimeConsumerByType
                            .containsKey(garnelioDataType)) {
                        timeBench += AbstractMutableListMapDM.this.benchTimeConsumerByType
                                .get(garnelioDataType);
                    }

                    AbstractMutableListMapDM.this.benchTimeConsumerByType.put(garnelioDataType,
                            timeBench);
                } else {
                    // Without benchmarking, the same two-stage notification order is kept with no
                    // timing.
                    for (final DataManagerListener listener : AbstractMutableListMapDM.this.dataManagerListeners) {
                        listener.onDataManagerUpdate(AbstractMutableListMapDM.this, dataObjectIndex,
                                garnelioDataType, source, oldObject, newObject);
                    }

                    // specifici
                    final Set<DataManagerListener> specificListeners = AbstractMutableListMapDM.this.dataSpecificManagerListeners
                            .get(source.getIdentifier());
                    if (specificListeners != null) {
                        for (final DataManagerListener listener : specificListeners) {
                            listener.onDataManagerUpdate(AbstractMutableListMapDM.this,
                                    dataObjectIndex, garnelioDataType, source, oldObject, newObject);
                        }
                    }
                }
            }
        };

        // Keeps the data object listener attached to the objects held by the map
        this.dataObjectlistMap.addListMapListener(new IdentityListMapListener<V>() {

            @Override
            public void onDelete(final int index, final V oldValue) {
                // The listener is detached from a removed object so that its later updates no
                // longer reach this manager.
                oldValue.removeDataObjectListener(AbstractMutableListMapDM.this.dataObjectListener);
            }

            @Override
            public void onInsert(final int index, final V newValue) {
                newValue.addDataObjectListener(AbstractMutableListMapDM.this.dataObjectListener);
            }

            @Override
            public void onUpdate(final int index, final V oldValue, final V newValue) {
                // On replacement at the same index, the old object is detached before the new one
                // is attached, so only the current occupant forwards updates.
                oldValue.removeDataObjectListener(AbstractMutableListMapDM.this.dataObjectListener);
                newValue.addDataObjectListener(AbstractMutableListMapDM.this.dataObjectListener);

            }

        });
    }

    /**
     * While the lock is true, add, remove, removeKey and clear return without touching the map and
     * skip the owner-thread check. Iteration and update forwarding are not gated by it.
     */
    public void setLockManager(final boolean lock) {
        this.lockManager.set(lock);
    }

    @Override
    public V addDataObject(final V dataObject) {
        // Index -1 selects the add-without-position branch below.
        return addDataObject(dataObject, -1);
    }

    @Override
    public V addDataObject(final V dataObject, final int index) {
        // The method returns whatever the list map's add returns. It stays null when dataObject is
        // null or the manager is locked, and in both cases nothing changes.
        V discardedValue = null;

        if (dataObject != null && !this.lockManager.get()) {
            checkThreadOwnerPolicy();

            // benchmarking
            if (this.benchRunning) {
                // Benchmark start

                final long startBench = System.nanoTime();

                // A negative index uses add(dataObject); 0 or more passes the index through to the
                // list map.
                if (index < 0) {
                    discardedValue = this.dataObjectlistMap.add(dataObject);
                } else {
                    discardedValue = this.dataObjectlistMap.add(dataObject, index);
                }

                // Only the map call is timed; the type bookkeeping that follows is outside the
                // measured span.
                long timeBench = System.nanoTime() - startBench;

                // Type utilizzation
                this.benchTopConsumerByType.add(dataObject.getDataType());

                // The same accumulation as in update dispatch: the new elapsed time is added to
                // the type's previous total.
                if (this.benchTimeConsumerByType.containsKey(dataObject.getDataType())) {
                    timeBench += this.benchTimeConsumerByType.get(dataObject.getDataType());
                }

                this.benchTimeConsumerByType.put(dataObject.getDataType(), timeBench);

                // Object utilizzation
                this.benchAddedCount++;
                this.benchTopConsumerByObject.add(dataObject.getIdentifier().toString());
                // Benchmark end
            } else {
                if (index < 0) {
                    discardedValue = this.dataObjectlistMap.add(dataObject);
                } else {
                    discardedValue = this.dataObjectlistMap.add(dataObject, index);
                }
            }

            // The peak size is updated on every accepted add, even when no benchmark is running.
            // startBenchmark does not reset it, so it holds the largest count reached through this
            // method.
            this.benchMaxSize = Math.max(this.benchMaxSize, getDataObjectCount());
        }

        return discardedValue;
    }

    @Override
    public void removeDataObject(final V dataObject) {
        // A null object or a locked manager makes the call a no-op.
        if (dataObject != null) {
            if (!this.lockManager.get()) {
                checkThreadOwnerPolicy();

                // benchmarking
                if (this.benchRunning) {
                    // Benchmark start
                    final long startBench = System.nanoTime();

                    // The removal is timed and counted like an add, but it increments
                    // benchRemovedCount instead of benchAddedCount.
                    this.dataObjectlistMap.remove(dataObject);

                    long timeBench = System.nanoTime() - startBench;

                    // Type utilizzation
                    this.benchTopConsumerByType.add(dataObject.getDataType());

                    if (this.benchTimeConsumerByType.containsKey(dataObject.getDataType())) {
                        timeBench += this.benchTimeConsumerByType.get(dataObject.getDataType());
                    }

                    this.benchTimeConsumerByType.put(dataObject.getDataType(), timeBench);

                    // Object utilizzation
                    this.benchRemovedCount++;
                    this.benchTopConsumerByObject.add(dataObject.getIdentifier().toString());

                    // Benchmark end
                } else {
                    this.dataObjectlistMap.remove(dataObject);
                }

            }
        }
    }

    @Override
    public void removeDataObjectKey(final K dataObjectKey) {
        if (!this.lockManager.get()) {
            // The owner check runs here and again inside removeDataObject; an unknown key finds no
            // value and removes nothing.
            checkThreadOwnerPolicy();

            final V dataObject = this.dataObjectlistMap.getValue(dataObjectKey);
            if (dataObject != null) {
                removeDataObject(dataObject);
            }
        }
    }

    @Override
    public void removeAllDataObject() {
        if (!this.lockManager.get()) {
            checkThreadOwnerPolicy();

            // Clearing is not counted or timed by the benchmark even while one is running.
            this.dataObjectlistMap.clear();
        }
    }

    @Override
    public Iterator<V> iterator() {

        // The owner thread is checked but the lock is not, and the list map's own iterator is
        // handed out.
        checkThreadOwnerPolicy();

        return this.dataObjectlistMap.iterator();
    }

    /**
     * Reads the generic parameter type of addDataObject(GarnelioDataObject) by reflection. A type
     * variable or erased class is resolved to the value type declared by the subclass; it returns
     * true when no class can be found or the type carries no type argument.
     */
    @Override
    public boolean checkCompatibleDataObject(final Object dataObject) {
        // Anything that is not a GarnelioDataObject, including null, is rejected at once.
        if (!(dataObject instanceof GarnelioDataObject)) {
            return false;
        } else {
            try {
                // Only the erased signature addDataObject(GarnelioDataObject) is looked up. If
                // reflection fails, the stack trace is printed and the result is false.
                final Method valueMethod = getClass().getMethod("addDataObject",
                        GarnelioDataObject.class);
                // The erased method's generic parameter type is read first. A plain Class or type
                // variable is replaced by the value type that
                // AbstractMutableMapDM.resolveValueType reports for this subclass, and a resolved
                // Class decides the result by assignability.
                Type collectionType = valueMethod.getGenericParameterTypes()[0];
                if (!(collectionType instanceof ParameterizedType)) {
                    collectionType = AbstractMutableMapDM.resolveValueType(getClass(), AbstractMutableListMapDM.class);
                    if (collectionType instanceof Class) {
                        return ((Class<?>) collectionType).isAssignableFrom(dataObject.getClass());
                    }
                }

                // A type that is still not parameterized, such as a null resolution, accepts the
                // object.
                if (!(collectionType instanceof ParameterizedType)) {
                    return true;
                } else {
                    final ParameterizedType typeCollection = (ParameterizedType) collectionType;

                    final Type[] typeArguments = typeCollection.getActualTypeArguments();
                    if (typeArguments.length == 0) {
                        return true;
                    } else {
                        final Type typeArgument = typeArguments[0];
                        // A wildcard or type-variable argument throws IllegalArgumentException,
                        // which the catches below do not handle.
                        if (!(typeArgument instanceof Class)) {
                            throw new IllegalArgumentException("type argument not a class");
                        } else {
                            return ((Class<?>) typeArgument).isAssignableFrom(dataObject.getClass());
                        }
                    }
                }

            } catch (final SecurityException e) {
                e.printStackTrace();
            } catch (final NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    // region ##Bench
    @Override
    public void startBenchmark() {
        // The superclass state is started first. Counters are zeroed, and each collection is
        // created on the first start and cleared on restarts. benchMaxSize is left untouched.
        super.startBenchmark();

        this.benchAddedCount = 0;
        this.benchRemovedCount = 0;
        this.benchUpdatedCount = 0;

        if (this.benchTopConsumerByObject == null) {
            this.benchTopConsumerByObject = new CacheReference<String>();
        } else {
            this.benchTopConsumerByObject.clear();
        }

        if (this.benchTimeConsumerByType == null) {
            this.benchTimeConsumerByType = new HashMap<GarnelioDataType, Long>();
        } else {
            this.benchTimeConsumerByType.clear();
        }

        if (this.benchTopConsumerByType == null) {
            this.benchTopConsumerByType = new CacheReference<GarnelioDataType>();
        } else {
            this.benchTopConsumerByType.clear();
        }

        if (this.benchTimeConsumerByTypeSource == null) {
            this.benchTimeConsumerByTypeSource = new HashMap<String, Long>();
        } else {
            this.benchTimeConsumerByTypeSource.clear();
        }

        if (this.benchTopConsumerByTypeSource == null) {
            this.benchTopConsumerByTypeSource = new CacheReference<String>();
        } else {
            this.benchTopConsumerByTypeSource.clear();
        }

    }

    @Override
    public void stopBenchmark() {
        // Stopping only delegates, so the collected figures stay readable afterwards.
        super.stopBenchmark();

    }

    public double getBenchAddedCount() {
        // The count is divided by benchDuration / 1000.0. For example, 500 adds with benchDuration
        // 2000 give 250.0. A zero duration gives Infinity, or NaN when the count is also zero, by
        // double division.
        return this.benchAddedCount / (this.benchDuration / 1000.0);
    }

    public double getBenchRemovedCount() {
        return this.benchRemovedCount / (this.benchDuration / 1000.0);
    }

    public double getBenchUpdatedCount() {
        return this.benchUpdatedCount / (this.benchDuration / 1000.0);
    }

    /**
     * Unlike the counts, this is a raw peak size and not a rate.
     */
    public int getBenchMaxSize() {
        return this.benchMaxSize;
    }

    public Map<String, Integer> getAllBenchTopObjectConsumer() {
        // Passing -1 removes the limit and returns every identifier.
        return getBenchTopObjectConsumer(-1);
    }

    /**
     * Needs startBenchmark to have run once, since the collections are null until then. The
     * TreeMap orders by descending occurrence and breaks ties by identifier ascending. For
     * example, a=3, b=5, c=3 gives b, a, c. The comparator reads live counts, so the tallies must
     * not change while the map is built.
     */
    public Map<String, Integer> getBenchTopObjectConsumer(final int topConsumers) {
        final Map<String, Integer> topConsumerMap = new TreeMap<String, Integer>(
                new Comparator<String>() {
                    @Override
                    public int compare(final String o1, final String o2) {
                        final int val = AbstractMutableListMapDM.this.benchTopConsumerByObject
                                .getOccurence(o2)
                                - AbstractMutableListMapDM.this.benchTopConsumerByObject
                                        .getOccurence(o1);

                        return val == 0 ? o1.compareTo(o2) : val;
                    }

                });

        for (final String benchConsumer : this.benchTopConsumerByObject) {
            topConsumerMap.put(benchConsumer,
                    this.benchTopConsumerByObject.getOccurence(benchConsumer));
        }

        // Only topConsumers elements
        final Map<String, Integer> result = new LinkedHashMap<String, Integer>();
        final Iterator<Entry<String, Integer>> entryIt = topConsumerMap.entrySet().iterator();

        // A negative limit takes every entry; otherwise at most topConsumers are copied, and 0
        // yields an empty map. The LinkedHashMap keeps the ranked order.
        for (int i = 0; ((i < topConsumers) || (topConsumers < 0)) && entryIt.hasNext(); i++) {
            final Entry<String, Integer> entry = entryIt.next();

            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    public Map<GarnelioDataType, Integer> getAllBenchTopObjectTypeConsumer() {
        return getBenchTopObjectTypeConsumer(-1);
    }

    /**
     * Same ranking as by object, but over data types, with ties broken by their toString values.
     * The type tallies include adds, removes and updates.
     */
    public Map<GarnelioDataType, Integer> getBenchTopObjectTypeConsumer(final int topConsumers) {
        final Map<GarnelioDataType, Integer> topConsumerMap = new TreeMap<GarnelioDataType, Integer>(
                new Comparator<GarnelioDataType>() {
                    @Override
                    public int compare(final GarnelioDataType o1, final GarnelioDataType o2) {
                        final int val = AbstractMutableListMapDM.this.benchTopConsumerByType
                                .getOccurence(o2)
                                - AbstractMutableListMapDM.this.benchTopConsumerByType
                                        .getOccurence(o1);

                        return val == 0 ? o1.toString().compareTo(o2.toString()) : val;
                    }

                });

        for (final GarnelioDataType benchConsumer : this.benchTopConsumerByType) {
            topConsumerMap.put(benchConsumer,
                    this.benchTopConsumerByType.getOccurence(benchConsumer));
        }

        // Only topConsumers elements
        final Map<GarnelioDataType, Integer> result = new LinkedHashMap<GarnelioDataType, Integer>();
        final Iterator<Entry<GarnelioDataType, Integer>> entryIt = topConsumerMap.entrySet()
                .iterator();

        for (int i = 0; ((i < topConsumers) || (topConsumers < 0)) && entryIt.hasNext(); i++) {
            final Entry<GarnelioDataType, Integer> entry = entryIt.next();

            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    public Map<GarnelioDataType, Double> getAllBenchTopTimeTypeConsumer() {
        return getBenchTopTimeTypeConsumer(-1);
    }

    /**
     * Each average is total nanoseconds divided by occurrences in integer arithmetic, then divided
     * by 1000 to give microseconds. For example, 10000 ns over 3 occurrences gives 3333 ns, or
     * 3.333.
     */
    public Map<GarnelioDataType, Double> getBenchTopTimeTypeConsumer(final int topConsumers) {

        final Map<GarnelioDataType, Double> avgConsumerMap = new HashMap<GarnelioDataType, Double>();

        for (final GarnelioDataType benchConsumer : this.benchTopConsumerByType) {
            final long occurence = this.benchTopConsumerByType.getOccurence(benchConsumer);
            final long totalTime = this.benchTimeConsumerByType.get(benchConsumer);

            final long avgNano = totalTime / occurence;

            final double avgNanoMicro = avgNano / 1000d;

            avgConsumerMap.put(benchConsumer, avgNanoMicro);
        }

        final Map<GarnelioDataType, Double> topConsumerMap = new TreeMap<GarnelioDataType, Double>(
                new Comparator<GarnelioDataType>() {
                    @Override
                    public int compare(final GarnelioDataType o1, final GarnelioDataType o2) {
                        final double val = avgConsumerMap.get(o2) - avgConsumerMap.get(o1);
                        // Only the sign of the difference is returned, so higher averages sort
                        // first; equal averages fall back to name order.
                        final int valSign = val < 0 ? -1 : 1;

                        return val == 0 ? o1.toString().compareTo(o2.toString()) : valSign;
                    }

                });

        // A negative limit returns the sorted TreeMap itself. Otherwise the first topConsumers
        // entries are copied, and the loop's negative test can never be true in that branch.
        if (topConsumers < 0) {
            topConsumerMap.putAll(avgConsumerMap);
            return topConsumerMap;
        } else {
            topConsumerMap.putAll(avgConsumerMap);

            // Only topConsumers elements
            final Map<GarnelioDataType, Double> result = new LinkedHashMap<GarnelioDataType, Double>();
            final Iterator<Entry<GarnelioDataType, Double>> entryIt = topConsumerMap.entrySet()
                    .iterator();

            for (int i = 0; ((i < topConsumers) || (topConsumers < 0)) && entryIt.hasNext(); i++) {
                final Entry<GarnelioDataType, Double> entry = entryIt.next();

                result.put(entry.getKey(), entry.getValue());
            }

            return result;
        }
    }

    public Map<String, Integer> getAllBenchTopObjectTypeTargetUpdateConsumer() {
        return getBenchTopObjectTypeTargetUpdateConsumer(-1);
    }

    /**
     * Counts listener calls per "TYPE [listener class]" key, one occurrence per call, ranked like
     * the other count getters.
     */
    public Map<String, Integer> getBenchTopObjectTypeTargetUpdateConsumer(final int topConsumers) {
        final Map<String, Integer> topConsumerMap = new TreeMap<String, Integer>(
                new Comparator<String>() {
                    @Override
                    public int compare(final String o1, final String o2) {
                        final int val = AbstractMutableListMapDM.this.benchTopConsumerByTypeSource
                                .getOccurence(o2)
                                - AbstractMutableListMapDM.this.benchTopConsumerByTypeSource
                                        .getOccurence(o1);

                        return val == 0 ? o1.toString().compareTo(o2.toString()) : val;
                    }

                });

        for (final String benchConsumer : this.benchTopConsumerByTypeSource) {
            topConsumerMap.put(benchConsumer,
                    this.benchTopConsumerByTypeSource.getOccurence(benchConsumer));
        }

        // Only topConsumers elements
        final Map<String, Integer> result = new LinkedHashMap<String, Integer>();
        final Iterator<Entry<String, Integer>> entryIt = topConsumerMap.entrySet().iterator();

        for (int i = 0; ((i < topConsumers) || (topConsumers < 0)) && entryIt.hasNext(); i++) {
            final Entry<String, Integer> entry = entryIt.next();

            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    public Map<String, Double> getAllBenchTopTimeTypeTargetUpdateConsumer() {
        return getBenchTopTimeTypeTargetUpdateConsumer(-1);
    }

    /**
     * Averages each listener key's accumulated nanoseconds per call, in microseconds, using the
     * same integer-division-then-divide-by-1000 step.
     */
    public Map<String, Double> getBenchTopTimeTypeTargetUpdateConsumer(final int topConsumers) {

        final Map<String, Double> avgConsumerMap = new HashMap<String, Double>();
        for (final String benchConsumer : this.benchTopConsumerByTypeSource) {
            final long occurence = this.benchTopConsumerByTypeSource.getOccurence(benchConsumer);
            final long totalTime = this.benchTimeConsumerByTypeSource.get(benchConsumer);

            final long avgNano = totalTime / occurence;

            final double avgNanoMicro = avgNano / 1000d;

            avgConsumerMap.put(benchConsumer, avgNanoMicro);
        }

        final Map<String, Double> topConsumerMap = new TreeMap<String, Double>(
                new Comparator<String>() {
                    @Override
                    public int compare(final String o1, final String o2) {
                        final double val = avgConsumerMap.get(o2) - avgConsumerMap.get(o1);

                        final int valSign = val < 0 ? -1 : 1;

                        return val == 0 ? o1.toString().compareTo(o2.toString()) : valSign;
                    }

                });

        // Unlike the type variant, every limit goes through the copy loop, so a negative limit
        // returns a LinkedHashMap holding the full ranking.
        topConsumerMap.putAll(avgConsumerMap);

        // Only topConsumers elements
        final Map<String, Double> result = new LinkedHashMap<String, Double>();
        final Iterator<Entry<String, Double>> entryIt = topConsumerMap.entrySet().iterator();

        for (int i = 0; ((i < topConsumers) || (topConsumers < 0)) && entryIt.hasNext(); i++) {
            final Entry<String, Double> entry = entryIt.next();

            result.put(entry.getKey(), entry.getValue());
        }

        return result;
    }

    /**
     * Returns the benchLastTime field declared outside this file unchanged.
     */
    public long getBenchLastTime() {
        return this.benchLastTime;
    }

    // endregion

    protected final AtomicBoolean lockManager;

    /**
     * A single instance is shared by every held object. The delete and update handlers remove this
     * same instance, so it must never be reassigned.
     */
    protected final DataObjectListener<V> dataObjectListener;

    // region ##Bench
    protected int benchMaxSize = 0;
    /**
     * Added, removed and updated counts are zeroed by startBenchmark and only grow while a
     * benchmark runs.
     */
    protected int benchAddedCount = 0;
    private int benchRemovedCount = 0;
    private int benchUpdatedCount = 0;

    /**
     * Tallies identifier strings from adds, removes and updates; it stays null until
     * startBenchmark.
     */
    protected CacheReference<String> benchTopConsumerByObject = null;
    /**
     * Occurrences per data type, paired with the cumulative nanoseconds in benchTimeConsumerByType
     * to form averages.
     */
    protected CacheReference<GarnelioDataType> benchTopConsumerByType = null;
    protected Map<GarnelioDataType, Long> benchTimeConsumerByType = null;

    /**
     * Occurrences and cumulative nanoseconds per "TYPE [listener class]" key, filled only by
     * benchmarked update dispatch.
     */
    private CacheReference<String> benchTopConsumerByTypeSource = null;
    private Map<String, Long> benchTimeConsumerByTypeSource = null;
    // endregion
}
