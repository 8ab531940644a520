/*
 * Paints progress bars with translucent gradient overlays and a bold label with a blurred shadow.
 * paintDeterminate and paintIndeterminate each fill with the foreground color, lay a light-to-dark
 * gradient over the filled part and the reverse over the rest, then call paintString. paintString
 * places the bar's string and hands it to paintShadowTitle. setColor derives darkColor and
 * lightColor from a custom color, or restores translucent gray defaults;
 * DefaultProgressBarCellRenderer reaches it through its own setColor.
 */
package garnelio.osgi.jexlib.common.swing.table.renderer.basic;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class DefaultProgressBarUI extends BasicProgressBarUI {

	/**
	 * Alpha 0.30 keeps the overlay translucent, so the foreground fill shows through.
	 */
	private static final Color DEFAULT_DARK_COLOR = new Color(0f, 0f, 0f, .30f);
	private static final Color DEFAULT_LIGHT_COLOR = new Color(.4f, .4f, .4f, .30f);
	/**
	 * A 3x3 blur: corners 1/16, edges 1/8, center 1/4, summing to 1, so the shadow spreads without
	 * changing overall intensity.
	 */
	private static final Kernel kernel = new Kernel(3, 3, new float[] { (1.0f / 16.0f), (1.0f / 8.0f), (1.0f / 16.0f), (1.0f / 8.0f), (1.0f / 4.0f), (1.0f / 8.0f), (1.0f / 16.0f), (1.0f / 8.0f), (1.0f / 16.0f) });

	private Color darkColor = DEFAULT_DARK_COLOR;

	private Color lightColor = DEFAULT_LIGHT_COLOR;

	private Color customColor;

	// ************************************************************
	public static ComponentUI createUI(final JComponent c) {
		// Swing's UIManager calls this static factory when it resolves the UI class id to this
		// class.
		return new DefaultProgressBarUI();
	}

	public DefaultProgressBarUI() {
	}

	@Override
	public void installUI(final JComponent c) {
		super.installUI(c);
	}

	public void setColor(final Color color) {

		if (customColor == null || !customColor.equals(color)) {
			customColor = color;
		}

		// Null restores the defaults; otherwise darker and brighter variants of the color are used
		// at alpha 100 of 255.
		if (customColor == null) {
			darkColor = DEFAULT_DARK_COLOR;
			lightColor = DEFAULT_LIGHT_COLOR;
		} else {
			darkColor = new Color(color.darker().getRed(), color.darker().getGreen(), color.darker().getBlue(), 100);
			lightColor = new Color(color.brighter().getRed(), color.brighter().getGreen(), color.brighter().getBlue(), 100);
		}
	}

	@Override
	public void paintDeterminate(final Graphics g, final JComponent c) {
		final Graphics2D g2 = (Graphics2D) g;
		GradientPaint gp;

		final Insets b = progressBar.getInsets();

		// Drawable area inside the border insets.
		final int barRectWidth = progressBar.getWidth() - (b.right + b.left);
		final int barRectHeight = progressBar.getHeight() - (b.top + b.bottom);

		// BasicProgressBarUI returns the filled length in pixels, proportional to the model value.
		final int amountFull = getAmountFull(b, barRectWidth, barRectHeight);

		int leftBox = b.left;
		int topBox = b.top;
		int rightBox = b.left + barRectWidth;
		int bottomBox = b.top + barRectHeight;

		// Example: left inset 0, width 100, half done gives amountFull 50 and endFillDecal 49, so
		// the unfilled gradient starts at x = 50; topFillDecal serves vertical bars, which fill
		// from the bottom.
		final int endFillDecal = leftBox + amountFull - 1;
		final int topFillDecal = bottomBox - amountFull;

		if (progressBar.getOrientation() == SwingConstants.HORIZONTAL) {
			g2.setColor(progressBar.getForeground());
			g2.fillRect(leftBox, topBox, endFillDecal, bottomBox);
			// The filled part runs light at the top to dark at the bottom; the unfilled part below
			// uses the reverse.
			gp = new GradientPaint(leftBox, topBox, lightColor, leftBox, bottomBox, darkColor);
			g2.setPaint(gp);
			g2.fillRect(leftBox, topBox, endFillDecal, bottomBox);

			gp = new GradientPaint(endFillDecal + 1, topBox, darkColor, endFillDecal + 1, bottomBox, lightColor);
			g2.setPaint(gp);
			g2.fillRect(endFillDecal + 1, topBox, rightBox, bottomBox);
		} else {
			g2.setColor(progressBar.getForeground());
			g2.fillRect(leftBox, topFillDecal, rightBox, bottomBox);

			gp = new GradientPaint(leftBox, topBox, darkColor, rightBox, topBox, lightColor);
			g2.setPaint(gp);
			g2.fillRect(leftBox, topBox, rightBox, topFillDecal);

			gp = new GradientPaint(leftBox, topFillDecal, lightColor, rightBox, topFillDecal, darkColor);
			g2.setPaint(gp);
			g2.fillRect(leftBox, topFillDecal, rightBox, bottomBox);
		}
		// Only the insets matter here; paintString works out its own placement.
		paintString(g, 0, 0, 0, 0, 0, b);

	}

	@Override
	public void paintIndeterminate(final Graphics g, final JComponent c) {
		final Graphics2D g2 = (Graphics2D) g;
		GradientPaint gp;
		Rectangle box = new Rectangle();
		// getBox supplies the moving box of the indeterminate animation for the current frame.
		box = getBox(box);
		final Insets b = progressBar.getInsets(); // area for border

		final int leftBox = b.left;
		final int topBox = b.top;
		final int rightBox = c.getWidth() - b.right;
		final int bottomBox = c.getHeight() - b.bottom;

		g2.setColor(progressBar.getForeground());
		g2.fillRect(box.x, box.y, box.width, box.height);

		if (progressBar.getOrientation() == SwingConstants.HORIZONTAL) {
			gp = new GradientPaint(box.x, box.y, lightColor, box.x, box.height, darkColor);
			g2.setPaint(gp);
			g2.fill(box);

			gp = new GradientPaint(leftBox, topBox, darkColor, leftBox, bottomBox, lightColor);
			g2.setPaint(gp);
			// Reverse gradient on both sides of the moving box.
			g2.fillRect(leftBox, topBox, box.x, bottomBox);
			g2.fillRect(box.x + box.width, topBox, rightBox, bottomBox);
		} else {
			gp = new GradientPaint(box.x, box.y, lightColor, box.width, box.y, darkColor);
			g2.setPaint(gp);
			g2.fill(box);

			gp = new GradientPaint(leftBox, topBox, darkColor, rightBox, topBox, lightColor);
			g2.setPaint(gp);

			g2.fillRect(leftBox, topBox, rightBox, box.y);
			g2.fillRect(leftBox, box.y + box.height, rightBox, bottomBox);
		}

		paintString(g2, 0, 0, 0, 0, 0, b);
	}

	@Override
	protected void paintString(final Graphics g, final int x, final int y, final int width, final int height, final int amountFull, final Insets insets) {
		// Does nothing when string painting is off, which is how the cell renderer hides text for
		// reset or skipped cells.
		if (!progressBar.isStringPainted()) {
			return;
		}

		final String progressString = progressBar.getString();
		final Point renderLocation = getStringPlacement(g, progressString, insets.left, insets.top,
				progressBar.getWidth() - insets.left - insets.right,
				progressBar.getHeight() - insets.top - insets.bottom);

		final Font f = progressBar.getFont().deriveFont(Font.BOLD);
		g.setFont(f);

		// For right-to-left horizontal bars the x position is shifted by the string width.
		if (progressBar.getOrientation() == SwingConstants.HORIZONTAL && !progressBar.getComponentOrientation().isLeftToRight()) {
			renderLocation.x += progressBar.getFontMetrics(g.getFont()).stringWidth(progressString);
		}

		// White text over a black shadow offset by one pixel, with radius 1.
		paintShadowTitle(g, progressString, renderLocation.x, renderLocation.y, Color.white, Color.black, 1, 1, progressBar.getOrientation());

	}

	// ********************************
	// dessine le texte avec une ombre floutee
	static void paintShadowTitle(final Graphics g, final String title, final int x, int y, final Color foreground, final Color shadow, final int xOffset, final int radius, final int orientation) {

		Font font = g.getFont();
		// Vertical bars rotate the font with a fixed transform before drawing.
		if (orientation == SwingConstants.VERTICAL) {
			final AffineTransform at = AffineTransform.getRotateInstance(1.0, 5.707963267948966E15);
			font = font.deriveFont(at);
		}

		if (shadow != null) {
			// The margin is 3*expand on each side. Example: radius 1 gives expand 5, so text
			// bounds of 40x12 give a 70x42 image with text drawn at (15, 15).
			final int expand = radius == 0 ? 3 : 5;

			final Rectangle2D bounds = g.getFontMetrics().getStringBounds(title, g);

			int height;
			int width;
			if (orientation == SwingConstants.HORIZONTAL) {
				width = (int) bounds.getWidth() + 6 * expand;
				height = (int) bounds.getHeight() + 6 * expand;
			} else {
				height = (int) bounds.getWidth() + 6 * expand;
				width = (int) bounds.getHeight() + 6 * expand;
			}

			final BufferedImage bshadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			final BufferedImage bshadow2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

			final Graphics2D g2 = bshadow.createGraphics();

			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setFont(font);
			g2.setColor(shadow);
			g2.drawString(title, 3 * expand, 3 * expand);

			final ConvolveOp convolve = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null);
			// The blur writes into a second image because ConvolveOp cannot filter an image onto
			// itself; EDGE_NO_OP copies edge pixels unblurred.
			convolve.filter(bshadow, bshadow2);

			// Subtracting the 3*expand margin lines the shadow text up with x, y, then xOffset
			// shifts it on both axes.
			g.drawImage(bshadow2, x - (3 * expand) + xOffset, y - (3 * expand) + xOffset, null);

		}

		// A null foreground draws only the shadow.
		if (foreground == null) {
			return;
		}
		g.setFont(font);
		g.setColor(foreground);
		g.drawString(title, x, y);
	}

}
