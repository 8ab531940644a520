/*
 * Creates threads in a fixed group with a fixed base name and optional settings. The chained
 * setters only store values, and newThread applies each one that is not null to every thread it
 * builds afterwards, so a setter called later affects only threads created after that call.
 */
package garnelio.osgi.jexlib.core.concurrency;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

	private final ThreadGroup threadGroup;
	private final String threadName;
	/**
	 * Optional suffix: with base name "Worker" and instance "db", threads are named "Worker [db]";
	 * if it is null, the name is just "Worker".
	 */
	private String instanceName;
	private ClassLoader classLoader;
	/**
	 * Boxed so that null means "keep the Thread default", which the constructor inherits from the
	 * creating thread.
	 */
	private Boolean daemon;
	private Integer priority;
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	public NamedThreadFactory(ThreadGroup aThreadGroup, String aThreadName) {
		threadGroup = aThreadGroup;
		threadName = aThreadName;
	}

	public NamedThreadFactory setInstanceName(String anInstanceName) {
		instanceName = anInstanceName;
		return this;
	}

	public NamedThreadFactory setContextClassLoader(ClassLoader aClassLoader) {
		classLoader = aClassLoader;
		return this;
	}

	public NamedThreadFactory setDaemon(Boolean isDaemon) {
		daemon = isDaemon;
		return this;
	}

	public NamedThreadFactory setPriority(Integer aPriority) {
		priority = aPriority;
		return this;
	}

	public NamedThreadFactory setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler anUncaughtExceptionHandler) {
		uncaughtExceptionHandler = anUncaughtExceptionHandler;
		return this;
	}

	@Override
	public Thread newThread(Runnable runnable) {
		Thread thread = new Thread(threadGroup, runnable, threadName + (instanceName == null ? "" : (" [" + instanceName + "]")));
		if (classLoader != null) {
			thread.setContextClassLoader(classLoader);
		}
		if (daemon != null) {
			thread.setDaemon(daemon);
		}
		if (priority != null) {
			// Thread.setPriority throws IllegalArgumentException outside 1 to 10 and lowers the
			// value to the group's maximum.
			thread.setPriority(priority);
		}
		if (uncaughtExceptionHandler != null) {
			thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		}

		return thread;
	}
}
