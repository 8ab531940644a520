/*
 * Measures how long tasks wait before the event dispatch thread runs them. ping submits iteration
 * tasks one at a time, optionally sleeping between them. Each task adds the nanoseconds between
 * its submission and its execution to a shared total and counts down a latch. ping returns the
 * mean delay in whole milliseconds.
 */
package garnelio.osgi.jexlib.common.core.eventqueue;

import garnelio.osgi.jexlib.core.type.mutable.MutableLong;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PingEventQueue
{

  public static long ping(int iteration, int iterationSleepMs, long maxSleepMs) throws InterruptedException
  {
    // A zero or negative iteration returns 0 at once, which also keeps the final division from
    // dividing by zero.
    if (iteration > 0)
    {
      // Running sum of nanosecond delays; every task adds its own delay and prints the total so
      // far.
      final MutableLong totalTime = new MutableLong();


      // Counted down once per task that actually ran; awaited at the end.
      final CountDownLatch latch = new CountDownLatch(iteration);

      for (int i = 0; i < iteration; i++)
      {
        try
        {
          // Taken before submission, so the measured delay includes the time the task spent
          // queued.
          final long current = System.nanoTime();
          // invokeAndWait from the dispatch thread would throw, so there the task runs directly.
          if (EventQueue.isDispatchThread())
          {
            new Runnable() {

              @Override
              public void run()
              {
                totalTime.increment(System.nanoTime() - current);
                System.out.println(totalTime);
                latch.countDown();
              }

            }.run();
          }
          else
          {
            EventQueue.invokeAndWait(new Runnable() {

              @Override
              public void run()
              {
                totalTime.increment(System.nanoTime() - current);
                System.out.println(totalTime);
                latch.countDown();
              }

            });
          }
        }
        catch (InterruptedException e1)
        {
          e1.printStackTrace();
        }
        catch (InvocationTargetException e1)
        {
          e1.printStackTrace();
        }
        if (i < iteration)
        {
          // A zero or negative sleep submits the tasks back to back.
          if (iterationSleepMs > 0)
          {
            try
            {
              Thread.sleep(iterationSleepMs);
            }
            catch (InterruptedException e)
            {
              e.printStackTrace();
            }
          }
        }
      }

      // Waits up to maxSleepMs for tasks that have not counted down; with zero or less, the result
      // is computed without waiting.
      if (maxSleepMs > 0)
      {
        latch.await(maxSleepMs, TimeUnit.MILLISECONDS);
      }
      // Converts to milliseconds, then averages. For example, 7,000,000 ns over 3 iterations gives
      // 7 / 3 = 2 ms; both integer divisions truncate.
      return totalTime.get() / 1000000 / iteration;
    }
    return 0;
  }

}
