/*
 * Shows the splash screen with a colour and a blank 64x64 image and expects it to be showing and
 * non-opaque. It then closes it and expects the static splashScreen field cleared and the window
 * no longer displayable.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class RotativeSplashScreenTest {

	@Test
	public void splashAppearsAndCloses() throws Exception {
		RotativeSplashScreen.display(Color.BLUE, new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB));
		// An empty invokeAndWait lets the EDT work through the events queued so far before the
		// static field is read.
		SwingUtilities.invokeAndWait(() -> { });
		final RotativeSplashScreen splash = RotativeSplashScreen.splashScreen;
		assertTrue(splash.isShowing());
		assertFalse(splash.isOpaque());
		RotativeSplashScreen.close();
		// Lets the events queued by close run before checking that the field is cleared.
		SwingUtilities.invokeAndWait(() -> { });
		assertNull(RotativeSplashScreen.splashScreen);
		assertFalse(splash.isDisplayable());
	}
}
