/*
 * Shows JVM heap use as a colored progress bar, with buttons to request garbage collection and to
 * save a heap dump. A Swing timer runs only while the panel is in a displayed hierarchy and calls
 * update on each tick. update reads the Runtime figures in megabytes and sets the bar's text,
 * color and tooltip. Above 95% of the maximum heap it offers to take a snapshot, at most once for
 * all bars. Dumps go through a lazily created proxy to the HotSpot diagnostic bean and are written
 * to a file chosen in a save dialog.
 */
package garnelio.osgi.jexlib.common.swing.component.monitoring;

import com.sun.management.HotSpotDiagnosticMXBean;

import garnelio.osgi.jexlib.common.swing.table.renderer.basic.DefaultProgressBarUI;
import garnelio.osgi.jexlib.common.swing.tools.resources.ImageResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.management.MBeanServer;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class JMemoryBar extends JPanel {
	/**
	 * Static, so it is shared by every bar. It is set the first time the offer is made, so the
	 * critical-memory dialog appears at most once whatever the user answers.
	 */
	private static boolean PROPOSED_MEMORY_DUMP = false;
	private static final String HOTSPOT_BEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";
	/**
	 * volatile so that a thread seeing a non-null value in initHotspotMBean also sees the fully
	 * built proxy.
	 */
	private static volatile HotSpotDiagnosticMXBean hotspotMBean;

	/**
	 * Fractions of the maximum heap at which update changes the bar color. They are tested from
	 * the highest down, and the first match wins.
	 */
	private static final float MAXMEMORY_HALFLIMIT_PERCENTAGE = 0.75f;
	private static final float MAXMEMORY_WARNING_PERCENTAGE = 0.85f;
	private static final float MAXMEMORY_DANGEROUS_PERCENTAGE = 0.90f;
	private static final float MAXMEMORY_CRITICAL_PERCENTAGE = 0.95f;

	/**
	 * 1024 squared, 1048576, turns byte counts into whole megabytes by truncating division.
	 */
	private static final long MEGABYTE_DIVIDER = (long) Math.pow(1024.0, 2);

	private final Timer timer;

	private final JProgressBar progressBar = new JProgressBar();

	private final Color defaultForeground;

	private final JButton garbageButton;

	private final JButton dumpButton;

	/**
	 * Instantiates a new j memory bar.
	 */
	public JMemoryBar() {
		this(250);
	}

	/**
	 * Instantiates a new j memory bar.
	 * 
	 * @param refreshDelay
	 *            the refresh delay
	 */
	public JMemoryBar(final int refreshDelay) {
		// Swing timers fire on the event thread, so update can touch components directly. The
		// delay is in milliseconds and is 250 with the no-argument constructor.
		timer = new Timer(refreshDelay, new LocalMemoryUpdateTimer());
		defaultForeground = progressBar.getForeground();

		garbageButton = new JButton(new AbstractAction() {
			{
				putValue(Action.SMALL_ICON, ImageResourceManager.getIcon("16/trash-empty_16.png"));
			}

			@Override
			public void actionPerformed(final ActionEvent ev) {
				final Cursor oldCursor = getCursor();
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				// The five gc calls are only requests to the JVM. They run on the event thread, so
				// the UI does not repaint until they return.
				for (int i = 0; i < 5; i++)
					Runtime.getRuntime().gc();
				setCursor(oldCursor);
			}
		});

		dumpButton = new JButton(new AbstractAction() {
			{
				putValue(Action.SMALL_ICON, ImageResourceManager.getIcon("16/heapdump_16.png"));
			}

			@Override
			public void actionPerformed(final ActionEvent ev) {
				displayHeapFileChooser();
			}
		});
		initComponents();
	}

	/**
	 * Initialise les composants.
	 */
	private void initComponents() {
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(160, 16));
		progressBar.setMinimumSize(new Dimension(120, 16));
		// Text over the filled part turns black while the bar is orange. Every other color keeps
		// the default selection foreground.
		progressBar.setUI(new DefaultProgressBarUI() {
			@Override
			protected Color getSelectionBackground() {
				return super.getSelectionBackground();
			}

			@Override
			protected Color getSelectionForeground() {
				if (progressBar.getForeground().equals(Color.ORANGE))
					return Color.BLACK;
				else
					return super.getSelectionForeground();
			}
		});

		// An initial delay of 0 runs the first update as soon as the timer starts. Coalescing
		// folds queued ticks into one if the event thread falls behind.
		timer.setInitialDelay(0);
		timer.setRepeats(true);
		timer.setCoalesce(true);

		final JPanel controlPane = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
		controlPane.setBorder(BorderFactory.createEmptyBorder());

		garbageButton.setFocusable(false);
		garbageButton.setFocusPainted(false);
		garbageButton.setBorderPainted(false);
		garbageButton.setMargin(new Insets(0, 2, 0, 2));
		// Clicks within 500 ms of the previous one are ignored, so a double click does not queue a
		// second round of collections.
		garbageButton.setMultiClickThreshhold(500);

		dumpButton.setFocusable(false);
		dumpButton.setFocusPainted(false);
		dumpButton.setBorderPainted(false);
		dumpButton.setMargin(new Insets(0, 2, 0, 2));

		controlPane.add(garbageButton);
		controlPane.add(dumpButton);

		setLayout(new BorderLayout());
		add(progressBar, BorderLayout.CENTER);
		add(controlPane, BorderLayout.EAST);
	}

	/** {@inheritDoc} */
	@Override
	public void addNotify() {
		super.addNotify();
		// restart rather than start resets the delay if the panel is added again. The stop in
		// removeNotify keeps a detached bar from polling.
		timer.restart();
	}

	/** {@inheritDoc} */
	@Override
	public void removeNotify() {
		timer.stop();
		super.removeNotify();
	}

	/**
	 * Update.
	 */
	private void update() {
		// All three figures are truncated to megabytes, and used is total minus free. Example: a
		// 512 MB heap with 100.7 MB free gives 512 - 100 = 412M.
		final int totalMemory = (int) (Runtime.getRuntime().totalMemory() / MEGABYTE_DIVIDER);
		final int usedMemory = totalMemory - (int) (Runtime.getRuntime().freeMemory() / MEGABYTE_DIVIDER);
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / MEGABYTE_DIVIDER);

		progressBar.setString(new StringBuilder().append(usedMemory).append("M / ").append(totalMemory).append("M")
				.toString());

		// Worked example with max 1000M: used 960 is black and triggers the offer, 920 is dark
		// red, 870 red and 800 orange. Exactly 750 keeps the default color because every test is
		// strictly greater.
		if (usedMemory > maxMemory * MAXMEMORY_CRITICAL_PERCENTAGE) {
			progressBar.setForeground(Color.BLACK);
			proposeMemorySnapshot(usedMemory);
		} else if (usedMemory > maxMemory * MAXMEMORY_DANGEROUS_PERCENTAGE) {
			progressBar.setForeground(Color.RED.darker().darker());
		} else if (usedMemory > maxMemory * MAXMEMORY_WARNING_PERCENTAGE) {
			progressBar.setForeground(Color.RED);
		} else if (usedMemory > maxMemory * MAXMEMORY_HALFLIMIT_PERCENTAGE) {
			progressBar.setForeground(Color.ORANGE);
		} else {
			progressBar.setForeground(defaultForeground);
		}

		// The value is used memory on a range of 0 to total with extent 0. The bar therefore fills
		// against the current heap size, not the maximum, while the tooltip percentage uses the
		// maximum.
		progressBar.getModel().setRangeProperties(usedMemory, 0, 0, totalMemory, false);

		// The percentage is against the maximum heap and truncated: 412 of 1000 gives 41%.
		setToolTipText(new StringBuilder().append("Heap Size: ").append(usedMemory).append("M of total: ")
				.append(totalMemory).append("M , Max: ").append(maxMemory).append("M (")
				.append((int) ((usedMemory / (float) maxMemory) * 100)).append("%)").toString());
	}

	private class LocalMemoryUpdateTimer implements ActionListener {
		/** {@inheritDoc} */
		@Override
		public void actionPerformed(ActionEvent e) {
			update();
		}
	}

	/**
	 * Checked exceptions from the bean are wrapped in RuntimeException, while unchecked ones pass
	 * through unchanged.
	 */
	static void dumpHeap(final File file) {
		initHotspotMBean();
		try {
			// The second argument true asks the JVM to dump only live objects, which forces a full
			// collection first.
			// The diagnostic bean writes only to names ending in .hprof, so the extension is added
			// when the chosen name lacks it.
			hotspotMBean.dumpHeap(file.getPath().endsWith(".hprof") ? file.getPath() : file.getPath() + ".hprof", true);
		} catch (final RuntimeException re) {
			throw re;
		} catch (final Exception exp) {
			throw new RuntimeException(exp);
		}
	}

	/**
	 * Double-checked: the lock is taken only while the proxy is still null, and the inner check
	 * stops two threads from both creating one.
	 */
	private static void initHotspotMBean() {
		if (hotspotMBean == null) {
			synchronized (JMemoryBar.class) {
				if (hotspotMBean == null) {
					hotspotMBean = getHotspotMBean();
				}
			}
		}
	}

	private static HotSpotDiagnosticMXBean getHotspotMBean() {
		try {
			final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			// Builds a proxy to the platform bean named by HOTSPOT_BEAN_NAME. A checked failure
			// such as an I/O error is wrapped in RuntimeException.
			final HotSpotDiagnosticMXBean bean = ManagementFactory.newPlatformMXBeanProxy(server, HOTSPOT_BEAN_NAME,
					HotSpotDiagnosticMXBean.class);
			return bean;
		} catch (final RuntimeException re) {
			throw re;
		} catch (final Exception exp) {
			throw new RuntimeException(exp);
		}
	}

	private void displayHeapFileChooser() {
		final JFileChooser fileChooser = new JFileChooser();
		// The suggested name is today's date as yyyyMMdd followed by a fixed suffix and the .hprof
		// extension.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		final File dumpFile = new File(new StringBuilder().append(sdf.format(new Date())).append("-galahad_HeapDump")
				.append(".hprof").toString());
		fileChooser.setSelectedFile(dumpFile);
		// If the dump fails, any Throwable, including an Error, is rethrown wrapped and the
		// success message is not shown.
		if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			try {
				JMemoryBar.dumpHeap(fileChooser.getSelectedFile());
				JOptionPane.showMessageDialog(null, "Application memory snapshot done !", "Memory snapshot",
						JOptionPane.INFORMATION_MESSAGE);
			} catch (final Throwable t) {
				throw new RuntimeException("Application memory snapshot failed !", t);
			}
		}
	}

	private void proposeMemorySnapshot(int memoryUsed) {
		// The flag is set before the modal dialog opens, so timer ticks that still fire while it
		// is open do not open another.
		if (!PROPOSED_MEMORY_DUMP) {
			PROPOSED_MEMORY_DUMP = true;
			final int snapshot = JOptionPane
					.showConfirmDialog(
							null,
							new StringBuilder()
									.append("Your application seems to use a large amount of memory")
									.append(System.lineSeparator())
									.append(memoryUsed)
									.append(" MBytes will be needed to store the memory dump and it will freeze the application for a few minutes.")
									.append(System.lineSeparator())
									.append("Do you want to take a snapshot for later memory analysis ?").toString(),
							"Potential memory leak detection", JOptionPane.YES_NO_OPTION);
			// Only Yes leads to the file chooser. No or closing the dialog ends the offer for
			// good, because the flag stays set.
			if (snapshot == JOptionPane.YES_OPTION)
				displayHeapFileChooser();
		}
	}
}
