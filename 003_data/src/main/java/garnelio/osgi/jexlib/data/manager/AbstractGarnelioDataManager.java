package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.data.collection.IdentityCollection;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.threadpolicy.FirstCallThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.manager.threadpolicy.ThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Common base for collection based DataManagers.
 * <p>Holds the parent reference, the thread owner policy, the batch listeners and the benchmark state.</p>
 *
 * @param <K> key of data objects type
 * @param <V> type of data objects that will be stored
 */
public abstract class AbstractGarnelioDataManager<K, V extends GarnelioDataObject<K>> implements GarnelioDataManager<K, V> {
    /**
     * Read once, when the class loads; setting the property to "true" turns off every thread owner
     * check.
     */
    private static final boolean THREAD_POLICY_DISABLED = Boolean.valueOf(System.getProperty("garnelio.osgi.jexlib.datamanager.threadunsafe"));


    /**
     * Instances read this default once, at construction, so changing it later does not affect
     * managers that already exist.
     */
    protected static ThreadOwnerPolicy DEFAULT_THREADOWNERPOLICY = new FirstCallThreadOwnerPolicy();

    /**
     * Set the default thread owner policy that will be use for incoming DataManager.
     *
     * @param threadOwnerPolicy
     */
    public static void setDefaultThreadOwnerPolicy(final ThreadOwnerPolicy threadOwnerPolicy) {
	DEFAULT_THREADOWNERPOLICY = threadOwnerPolicy;
    }

    /**
     * A null policy turns off thread checks for this instance.
     */
    protected ThreadOwnerPolicy threadOwnerPolicy = DEFAULT_THREADOWNERPOLICY;
    protected final CopyOnWriteArraySet<DataManagerBatchListener> dataManagerBatchListeners = new CopyOnWriteArraySet<DataManagerBatchListener>();

    protected final Object parentObject;
    // Gives indication on halfway state of DM computation
    protected boolean isProcessing;

    /**
     * Bench specific implem
     */
    protected volatile boolean benchRunning = false;
    protected long benchLastTime = 0;
    protected int benchDuration = 0;

    /**
     * Build a DataManager with its parent reference
     *
     * @param parameters
     */
    protected AbstractGarnelioDataManager(final DataManagerParameters<? extends IdentityCollection<K, V>> parameters) {
        parentObject = parameters.getParent();
        isProcessing = false;
    }


    public Object getParent() {
        return parentObject;
    }


    /**
     * Placed here for convenience
     */
    protected void checkThreadOwnerPolicy() {
        // The check is skipped when it is disabled globally or when this manager has no policy.
        if (!THREAD_POLICY_DISABLED && threadOwnerPolicy != null) {
            threadOwnerPolicy.checkCurrentThreadAllowed();
        }
    }


    public ThreadOwnerPolicy getThreadOwnerPolicy() {
        return threadOwnerPolicy;
    }

    public void setThreadOwnerPolicy(final ThreadOwnerPolicy threadOwnerPolicy) {
        this.threadOwnerPolicy = threadOwnerPolicy;
    }

    public void addDataManagerBatchListener(final DataManagerBatchListener listener) {
        if (listener!=null) {
            dataManagerBatchListeners.add(listener);
        }
    }

    public void removeDataManagerBatchListener(final DataManagerBatchListener listener) {
        if (listener!=null) {
            dataManagerBatchListeners.remove(listener);
        }
    }




    /**
     * Access is thread checked
     *
     * @return return isProcessing memeber value
     */
    public boolean isProcessing() {
        checkThreadOwnerPolicy();
        return isProcessing;
    }

    public boolean isBenchmarking() {
        return benchRunning;
    }

    public void startBenchmark() {
        benchDuration = 0;
        benchRunning = true;
        // benchDuration stays 0 until stopBenchmark; the time elapsed is in milliseconds, and the
        // int cast truncates it.
        benchLastTime = System.currentTimeMillis();
    }

    public void stopBenchmark() {
        benchRunning = false;
        benchDuration = (int) (System.currentTimeMillis() - benchLastTime);
    }

    /**
     * {@inheritDoc}
     * <p>For debugging purposes, lists the identifiers of all contained data objects.
     *
     * @see Object#toString()
     */
    @Override
    public String toString() {
        checkThreadOwnerPolicy();

        final StringBuilder sb = new StringBuilder();
        int i = 0;
        // Example of output: a header line followed by lines such as "[0] = key0".
        sb.append("---------------Contents of AbstractDataManager:").append(super.toString()).append('#').append(getDataObjectCount()).append("---------------");
        for (final V v : this) {
            sb.append("\n[").append(i).append("] = ").append(v.getIdentifier());

            ++i;
        }
        return sb.toString();

    }

}
