package garnelio.osgi.jexlib.common.swing.plaf.basic;

import garnelio.osgi.jexlib.common.swing.component.separator.JTitledSeparator;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

/**
 * Separator UI for JTitledSeparator: the title is painted at its position (left, center or right)
 * beside the line, and counts in the preferred size. A vertical separator or one without title is
 * painted as a plain separator.
 */
public class BasicTitledSeparatorUI extends BasicSeparatorUI {

	/** Space between the title and the line, and at the ends. */
	private static final int GAP = 4;

	/**
	 * The UI keeps no state; each separator gets its own instance.
	 */
	public static ComponentUI createUI(JComponent c) {
		return new BasicTitledSeparatorUI();
	}

	private static String getTitle(JComponent c) {
		// Vertical separators never show a title, even when one is set.
		if (c instanceof JTitledSeparator && ((JTitledSeparator) c).getOrientation() == SwingConstants.HORIZONTAL) {
			final String title = ((JTitledSeparator) c).getTitle();
			if (title != null && title.length() > 0) {
				return title;
			}
		}
		return null;
	}

	private static FontMetrics getFontMetrics(JComponent c) {
		// When the component has no font of its own, the Label font is used.
		final Font font = c.getFont() != null ? c.getFont() : UIManager.getFont("Label.font");
		return c.getFontMetrics(font);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		final String title = getTitle(c);
		if (title == null) {
			super.paint(g, c);
			return;
		}

		final FontMetrics metrics = getFontMetrics(c);
		final int width = c.getWidth();
		final int titleWidth = metrics.stringWidth(title);

		final int titleX;
		switch (((JTitledSeparator) c).getTitlePosition()) {
			case SwingConstants.CENTER:
				// A 200 px wide separator with a 60 px title starts the title at 70.
				titleX = (width - titleWidth) / 2;
				break;
			case SwingConstants.RIGHT:
				// The right position keeps one GAP between the title and the right edge.
				titleX = width - titleWidth - GAP;
				break;
			default:
				titleX = GAP;
				break;
		}

		// The line runs through the middle of the title height, on both sides of the title.
		final int lineY = c.getHeight() / 2;
		// When the title fills the width, the span is empty and paintLine draws nothing on that
		// side.
		paintLine(g, c, 0, titleX - GAP, lineY);
		paintLine(g, c, titleX + titleWidth + GAP, width, lineY);

		g.setFont(metrics.getFont());
		g.setColor(UIManager.getColor("Label.foreground"));
		// The baseline centres the text. With height 20, text height 16 and ascent 12, the text is
		// drawn at y = 2 + 12 = 14.
		g.drawString(title, titleX, (c.getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
	}

	private void paintLine(Graphics g, JComponent c, int x1, int x2, int y) {
		if (x2 > x1) {
			// Same two-tone line as the basic separator: shadow then highlight.
			g.setColor(c.getForeground());
			g.drawLine(x1, y, x2 - 1, y);
			g.setColor(c.getBackground());
			g.drawLine(x1, y + 1, x2 - 1, y + 1);
		}
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		final String title = getTitle(c);
		if (title == null) {
			return super.getPreferredSize(c);
		}
		final FontMetrics metrics = getFontMetrics(c);
		// Four GAPs leave space at both ends and on both sides of the title: a 60 px title gives
		// 76. The height is at least 2 px for the two-tone line.
		return new Dimension(metrics.stringWidth(title) + 4 * GAP, Math.max(metrics.getHeight(), 2));
	}
}
