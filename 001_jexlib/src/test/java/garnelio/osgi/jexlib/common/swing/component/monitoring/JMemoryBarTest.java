/*
 * Shows a JMemoryBar in a frame and checks two things. The progress bar's text must read as two
 * megabyte figures, and clicking the second button must write a heap dump, through a file chooser,
 * to a .hprof file in the temporary folder. waitForDialog finds the dialogs the bar opens by
 * polling the showing windows. Clicks that open modal dialogs go through invokeLater, so the test
 * thread stays free to answer them.
 */
package garnelio.osgi.jexlib.common.swing.component.monitoring;

import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.utilities.swing.WindowUtilities;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JMemoryBarTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsMemoryAndDumpsHeap() throws Exception {
		final AtomicReference<JMemoryBar> bar = new AtomicReference<JMemoryBar>();
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			bar.set(new JMemoryBar(50));
			frame.add(bar.get());
			frame.pack();
			frame.setVisible(true);
		});
		try {
			final JProgressBar progress = WindowUtilities.getAllFromClass(bar.get(), JProgressBar.class).get(0);
			// An empty invokeAndWait lets the events queued so far run before the string is read.
			SwingUtilities.invokeAndWait(() -> { });
			// The string must look like 123M / 456M, and the actual text is given as the failure
			// message.
			assertTrue(progress.getString(), progress.getString().matches("\\d+M / \\d+M"));

			final List<JButton> buttons = WindowUtilities.getAllFromClass(bar.get(), JButton.class);
			// The first button is clicked and waited for. The second opens a modal file chooser,
			// so it is clicked through invokeLater, since invokeAndWait would block until the
			// dialog closed.
			SwingUtilities.invokeAndWait(() -> buttons.get(0).doClick());
			SwingUtilities.invokeLater(() -> buttons.get(1).doClick());
			// The name typed lacks the extension: the dump still goes to a .hprof file
			final JFileChooser chooser = WindowUtilities.getAllFromClass(waitForDialog(JFileChooser.class), JFileChooser.class).get(0);
			// Queued with invokeLater, this runs inside the chooser's modal event loop, which
			// keeps dispatching events while the dialog is open.
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(new File(folder.getRoot(), "snapshot"));
				chooser.approveSelection();
			});
			// A message dialog follows the dump. It is closed so the test can end before the file
			// is checked.
			final JDialog done = waitForDialog(JOptionPane.class);
			SwingUtilities.invokeAndWait(() -> done.dispose());
			final File dump = new File(folder.getRoot(), "snapshot.hprof");
			// File.length returns 0 for a missing file, so this checks both that the file exists
			// and that it has content.
			assertTrue(dump.length() > 0);
		} finally {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	/**
	 * Polls all windows up to 100 times, 50 ms apart, about five seconds in all, for a showing
	 * JDialog that contains a component of the given class. If none appears it fails, naming that
	 * class.
	 */
	private static JDialog waitForDialog(Class<?> content) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()
						&& !WindowUtilities.getAllFromClass((JDialog) window, content).isEmpty()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + content.getSimpleName());
	}
}
