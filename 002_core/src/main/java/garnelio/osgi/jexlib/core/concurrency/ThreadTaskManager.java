/*
 * Routes work to three kinds of executor. Ordinary tasks go to a single main executor. Grouped
 * tasks go to one executor per group id, which a factory creates lazily on first use unless one
 * was registered in advance. Delayed tasks wait on a shared scheduler and are then handed to the
 * main executor or to a group's executor. executeExternal chains these paths: it fetches a value
 * on a group thread and then consumes it on the main executor. The throttle executors it creates
 * share the main executor and the scheduler.
 */
package garnelio.osgi.jexlib.core.concurrency;

import garnelio.osgi.jexlib.core.action.Executable;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.core.action.Retrievable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadTaskManager {

	private final Executor mainTaskExecutor;
	private final Factoryable<ExecutorService, String> externalTaskExecutorFactory;

	/**
	 * Every read and write of this map is done while holding its own monitor, because groups can
	 * be looked up or created from any thread.
	 */
	private final Map<String, ExecutorService> externalExecutorMap;
	private final ScheduledExecutorService scheduledExecutorService;

	public ThreadTaskManager(Executor aMainTaskExecutor, Factoryable<ExecutorService, String> anExternalTaskExecutorFactory, ScheduledExecutorService aScheduledExecutorService) {
		mainTaskExecutor = aMainTaskExecutor;
		externalTaskExecutorFactory = anExternalTaskExecutorFactory;
		externalExecutorMap = new HashMap<String, ExecutorService>();
		scheduledExecutorService = aScheduledExecutorService;
	}

	public void execute(Runnable mainTaskRunnable) {
		mainTaskExecutor.execute(mainTaskRunnable);
	}

	public void execute(String externalGroupId, Runnable externalTaskRunnable) {
		getExternalExecutor(externalGroupId).execute(externalTaskRunnable);
	}

	/**
	 * Must be called before any task uses this group id, because getExternalExecutor registers a
	 * factory-made executor on first use, and this method then throws for that id.
	 */
	public void customizeExternalExecutorGroup(String externalGroupId, ExecutorService externalTaskExecutor) throws Exception {
		synchronized (externalExecutorMap) {
			if (isExistingExternalExecutor(externalGroupId)) {
				throw new Exception("External executor group <" + externalGroupId + "> already exists !");
			}

			externalExecutorMap.put(externalGroupId, externalTaskExecutor);
		}
	}

	public boolean isExistingExternalExecutor(String externalGroupId) {
		synchronized (externalExecutorMap) {
			return externalExecutorMap.containsKey(externalGroupId);
		}
	}

	/**
	 * Get-or-create happens inside one synchronized block, so two threads asking for a new group
	 * at the same time share one executor and the factory runs only once for that id.
	 */
	public Executor getExternalExecutor(String externalGroupId) {
		synchronized (externalExecutorMap) {
			ExecutorService externalExecutor = externalExecutorMap.get(externalGroupId);
			if (externalExecutor == null) {
				externalExecutorMap.put(externalGroupId, externalExecutor = externalTaskExecutorFactory.create(externalGroupId));
			}

			return externalExecutor;
		}
	}

	public Executor getMainExecutor() {
		return mainTaskExecutor;
	}

	/*
	 * Execute a task in parallel on another thread to retrieve some data and then send it back to the main thread and
	 * act on it in sequence
	 */
	public <V> void executeExternal(String externalGroupId, final Retrievable<V> externalTaskRetriever, final Executable<V> mainTaskExecutable) {
		// The retriever runs on the group's thread, and its result is captured and passed to a
		// second task queued on the main executor, so mainTaskExecutable always runs there, after
		// get() has returned.
		execute(externalGroupId, new Runnable() {

			@Override
			public void run() {
				final V externalTask = externalTaskRetriever.get();
				execute(new Runnable() {

					@Override
					public void run() {
						mainTaskExecutable.execute(externalTask);
					}
				});
			}
		});
	}

	/**
	 * The scheduler thread only waits for the delay; the task itself then runs on the main
	 * executor, not on the scheduler.
	 */
	public void schedule(final Runnable task, long delay, TimeUnit unit) {
		scheduledExecutorService.schedule(new Runnable() {

			@Override
			public void run() {
				execute(task);
			}
		}, delay, unit);
	}

	/**
	 * After the delay, the group executor is looked up by id, so a group that did not exist yet is
	 * created at that moment.
	 */
	public void schedule(final String externalGroupId, final Runnable task, long delay, TimeUnit unit) {
		scheduledExecutorService.schedule(new Runnable() {

			@Override
			public void run() {
				execute(externalGroupId, task);
			}
		}, delay, unit);
	}

	/**
	 * The delay is in milliseconds; see ThrottleExecutor for how it spaces and drops tasks.
	 */
	public ThrottleExecutor createThrottleExecutor(int delay) {
		return new ThrottleExecutor(delay, mainTaskExecutor, scheduledExecutorService);
	}

	public <K> ThrottleQueueExecutor<K> createThrottleQueueExecutor(int delay) {
		return new ThrottleQueueExecutor<K>(delay, mainTaskExecutor, scheduledExecutorService);
	}

	/**
	 * Stops the scheduler and every group executor created so far; the main executor, which was
	 * passed in, is not shut down here.
	 */
	public void shutdown() {
		scheduledExecutorService.shutdown();
		synchronized (externalExecutorMap) {
			for (ExecutorService externalExecutor : externalExecutorMap.values()) {
				externalExecutor.shutdown();
			}
		}
	}

	public void shutdownNow() {
		scheduledExecutorService.shutdownNow();
		synchronized (externalExecutorMap) {
			for (ExecutorService externalExecutor : externalExecutorMap.values()) {
				externalExecutor.shutdownNow();
			}
		}
	}
}
