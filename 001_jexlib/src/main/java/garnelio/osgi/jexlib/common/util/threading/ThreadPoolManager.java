package garnelio.osgi.jexlib.common.util.threading;

import garnelio.osgi.jexlib.common.utilities.SystemUtilities;
import garnelio.osgi.jexlib.core.type.KeyValue;
import garnelio.osgi.jexlib.core.type.tuple.DoubleTuple;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    
    /**
     * Fixed pool sized to the processor count with an unbounded queue, so execute never rejects
     * and extra tasks wait in line.
     */
    private static final ThreadPoolExecutor executorTimer = new ThreadPoolExecutor(SystemUtilities.getProcessorCount(), SystemUtilities.getProcessorCount(), 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    private static final ThreadPoolExecutor executorEDTTimer;
    private static final ScheduledThreadPoolExecutor scheduledExecutorTimer = new ScheduledThreadPoolExecutor(SystemUtilities.getProcessorCount());
    private static final ScheduledThreadPoolExecutor scheduledExecutorEDTTimer;
    
    static {
        // Single-thread pools: the EDT variants only hand work to the event queue, so one thread
        // keeps their order.
        scheduledExecutorEDTTimer = new ScheduledThreadPoolExecutor(1);
        executorEDTTimer = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
    
    public static final int DEFAULT_THROTTLING_TIMER = 200;
    
    public static int getMTExecutorCount() {
        return executorTimer.getActiveCount();
    }
    
    public static int getMTExecutorQueueSize() {
        return executorTimer.getQueue().size();
    }
    
    
    public static int getEDTExecutorCount() {
        return executorEDTTimer.getActiveCount();
    }
    
    public static int getEDTExecutorQueueSize() {
        return executorEDTTimer.getQueue().size();
    }
    
    
    public static int getMTSchedulerCount() {
        return scheduledExecutorTimer.getActiveCount();
    }
    
    public static int getMTSchedulerQueueSize() {
        return scheduledExecutorTimer.getQueue().size();
    }
    
    
    public static int getEDTSchedulerCount() {
        return scheduledExecutorEDTTimer.getActiveCount();
    }
    
    public static int getEDTSchedulerQueueSize() {
        return scheduledExecutorEDTTimer.getQueue().size();
    }
    
    
    /**
     * Execute a task with the ThreadPool
     *
     * @param aCommand        a runnable
     * @param isExecutedOnEDT if true will execute the task in the EDT
     */
    public static void executeTask(Runnable aCommand, boolean isExecutedOnEDT) {
        // With isExecutedOnEDT set, the task bypasses every pool here and goes straight to the AWT
        // event queue.
        if (isExecutedOnEDT)
            EventQueue.invokeLater(aCommand);
        else
            executorTimer.execute(aCommand);
    }
    
    /**
     * Wait a certain amount of time then execute the task on the ThreadPool
     *
     * @param aCommand        a runnable
     * @param aDelay          a delay
     * @param aTimeUnit       a time unit
     * @param isExecutedOnEDT if true will execute the task in the EDT
     */
    public static void scheduleTask(final Runnable aCommand, long aDelay, TimeUnit aTimeUnit, boolean isExecutedOnEDT) {
        if (isExecutedOnEDT) {
            // The timer thread only waits out the delay; the command itself runs later on the
            // event dispatch thread.
            scheduledExecutorEDTTimer.schedule(new Runnable() {
                @Override
                public void run() {
                    EventQueue.invokeLater(aCommand);
                }
            }, aDelay, aTimeUnit);
        } else {
            scheduledExecutorTimer.schedule(aCommand, aDelay, aTimeUnit);
        }
    }
    
    public static ThrottledExecutor getThrottledExecutor() {
        return new ThrottledExecutor(DEFAULT_THROTTLING_TIMER);
    }
    
    public static <K> ThrottledQueueExecutor<K> getThrottleQueuedExecutor() {
        return new ThrottledQueueExecutor<K>(DEFAULT_THROTTLING_TIMER);
    }
    
    public static ScheduledExecutor getScheduleExecutor(Runnable command, boolean isEDT) {
        return new ScheduledExecutor(command, isEDT);
    }
    
    /**
     * Throttled executor, will compute a wait period avoiding to execute new runnables within the specified timeout
     */
    public static class ThrottledExecutor implements Executor {
        private long delay;
        long lastExecTime = 0;
        boolean allowNewSchedule = true;
        
        /**
         * Contruct a throttled executor
         *
         * @param aDelay the amount of time between each runnable execution
         */
        ThrottledExecutor(long aDelay) {
            setDelay(aDelay);
        }
        
        /**
         * Set the delay between the execution of each runnable;
         *
         * @param aDelay
         */
        public synchronized void setDelay(long aDelay) {
            delay = aDelay;
        }
        
        /**
         * Get the configured wait period
         *
         * @return the wait period
         */
        public synchronized long getDelay() {
            return delay;
        }
        
        private final void internalExecute(final Runnable aCommand, boolean isEDT) {
            // Interval is measured from the start of the last run; e.g. delay 200, last run 50 ms
            // ago, so the next waits 150 ms.
            long origin = System.currentTimeMillis();
            long interval = origin - lastExecTime;
            
            // A command is pending: this one is discarded, not deferred.
            if (!allowNewSchedule) return;
            
            Runnable runMethod = new Runnable() {
                
                @Override
                public void run() {
                    // These fields are written from a pool or EDT thread without holding the
                    // executor lock.
                    lastExecTime = System.currentTimeMillis();
                    // Reopened before the command runs, so a new submit may be accepted while the
                    // command is still executing.
                    allowNewSchedule = true;
                    aCommand.run();
                }
            };
            
            allowNewSchedule = false;
            
            
            // Equal to the delay still goes through the scheduler, with a zero wait.
            if (interval > delay) {
                executeTask(runMethod, isEDT);
            } else {
                scheduleTask(runMethod, (delay - interval), TimeUnit.MILLISECONDS, isEDT);
                
                
            }
        }
        
        
        /**
         * Execute a command in a EDT aware threadpool. The JRE ThreadPool is used
         *
         * @param aCommand
         */
        @Override
        public synchronized void execute(final Runnable aCommand) {
            internalExecute(aCommand, false);
        }
        
        /**
         * Execute a command in the EDT
         *
         * @param aCommand
         */
        public synchronized void executeInEDT(final Runnable aCommand) {
            internalExecute(aCommand, true);
        }
    }
    
    /**
     * <p> throttled executor, will compute a wait period avoiding to execute new runnables within the specified timeout</p> <p>The queue will see to it that only <b>new</b> runnable are added to the queue
     * only if the runnable itself and the runnable queued are not equal</p>
     */
    public static class ThrottledQueueExecutor<K> {
        final LinkedHashSet<KeyValue<K, DoubleTuple<Runnable, Boolean>>> executorQueue = new LinkedHashSet<KeyValue<K, DoubleTuple<Runnable, Boolean>>>();
        private long delay;
        boolean allowNewSchedule;
        
        
        /**
         * Contruct a throttled executor
         *
         * @param aDelay the amount of time between each runnable execution
         */
        ThrottledQueueExecutor(long aDelay) {
            setDelay(aDelay);
            allowNewSchedule = true;
        }
        
        /**
         * Set the delay between the execution of each runnable;
         *
         * @param aDelay
         */
        public synchronized void setDelay(long aDelay) {
            delay = aDelay;
        }
        
        /**
         * Get the configured wait period
         *
         * @return the wait period
         */
        public synchronized long getDelay() {
            return delay;
        }
        
        final synchronized void internalExecute() {
            // One entry is in flight at a time; its completion calls this again to take the next.
            if (!allowNewSchedule) return;
            
            Iterator<KeyValue<K, DoubleTuple<Runnable, Boolean>>> iterator = executorQueue.iterator();
            if (iterator.hasNext()) {
                allowNewSchedule = false;
                final KeyValue<K, DoubleTuple<Runnable, Boolean>> queueIt = iterator.next();
                
                Runnable runner = new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        
                        // The entry may have been removed by clearQueue or removeQueue during the
                        // wait; then it is skipped but the chain continues.
                        boolean removed;
                        synchronized (ThrottledQueueExecutor.this) {
                            removed = executorQueue.remove(queueIt);
                        }
                        try {
                            if (removed) {
                                queueIt.getValue().getFirstValue().run();
                            }
                        } finally {
                            allowNewSchedule = true;
                            internalExecute();
                        }
                    }
                };
                // The delay is always waited in full before each entry, even the first one on an
                // idle queue.
                scheduleTask(runner, delay, TimeUnit.MILLISECONDS, queueIt.getValue().getSecondValue());
            } else {
                // Empty queue: the chain stops until the next add restarts it.
                allowNewSchedule = true;
            }
        }
        
        public synchronized void clearQueue() {
            executorQueue.clear();
        }
        
        public synchronized void removeQueue(K key) {
            // Relies on KeyValue equality ignoring the value, so only the key picks the entry.
            executorQueue.remove(new KeyValue<K, Runnable>(key, null));
        }
        
        public synchronized void executeQueue(K key, final Runnable aCommand) {
            executorQueue.add(new KeyValue<K, DoubleTuple<Runnable, Boolean>>(key, new DoubleTuple<Runnable, Boolean>(aCommand, false)));
            
            internalExecute();
        }
        
        /**
         * Queue a command to be executed in the EDT
         *
         * @param aCommand
         */
        public synchronized void executeInEDTQueue(K key, final Runnable aCommand) {
            executorQueue.add(new KeyValue<K, DoubleTuple<Runnable, Boolean>>(key, new DoubleTuple<Runnable, Boolean>(aCommand, true)));
            internalExecute();
        }
        
        
    }
    
    /**
     * <p>SchedulerExecutor, execute a runnable in the system threadpool. A single instance is never scheduled twice at the same time</p>
     */
    public static class ScheduledExecutor {
        private final ScheduledThreadPoolExecutor executor;
        private ScheduledFuture runInstance;
        private final Runnable command;
        private long initialDelay;
        private long periodicDelay;
        private TimeUnit timeUnit;
        private boolean fixedDelay;
        boolean repeats;
        boolean isScheduled;
        private final ComponentListener componentListener;
        private Component component;
        
        
        ScheduledExecutor(final Runnable aCommand, boolean isEDT) {
            if (isEDT) {
                executor = scheduledExecutorEDTTimer;
                command = new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            // invokeAndWait blocks the single EDT scheduler thread until the
                            // command finishes, so EDT runs never overlap.
                            EventQueue.invokeAndWait(aCommand);
                        } catch (InterruptedException e) {
                            System.err.println(e);
                        } catch (InvocationTargetException e) {
                            System.err.println(e.getCause());
                        } finally {
                            // One-shot runs clear the flag themselves so start can be called again
                            // afterwards.
                            if (!repeats) isScheduled = false;
                        }
                        
                    }
                };
            } else {
                executor = scheduledExecutorTimer;
                command = new Runnable() {
                    
                    @Override
                    public void run() {
                        aCommand.run();
                        if (!repeats) isScheduled = false;
                    }
                };
            }
            componentListener = new ComponentAdapter() {
                
                @Override
                public void componentShown(ComponentEvent e) {
                    System.out.println("component shown");
                    // Showing the component restarts the schedule with the current settings, and
                    // hiding it stops it.
                    restart();
                }
                
                @Override
                public void componentHidden(ComponentEvent e) {
                    System.out.println("component hidden");
                    stop();
                }
            };
            repeats = false;
            initialDelay = 0;
            periodicDelay = 0;
            fixedDelay = false;
            timeUnit = TimeUnit.MILLISECONDS;
            isScheduled = false;
            
        }
        
        
        /**
         * set this executor to work only when the component passed is visible
         *
         * @param aComponent the component
         */
        public synchronized void setComponentLink(Component aComponent) {
            if (component != null) {
                component.removeComponentListener(componentListener);
            }
            component = aComponent;
            // A null component throws here after the previous link has already been removed.
            component.addComponentListener(componentListener);
        }
        
        /**
         * Remove any link between the executor and a component
         */
        public synchronized void clearComponentLink() {
            if (component != null) {
                component.removeComponentListener(componentListener);
                component = null;
            }
        }
        
        /**
         * Execute the command on the system threadpool
         */
        public synchronized void execute() {
            // Runs once at once on the shared multithreaded scheduler, whatever isEDT was, and
            // without touching isScheduled.
            scheduledExecutorTimer.execute(command);
        }
        
        
        /**
         * Set the delays
         *
         * @param anInitialDelay the initial delay, that's the amount of time the scheduler must wait to start the service
         * @param aPeriodicDelay the delay you want to wait between each service call
         * @param aTimeUnit      the time unit of the delays
         */
        public synchronized void setDelays(long anInitialDelay, long aPeriodicDelay, TimeUnit aTimeUnit) {
            timeUnit = aTimeUnit;
            initialDelay = anInitialDelay;
            periodicDelay = aPeriodicDelay;
        }
        
        /**
         * Get the initial delay
         *
         * @return the initial delay
         */
        public synchronized long getInitialDelay() {
            return initialDelay;
        }
        
        /**
         * Get the configured period delay
         *
         * @return the periodic delay
         */
        public synchronized long getPeriodicDelay() {
            return periodicDelay;
        }
        
        /**
         * Get the configured delays time units
         *
         * @return the time unit of the delays
         */
        public synchronized TimeUnit getTimeUnit() {
            return timeUnit;
        }
        
        /**
         * Set whether recurring calls will trigger periodically on every scheduled call or use a fixed delay
         * <p/>
         * <p>If set true, each executions are compute as soon as the pending one is completed, if set false, executions times are compute as if the application hadn't be slow</p>
         *
         * @param aFixedDelay
         * @see java.util.concurrent.ScheduledThreadPoolExecutor#scheduleAtFixedRate(Runnable, long, long, java.util.concurrent.TimeUnit)
         * @see java.util.concurrent.ScheduledThreadPoolExecutor#scheduleWithFixedDelay(Runnable, long, long,
         * java.util.concurrent.TimeUnit)
         */
        public synchronized void setFixedDelay(boolean aFixedDelay) {
            fixedDelay = aFixedDelay;
        }
        
        /**
         * Set whether the scheduled executor is a single turn or recurrent
         *
         * @param aRepeat if true recurrent, if false a single turn
         */
        public synchronized void setRepeats(boolean aRepeat) {
            repeats = aRepeat;
        }
        
        /**
         * Get whether this scheduled executor is a recurrent call or a single turn
         *
         * @return true if recurrent, false if not
         */
        public synchronized boolean isRepeats() {
            return repeats;
        }
        
        /**
         * Get whether this scheduler is actually scheduled
         *
         * @return true: this is in the queue, false: this TimerTask is not yet scheduled or has terminated
         */
        public synchronized boolean isScheduled() {
            return isScheduled;
        }
        
        /**
         * Start the scheduled executor with the given parameters
         */
        public synchronized void start() {
            // Calling start while scheduled does nothing; restart is needed for new delays or
            // modes to take effect.
            if (!isScheduled) {
                // Set before the delay check, so a rejected periodic delay leaves the flag true
                // until stop.
                isScheduled = true;
                if (repeats) {
                    // Repeating schedules need a period above zero; one-shot ones ignore
                    // periodicDelay.
                    if (periodicDelay <= 0) throw new IllegalArgumentException("Periodic delay must be greater than 0");
                    
                    if (fixedDelay) {
                        runInstance = executor.scheduleWithFixedDelay(command, initialDelay, periodicDelay, timeUnit);
                    } else {
                        runInstance = executor.scheduleAtFixedRate(command, initialDelay, periodicDelay, timeUnit);
                    }
                } else {
                    runInstance = executor.schedule(command, initialDelay, timeUnit);
                }
            }
        }
        
        /**
         * Stop the running instances;
         */
        public synchronized void stop() {
            if (isScheduled) isScheduled = false;
            if (runInstance != null) {
                // false lets a run already in progress finish; only future runs are cancelled.
                runInstance.cancel(false);
            }
            // Removes cancelled tasks from the shared queue so the queue-size counters do not
            // include them.
            executor.purge();
        }
        
        /**
         * Restart the instance on already configured parameters. Will call a stop followed by a start
         *
         * @see #stop()
         * @see #start()
         * @see #setDelays(long, long, java.util.concurrent.TimeUnit)
         * @see #setFixedDelay(boolean)
         */
        public synchronized void restart() {
            stop();
            start();
        }
    }
    
    
}
