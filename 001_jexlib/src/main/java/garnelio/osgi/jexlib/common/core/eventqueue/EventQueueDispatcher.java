/*
 * Callback contract for hooks that run before each AWT event dispatch, after it, and when it
 * fails.
 */
package garnelio.osgi.jexlib.common.core.eventqueue;

import java.awt.AWTEvent;

public interface EventQueueDispatcher
{

  void beforeDispatching(AWTEvent event);

  void afterDispatching(AWTEvent event);

  void onException(AWTEvent event, Throwable e);

}
