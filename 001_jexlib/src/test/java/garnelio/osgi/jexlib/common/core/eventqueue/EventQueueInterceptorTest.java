/*
 * Checks that an exception thrown by a task on the event dispatch thread is shown in an error
 * dialog by the exception popup dispatcher, and that the thread keeps dispatching afterwards.
 */
package garnelio.osgi.jexlib.common.core.eventqueue;

import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.core.eventqueue.dispatcher.ExceptionPopupDispatcher;
import garnelio.osgi.jexlib.common.utilities.swing.WindowUtilities;

import java.awt.Toolkit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class EventQueueInterceptorTest {

	/** Exposes pop so the test leaves the system queue as it found it. */
	static class Interceptor extends EventQueueInterceptor {
		void unpush() {
			pop();
		}
	}

	@Test
	public void exceptionOnEdtIsShownAndEdtSurvives() throws Exception {
		final Interceptor queue = new Interceptor();
		queue.addDispatcher(new ExceptionPopupDispatcher());
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					throw new IllegalStateException("boom on the EDT");
				}
			});
			final AtomicBoolean ran = new AtomicBoolean();
			// Queued after the failing task, so its completion shows that the thread got past the
			// exception.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					ran.set(true);
				}
			});
			assertTrue(ran.get());
			final JDialog dialog = WindowUtilities.getErrorDialog();
			assertTrue(dialog.isVisible());
			final String label = WindowUtilities.getAllFromClass(dialog.getContentPane(), JLabel.class).get(0).getText();
			assertTrue(label, label.contains("boom on the EDT"));
			// An answered ping shows that the queue still dispatches.
			assertTrue(PingEventQueue.ping(3, 0, 1000) >= 0);
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					dialog.dispose();
				}
			});
		} finally {
			// Popping restores the system queue even when an assertion fails.
			queue.unpush();
		}
	}
}
