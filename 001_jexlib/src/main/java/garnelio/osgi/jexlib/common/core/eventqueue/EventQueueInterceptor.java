/*
 * Replaces the AWT queue's dispatch step so that registered dispatchers see every event. All
 * beforeDispatching hooks run first, then the normal dispatch. If dispatch throws, the throwable
 * is caught and passed to every onException hook. The afterDispatching hooks then run as well.
 */
package garnelio.osgi.jexlib.common.core.eventqueue;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventQueueInterceptor extends EventQueue
{

  /**
   * Copy-on-write, so a hook can add or remove dispatchers while a loop over this list is running
   * without a ConcurrentModificationException.
   */
  List<EventQueueDispatcher> interceptors = new CopyOnWriteArrayList<EventQueueDispatcher>();


  public void addDispatcher(EventQueueDispatcher eventQueueInterceptor)
  {
    this.interceptors.add(eventQueueInterceptor);
  }

  public void removeDispatcher(EventQueueDispatcher eventQueueInterceptor)
  {
    this.interceptors.remove(eventQueueInterceptor);
  }

  @Override
  protected void dispatchEvent(AWTEvent event)
  {

    for (EventQueueDispatcher eqi : interceptors)
    {
      eqi.beforeDispatching(event);
    }
    try
    {
      super.dispatchEvent(event);
    }
    catch (Throwable e)
    {
      for (EventQueueDispatcher eqi : interceptors)
      {
        eqi.onException(event, e);
      }
    }

    for (EventQueueDispatcher eqi : interceptors)
    {
      eqi.afterDispatching(event);
    }

  }

}
