/*
 * A slider that replaces all of its own painting with a coloured bar split at the current value,
 * the value printed as text, and a round gradient knob. The min and max colours are set through
 * setters and are read on every paint; both must be set before the first paint because the knob
 * derives brighter and darker shades from them. The standard track and thumb are not drawn, since
 * paintComponent does not call the superclass.
 */
package garnelio.osgi.jexlib.common.swing.component.slider;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

public class JColoredSlider extends JSlider {
	private Color minColor;
	private Color maxColor;
	private final int margin = 12;

	public JColoredSlider() {
		super();
	}

	public JColoredSlider(final BoundedRangeModel brm) {
		super(brm);
	}

	public JColoredSlider(final int orientation) {
		super(orientation);
	}

	public JColoredSlider(final int min, final int max) {
		super(min, max);
	}

	public JColoredSlider(final int min, final int max, final int value) {
		super(min, max, value);
	}

	public JColoredSlider(final int orientation, final int min, final int max, final int value) {
		super(orientation, min, max, value);
	}

	public void setMinColor(final Color c) {
		this.minColor = c;
	}

	public void setMaxColor(final Color c) {
		// Neither colour setter repaints, so a change shows on the next paint.
		this.maxColor = c;
	}

	@Override
	public void paintComponent(final Graphics graphics) {
		final float width = (float) this.getSize().getWidth() - (this.margin * 2) + 2;
		final float height = (float) this.getSize().getHeight();
		final int value = this.getValue();
		final int max = this.getMaximum();
		final int min = this.getMinimum();
		// The ratio is value over max and ignores min, so the split point assumes the range starts
		// at zero.
		final float ratio = (float) value / max;

		int minWidth;
		int center;

		// With width 200, min 0, max 100 and value 50: minWidth is 0 plus margin 12 = 12, and
		// center is 200 * 0.5 - 2 = 98.
		minWidth = (int) (this.getSize().getWidth() * min / max) + this.margin;
		center = (int) (this.getSize().getWidth() * ratio) - 2;

		// Keeps the split to the right of the divider; for value 5, center would be 8, so it
		// becomes 13.
		if(center < minWidth) {
			center = minWidth + 1;
		}

		final Graphics2D g = (Graphics2D) graphics;
		g.setPaint(Color.WHITE);
		// The third fillRect argument is a width, not an end x, and each fill paints over the one
		// before; with the numbers above the bar ends up white from 0 to 12, dark gray at 12, min
		// colour from 13 to 98 and max colour from 98 on.
		g.fillRect(0, 0, minWidth, (int) height);

		g.setPaint(Color.DARK_GRAY);
		g.fillRect(minWidth, 0, minWidth + 1, (int) height);

		g.setPaint(this.minColor);
		g.fillRect(minWidth + 1, 0, center, (int) height);

		g.setPaint(this.maxColor);
		g.fillRect(center, 0, (int) this.getSize().getWidth(), (int) height);

		g.setPaint(Color.BLACK);
		g.setFont(g.getFont().deriveFont(Font.BOLD));

		final String strValue = String.valueOf(value);
		final int strWidth = SwingUtilities.computeStringWidth(g.getFontMetrics(), strValue);

		// Integer halving of the offset; with width 200, value 50 and text 14 pixels wide, this
		// gives (100 - 14) / 2 = 43.
		int stringX = (int) ((float) (this.getSize().getWidth()) * (ratio) - (strWidth)) / 2;

		// Below the middle the text is moved right by half the width, so value 20 gives (40 - 14)
		// / 2 + 100 = 113, placing it over the max-colour part.
		if(ratio < (0.5)) {
			stringX = (((int) this.getSize().getWidth() / 2) + stringX);
		}

		g.drawString(String.valueOf(value), stringX, (height / 2) + 4);

		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The knob diameter leaves a 4-pixel gap above and below; a height of 24 gives a 16-pixel
		// knob starting at y = 4.
		final int axis = (int) (height - 8);

		g.setPaint(new GradientPaint(center - (axis) / 2, 0, this.minColor.brighter(), center + (axis) / 2, 0, this.maxColor.darker()));
		g.fillOval(center - (axis / 2), 4, axis, axis);
		// The inner circle is 2 pixels smaller on each side, with the gradient reversed to give a
		// raised look.
		g.setPaint(new GradientPaint(center - (axis) / 2, 0, this.maxColor.darker(), center + (axis) / 2, 0, this.minColor.brighter()));
		g.fillOval(center - (axis / 2) + 2, 6, axis - 4, axis - 4);
	}
}
