/*
 * Reports exceptions thrown during event dispatch, either through WindowUtilities.showError or as
 * a stack trace on standard error, depending on a flag that starts out true. The before and after
 * hooks do nothing.
 */
package garnelio.osgi.jexlib.common.core.eventqueue.dispatcher;

import garnelio.osgi.jexlib.common.core.eventqueue.EventQueueDispatcher;
import garnelio.osgi.jexlib.common.utilities.swing.WindowUtilities;

import java.awt.AWTEvent;

public class ExceptionPopupDispatcher implements EventQueueDispatcher
{

  @Override
  public void afterDispatching(AWTEvent event)
  {}

  @Override
  public void beforeDispatching(AWTEvent event)
  {}

  private boolean createPopupError = true;

  public void setCreatePopupError(boolean popup)
  {
    this.createPopupError = popup;
  }

  @Override
  public void onException(AWTEvent event, Throwable exception)
  {
    if (createPopupError)
    {
      WindowUtilities.showError(exception);
    }
    else
    {
      exception.printStackTrace(System.err);
    }
  }

}
