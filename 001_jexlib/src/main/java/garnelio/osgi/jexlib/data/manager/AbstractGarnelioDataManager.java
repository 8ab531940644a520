/*
 * Base for data managers that holds a parent object, a set of batch listeners, a processing flag,
 * a thread-owner policy and simple wall-clock benchmark fields. Each instance takes its policy
 * from a static, replaceable factory when it is built. Query methods call checkThreadOwnerPolicy
 * first so the policy can reject calls from other threads, unless a system property turns every
 * check off. Subclasses supply iteration and the object count that toString walks.
 */
package garnelio.osgi.jexlib.data.manager;

import garnelio.osgi.jexlib.core.action.Retrievable;
import garnelio.osgi.jexlib.data.collection.IdentityCollection;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerBatchListener;
import garnelio.osgi.jexlib.data.manager.threadpolicy.FirstCallThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.manager.threadpolicy.ThreadOwnerPolicy;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;

import java.util.concurrent.CopyOnWriteArraySet;

public abstract class AbstractGarnelioDataManager<K, V extends GarnelioDataObject<K>> implements GarnelioDataManager<K, V> {
    /**
     * Read once when the class loads; Boolean.valueOf yields false for a missing property, so
     * checks stay on unless the property is set to "true" in any letter case.
     */
    private final static boolean THREAD_POLICY_DISABLED =  Boolean.valueOf( System.getProperty( "garnelio.osgi.jexlib.datamanager.threadunsafe" ) );
    protected static Retrievable<ThreadOwnerPolicy> DEFAULT_THREADOWNERPOLICY_RETRIEVER = new Retrievable<ThreadOwnerPolicy>() {
        @Override
        public ThreadOwnerPolicy get() {
            return new FirstCallThreadOwnerPolicy();
        }
    };

    /**
     * Affects only managers built afterwards, since each constructor calls the retriever once;
     * passing null leaves new managers with no policy, which skips their checks.
     */
    public static void setDefaultThreadOwnerPolicy( Retrievable<ThreadOwnerPolicy> threadOwnerPolicyRetriever ) {
        DEFAULT_THREADOWNERPOLICY_RETRIEVER = threadOwnerPolicyRetriever;
    }
    protected ThreadOwnerPolicy threadOwnerPolicy;

    protected final CopyOnWriteArraySet<DataManagerBatchListener> dataManagerBatchListeners;
    protected final Object parentObject;

    protected boolean isProcessing;

    /**
     * Variables allowing to perform benching
     */
    protected volatile boolean benchRunning = false;
    protected long benchLastTime = 0l;
    protected int benchDuration = 0;

    @SuppressWarnings("unchecked")
    protected AbstractGarnelioDataManager(DataManagerParameters<? extends IdentityCollection<K, V>> parameters) {
        // Each manager gets its own policy instance; with the default retriever that is a fresh
        // FirstCallThreadOwnerPolicy.
        threadOwnerPolicy = DEFAULT_THREADOWNERPOLICY_RETRIEVER != null ? DEFAULT_THREADOWNERPOLICY_RETRIEVER.get() : null;
        dataManagerBatchListeners = new CopyOnWriteArraySet<>();
        parentObject = parameters.getParent();

        isProcessing = false;
    }

    @Override
    public Object getParent() {
        return parentObject;
    }

    protected void checkThreadOwnerPolicy() {
        // The policy's own check runs only when checks are enabled and a policy is set.
        if (!THREAD_POLICY_DISABLED && threadOwnerPolicy != null) {
            threadOwnerPolicy.checkCurrentThreadAllowed();
        }
    }

    @Override
    public ThreadOwnerPolicy getThreadOwnerPolicy() {
        return threadOwnerPolicy;
    }

    @Override
    public AbstractGarnelioDataManager<K, V> setThreadOwnerPolicy(ThreadOwnerPolicy threadOwnerPolicy) {
        this.threadOwnerPolicy = threadOwnerPolicy;
        return this;
    }

    @Override
    public void addDataManagerBatchListener(DataManagerBatchListener listener) {
        if (listener != null) {
            dataManagerBatchListeners.add(listener);
        }
    }

    @Override
    public void removeDataManagerBatchListener(DataManagerBatchListener listener) {
        if (listener != null) {
            dataManagerBatchListeners.remove(listener);
        }
    }

    @Override
    public boolean isProcessing() {
        checkThreadOwnerPolicy();
        return isProcessing;
    }

    public boolean isBenchmarking() {
        return benchRunning;
    }

    public void startBenchmark() {
        this.benchDuration = 0;
        this.benchRunning = true;
        this.benchLastTime = System.currentTimeMillis();
    }

    public void stopBenchmark() {
        this.benchRunning = false;
        // Elapsed milliseconds since the last startBenchmark, narrowed to int.
        this.benchDuration = (int) (System.currentTimeMillis() - benchLastTime);
    }

    @Override
    public String toString() {
        checkThreadOwnerPolicy();
        StringBuilder sb = new StringBuilder();
        int i = 0;

        // Header carries Object.toString identity and the count, then each element follows on its
        // own line with a zero-based index, such as "[0] = ...".
        sb.append("---------------Contents of AbstractDataManager:").append(super.toString()).append('#').append(this.getDataObjectCount()).append("---------------");
        for (V v : this) {
            sb.append("\n[").append(i).append("] = ").append(v);
            i++;
        }
        return sb.toString();
    }

}
