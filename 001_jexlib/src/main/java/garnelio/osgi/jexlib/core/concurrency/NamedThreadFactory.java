package garnelio.osgi.jexlib.core.concurrency;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default ThreadFactory does not set a human readable thread name.<br>
 * This class help creating name thread and set various parameters
 *
 */
public class NamedThreadFactory implements ThreadFactory {

	/**
	 * Each optional setting below stays null until set, and a null setting leaves the Thread
	 * default in place.
	 */
	private final ThreadGroup threadGroup;

	private final String threadName;
	private String instanceName;

	private ClassLoader classLoader;

	private Boolean daemon;
	private Integer priority, maxThreadCreation;
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	private final AtomicInteger threadCreationCount;

	/**
	 * 
	 * @param threadGroup
	 *            ThreadGroup this Thread will belong to
	 * @param threadName
	 *            Base name of this thread. Will be postfixed by instance name
	 */
	public NamedThreadFactory(final ThreadGroup threadGroup, final String threadName) {
		this.threadGroup = threadGroup;
		this.threadName = threadName;
		this.threadCreationCount = new AtomicInteger();
	}

	/**
	 * 
	 * @param instanceName
	 *            Adding more details about this thread instance
	 * @return
	 */
	public NamedThreadFactory setInstanceName(final String instanceName) {
		this.instanceName = instanceName;
		return this;
	}

	/**
	 * 
	 * @param classLoader
	 *            ClassLoader to use in this thread
	 * @return
	 */
	public NamedThreadFactory setContextClassLoader(final ClassLoader classLoader) {
		this.classLoader = classLoader;
		return this;
	}

	/**
	 * 
	 * @param isDaemon
	 *            Daemonize this thread at creation time
	 * @return
	 */
	public NamedThreadFactory setDaemon(final Boolean isDaemon) {
		this.daemon = isDaemon;
		return this;
	}

	/**
	 * 
	 * @param priority
	 *            Thread priority
	 * @return
	 */
	public NamedThreadFactory setPriority(final Integer priority) {
		this.priority = priority;
		return this;
	}

	/**
	 * @param maxThreadCreation
	 *            If set, will only create specified amount of threads
	 * @return
	 */
	public NamedThreadFactory setMaxThreadCreationAllowed(final Integer maxThreadCreation) {
		this.maxThreadCreation = maxThreadCreation;
		return this;
	}

	public NamedThreadFactory setUncaughtExceptionHandler(final Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		this.uncaughtExceptionHandler = uncaughtExceptionHandler;
		return this;
	}

	@Override
	public Thread newThread(final Runnable runnable) {

		// The counter only advances when a limit is set, and failed attempts still count, so later
		// calls keep failing once the limit is hit.
		if ((maxThreadCreation != null) && (threadCreationCount.incrementAndGet() > maxThreadCreation)) {
			throw new IllegalStateException("Maximum allowed thread creation has been reached (" + threadCreationCount + " > " + maxThreadCreation + ")");
		}

		// With threadName "Pool" and instanceName "A" every thread is named "Pool [A]"; threads of
		// one factory are not numbered.
		String resolvedName = threadName + ((instanceName == null) ? "" : (" [" + instanceName + "]"));

		Thread thread = new Thread(threadGroup, runnable, resolvedName);

		if (classLoader != null) {
			thread.setContextClassLoader(classLoader);
		}

		if (daemon != null) {
			thread.setDaemon(daemon);
		}

		if (priority != null) {
			thread.setPriority(priority);
		}

		if (uncaughtExceptionHandler != null) {
			thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		}

		return thread;
	}
}
