/*
 * Paints forms into images without a window and checks pixel colours under lock overlays.
 * DisabledFormUI is installed through an AbstractLayerComponent whose install and uninstall
 * callbacks switch the lock, with an InfiniteProgress wheel as the layer component. GrayLockableUI
 * is locked, and the test waits for its transition to end through a property change event. Last, a
 * DisabledFormUI locked a second time must show content changed while it was unlocked.
 */
package garnelio.osgi.jexlib.core.swing.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.core.swing.component.wizard.InfiniteProgress;
import garnelio.osgi.jexlib.core.swing.layer.ui.DisabledFormUI;
import garnelio.osgi.jexlib.core.swing.layer.ui.GrayLockableUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.jxlayer.JXLayer;
import org.junit.Test;

public class LockOverlayTest {
	/**
	 * Every image and painted component is 200 by 200, so x=99 is the last red column of the form
	 * and x=190 lies in the white half.
	 */
	private static final int W = 200, H = 200;

	/** A form whose left half is red and right half white. */
	private static JPanel form() {
		final JPanel form = new JPanel() {
			@Override
			protected void paintComponent(final Graphics g) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.RED);
				g.fillRect(0, 0, getWidth() / 2, getHeight());
			}
		};
		return form;
	}

	/** Lays out a hierarchy that has no window. */
	private static void layout(final Container c) {
		// doLayout sets bounds only one level deep, so the method recurses into each child before
		// painting.
		c.doLayout();
		for (final Component child : c.getComponents()) {
			layout((Container) child);
		}
	}

	private static BufferedImage paint(final JComponent c) {
		c.setSize(W, H);
		layout(c);
		final BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		final Graphics g = image.createGraphics();
		c.paint(g);
		g.dispose();
		return image;
	}

	private static int[] rgb(final BufferedImage image, final int x, final int y) {
		final Color c = new Color(image.getRGB(x, y));
		return new int[] { c.getRed(), c.getGreen(), c.getBlue() };
	}

	private static boolean grey(final int[] c) {
		// A pixel counts as grey when red and green, and green and blue, differ by at most 2:
		// (120,121,122) passes, (255,0,0) fails.
		return Math.abs(c[0] - c[1]) <= 2 && Math.abs(c[1] - c[2]) <= 2;
	}

	/** D13: a locked form paints grey and blurred, with the progress wheel over it. */
	@Test
	public void lockedPanelPaintsGreyAndBlurred() throws Exception {
		final DisabledFormUI disabled = new DisabledFormUI();
		final InfiniteProgress progress = new InfiniteProgress("Loading");
		final AbstractLayerComponent overlay = new AbstractLayerComponent() {
			public Component getLayerComponent() {
				return progress;
			}

			public void onInstalledLayerUI() {
				disabled.setLocked(true);
			}

			public void onUninstalledLayerUI() {
				disabled.setLocked(false);
			}

			public ComponentUI getLayerUI() {
				return disabled;
			}
		};
		final JPanel container = new JPanel(new BorderLayout());
		final BufferedImage[] images = new BufferedImage[2];
		SwingUtilities.invokeAndWait(() -> {
			final JPanel form = form();
			container.add(form);
			images[0] = paint(container);
			try {
				// displayLayer replaces the form in the container with a JXLayer, which the checks
				// below read as child 0.
				overlay.displayLayer(form);
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Painted in a later EDT task so anything displayLayer posted to the EDT has already run.
		SwingUtilities.invokeAndWait(() -> images[1] = paint(container));
		assertTrue(overlay.isComponentLayerDisplayed());
		final JXLayer<?> layer = (JXLayer<?>) container.getComponent(0);
		assertSame(progress, layer.getGlassPane().getComponent(0));
		assertEquals("[255, 0, 0]", java.util.Arrays.toString(rgb(images[0], 99, 5)));
		final int[] left = rgb(images[1], 10, 5), edge = rgb(images[1], 99, 5), right = rgb(images[1], 190, 5);
		assertTrue(grey(left) && grey(edge) && grey(right));
		// Blurring mixes the two halves, so the red channel must rise from the left through the
		// edge to the right.
		assertTrue(left[0] < edge[0] && edge[0] < right[0]);
		boolean wheel = false;
		// Stops at the first pixel that is not grey, which the test takes as the progress wheel
		// painted over the grey form.
		for (int x = 0; x < W && !wheel; x++) {
			for (int y = 0; y < H && !wheel; y++) {
				wheel = !grey(rgb(images[1], x, y));
			}
		}
		assertTrue(wheel);

		final GrayLockableUI gray = new GrayLockableUI(50);
		final CountDownLatch done = new CountDownLatch(1);
		gray.addPropertyChangeListener(e -> {
			// Only the event that sets the transition property to false, marking its end, releases
			// the latch.
			if (GrayLockableUI.PROPERTYNAME_EFFECT_TRANSITION.equals(e.getPropertyName()) && Boolean.FALSE.equals(e.getNewValue())) {
				done.countDown();
			}
		});
		final JXLayer<JComponent> grayLayer = new JXLayer<JComponent>(form(), gray);
		SwingUtilities.invokeAndWait(() -> gray.setLocked(true));
		// Waits up to three seconds off the EDT, so the transition can run on the EDT meanwhile.
		assertTrue(done.await(3, TimeUnit.SECONDS));
		SwingUtilities.invokeAndWait(() -> images[0] = paint(grayLayer));
		assertTrue(grey(rgb(images[0], 10, 5)) && grey(rgb(images[0], 190, 5)));

		// Locked again after a change, the form shows its new content.
		final JPanel plain = new JPanel();
		plain.setBackground(Color.WHITE);
		final DisabledFormUI relocked = new DisabledFormUI();
		final JXLayer<JComponent> relockedLayer = new JXLayer<JComponent>(plain, relocked);
		SwingUtilities.invokeAndWait(() -> {
			// The first lock and paint happen while the panel is white; after unlocking and
			// turning it black, the second lock must paint black, so red at the centre must be 0.
			relocked.setLocked(true);
			paint(relockedLayer);
			relocked.setLocked(false);
			plain.setBackground(Color.BLACK);
			relocked.setLocked(true);
			images[0] = paint(relockedLayer);
		});
		assertEquals(0, rgb(images[0], 100, 100)[0]);
	}
}
