/*
 * Extends the gray lockable layer UI so that a locked layer shows a centered "Waiting ..." busy
 * indicator on its glass pane. Unlocking empties the glass pane.
 */
package garnelio.osgi.jexlib.common.swing.component.lockableui;

import garnelio.osgi.jexlib.core.swing.component.wizard.InfiniteProgress;
import garnelio.osgi.jexlib.core.swing.layer.ui.GrayLockableUI;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.SwingUtilities;

public class BusyPainterUI extends GrayLockableUI {
	/** The busyPainter. */
	private final InfiniteProgress busyPainter = new InfiniteProgress("Waiting ...");

	/**
	 * Gets the busypainter.
	 * 
	 * @return the busypainter
	 */
	protected InfiniteProgress getBusyPainter() {
		return busyPainter;
	}

	/** {@inheritDoc} */
	@Override
	public void setLocked(final boolean isLocked) {
		// --- Super call
		super.setLocked(isLocked);

		if (isLocked) {
			// The glass pane is rebuilt later on the event thread. The lock state is checked again
			// there because an unlock can arrive before the queued task runs, and the painter must
			// not be added after it.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (isLocked()) {
						// --- Configure the busy painter
						// --- Remove previous glass pane components
						getLayer().getGlassPane().setLayout(new GridBagLayout());
						// Clearing first drops anything an earlier lock or other code left on the
						// glass pane, so only the painter remains.
						getLayer().getGlassPane().removeAll();
						// Weights of 1.0 with anchor CENTER and fill NONE keep the painter at its
						// preferred size in the middle of the glass pane.
						getLayer()
								.getGlassPane()
								.add(getBusyPainter(),
										new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
												GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
				}
			});
		} else {
			// --- Remove components from the glass pane
			getLayer().getGlassPane().removeAll();
		}
	}
}
